/*
 * Supplies the shared recycler adapter with a new SearchResultItemView for each view holder, built
 * from the parent's context.
 */
package com.evvaria.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.evvaria.domain.SearchResult;
import com.evvaria.views.SearchResultItemView;

public class SearchResultsAdapter extends BaseAdapter<SearchResult, SearchResultItemView> {
    @NonNull
    @Override
    protected SearchResultItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultItemView(parent.getContext());
    }
}
