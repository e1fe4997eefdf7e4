/*
 * Runs a database search either from query text, keeping one result per speaker, or from an
 * earlier SearchResult, whose results are returned as they come. It overrides no URIs, so no
 * content observer is registered.
 */
package com.evvaria.loader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.SearchResult;

import java.util.LinkedHashMap;

public class SearchLoader extends BaseDataLoader<SearchResult[]> {

    public static final int CODE = R.id.code_search;

    private final String mQuery;
    private final SearchResult mSearchResult;

    public SearchLoader(@NonNull String query) {
        mQuery = query;
        // Exactly one of mQuery and mSearchResult is set; obtainData branches on mSearchResult.
        mSearchResult = null;
    }

    public SearchLoader(@NonNull SearchResult searchResult) {
        mSearchResult = searchResult;
        mQuery = null;
    }

    @Override
    protected boolean isDataNulOrEmpty(@Nullable SearchResult[] data) {
        return data == null || data.length <= 0;
    }

    @Override
    protected SearchResult[] obtainData() throws Exception {
        SearchResult[] data = null;

        if (mSearchResult != null) {
            data = SearchResult.obtainFromDatabase(mSearchResult);
        } else {
            final SearchResult[] res = SearchResult.obtainFromDatabase(mQuery);

            final LinkedHashMap<Integer, SearchResult> map = new LinkedHashMap<>();

            // A null search result stays null, which counts as empty and forces a load on the next
            // start.
            if (res != null) {
                for (final SearchResult sr : res) {
                    // A later result replaces an earlier one for the same speaker but keeps the
                    // first position: A(1), B(2), C(1) gives C, B.
                    map.put(sr.getSpeakerId(), sr);
                }

                data = map.values().toArray(new SearchResult[0]);
            }
        }

        return data;
    }

}
