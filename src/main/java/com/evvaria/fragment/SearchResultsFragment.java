/*
 * Shows a list of search results loaded for one SearchResult query. newInstance puts the query in
 * the arguments, and onViewCreated reads it back, builds a vertical list with dividers and an
 * empty SearchResultsAdapter, then starts a SearchLoader whose array fills the adapter in
 * onLoadFinished. The query is also written to the saved state under the same key, so a recreated
 * fragment can rebuild the same loader. The back control asks the parent to pop the back stack.
 */
package com.evvaria.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvaria.R;
import com.evvaria.adapter.SearchResultsAdapter;
import com.evvaria.domain.SearchResult;
import com.evvaria.loader.SearchLoader;
import com.evvaria.utils.Utils;
import com.evvaria.views.DividerItemDecoration;

public class SearchResultsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SearchResult[]>,
        View.OnClickListener {

    private SearchResultsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SearchResult mSearchResult;

    /**
     * The query is stored as a Serializable under EXTRA_SERIALIZABLE_1, the same key that
     * onViewCreated reads and onSaveInstanceState writes.
     */
    public static SearchResultsFragment newInstance(@NonNull SearchResult searchResult) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_SERIALIZABLE_1", searchResult);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_search_results;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // mSearchResult must be set before initLoader below, because onCreateLoader builds the
        // SearchLoader from it.
        mSearchResult = (SearchResult) Utils.getSerializable(getArgs(bundle), "EXTRA_SERIALIZABLE_1");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new SearchResultsAdapter();
        view.findViewById(R.id.back).setOnClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // initLoader reuses a loader that already exists under this id, for example after a
        // configuration change. So onCreateLoader runs only when no such loader exists yet.
        getLoaderManager().initLoader(R.id.code_search, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_SERIALIZABLE_1", mSearchResult);
    }

    @Override
    public Loader<SearchResult[]> onCreateLoader(int id, Bundle args) {
        return new SearchLoader(mSearchResult);
    }

    @Override
    public void onLoadFinished(Loader<SearchResult[]> loader, SearchResult[] data) {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<SearchResult[]> loader) {
        mAdapter.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }
}
