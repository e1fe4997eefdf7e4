/*
 * Lists every symposium from the local store through a loader and refreshes that store from the
 * server on a worker looper. The worker reads the stored symposia and downloads only when the
 * store is empty or the refresh is forced. It fetches the dates first, then one symposium list per
 * date, stores them and copies each symposium's schedule and name onto its presentation rows. It
 * drives the swipe spinner through UiHandler messages. onResume asks for an unforced refresh and
 * downloads the search suggestions, which replace the stored table on the database pool. Typing at
 * least two characters restarts a SearchLoader, and a chosen suggestion goes to the parent.
 */
package com.evvaria.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.evvaria.R;
import com.evvaria.adapter.SympoAdapter;
import com.evvaria.domain.Date;
import com.evvaria.domain.SearchResult;
import com.evvaria.domain.Symposium;
import com.evvaria.domain.response.ResponseDate;
import com.evvaria.domain.response.ResponseSympoList;
import com.evvaria.loader.SearchLoader;
import com.evvaria.loader.SymposiumLoader;
import com.evvaria.network.Api;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppContext;
import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;
import com.evvaria.utils.thread_manager.manager.DbThreadPoolManager;
import com.evvaria.views.DividerItemDecoration;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScientificProgramFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<Symposium>>,
        SympoAdapter.OnSympoSelectedListener, SwipeRefreshLayout.OnRefreshListener,
        Callback<SearchResult[]>
{
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private SympoAdapter mAdapter;
    private AutoCompleteTextView mSearchField;
    private SearchAdapter mSearchAdapter;
    private UiHandler mUiHandler;
    private WorkerHandler mWorkerHandler;
    private Api.Common mService;

    public static ScientificProgramFragment newInstance()
    {
        return new ScientificProgramFragment();
    }

    @Override protected int getLayoutRes()
    {return R.layout.fragment_scientific_program;}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mSearchAdapter = new SearchAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item);

        mAdapter = new SympoAdapter();

        // UiHandler must exist before the worker, because the worker posts its spinner updates to
        // it.
        mUiHandler = new UiHandler(this);

        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);

        mService = Api.createService(Api.Common.class);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mSearchField = (AutoCompleteTextView)view.findViewById(R.id.search);

        mSearchField.setAdapter(mSearchAdapter);

        mAdapter.setOnSympoSelectedListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mSearchField.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SearchResult searchResult = mSearchAdapter.getItem(position);

                if(searchResult != null)
                    receiveObjectsToParent(R.id.code_search, searchResult);
            }
        });

        mSearchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // isPerformingCompletion is true while the field is filled from a chosen
                // suggestion. Skipping that case stops the choice from starting a new search.
                if(!mSearchField.isPerformingCompletion())
                {
                    // Searching starts at two characters: "ab" starts a load and "a" does not.
                    if(s.length() >= 2)
                    {
                        final String query = s.toString();

                        // Old suggestions are dropped at once, so stale matches don't show while
                        // the new query loads.
                        mSearchAdapter.clear();

                        if(!TextUtils.isEmpty(query) && query.length() > 1)
                        {
                            Bundle args = new Bundle();
                            args.putString("query", query);

                            // restartLoader discards the loader for the previous query, so only
                            // results for the latest text reach mSearchLoaderCallbacks.
                            getLoaderManager().restartLoader(R.id.code_search, args, mSearchLoaderCallbacks);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        mRefreshLayout.setDrawingCacheEnabled(false);
        mRefreshLayout.setWillNotCacheDrawing(true);
        mRefreshLayout.setNestedScrollingEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);

        // The symposium list comes only from the loader. The network path writes to the store.
        getLoaderManager().initLoader(R.id.code_symposium_loader, null, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // An unforced request downloads only when no symposia are stored.
        mWorkerHandler.prepareData(false);

        Api.Common service = Api.createService(Api.Common.class);

        // This fragment is the callback, so the result arrives in onResponse below.
        service.getSearchResults().enqueue(this);
    }

    @Override
    public void onCleanUp() throws Exception
    {
        super.onCleanUp();

        // Both handlers are released on cleanup.
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
    }

    @Override
    public Loader<List<Symposium>> onCreateLoader(int id, Bundle args)
    {
        return new SymposiumLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Symposium>> loader, List<Symposium> data)
    {
        mAdapter.setData(data);

        // An empty store triggers a forced download at once, so a first launch does not show an
        // empty list until the user swipes.
        if(Utils.isNullOrEmpty(data)) onRefresh();
    }

    @Override
    public void onLoaderReset(Loader<List<Symposium>> loader)
    {
        mAdapter.setData(null);
    }

    @Override
    public void onSympoSelected(@NonNull Symposium symposium)
    {
        receiveObjectsToParent(R.id.code_symposium_clicked, symposium);
    }

    @Override
    public void onRefresh()
    {
        // When the base class check refuses network use, the spinner is turned off and no download
        // is queued.
        if(checkCanDoNetworkOperation(true))
        {
            // The spinner turns on at once, before the worker takes the message from its queue.
            mUiHandler.setRefreshing(true);

            mWorkerHandler.prepareData(true);
        }
        else
        {
            mUiHandler.setRefreshing(false);
        }
    }

    @Override
    public void onResponse(Call<SearchResult[]> call, final Response<SearchResult[]> response)
    {
        // An error status has no body: the stored speakers stay.
        if (response.body() == null) return;
        // The delete and the insert run in one task, in this order, so the new rows replace the
        // old table. Inserting first would wipe the fresh rows.
        DbThreadPoolManager.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                DomainHelper.delete(Provider.CONTENT_SEARCH_RESULT);

                DomainHelper.insert(Provider.CONTENT_SEARCH_RESULT, response.body());
            }
        });
    }

    @Override
    public void onFailure(Call<SearchResult[]> call, Throwable t)
    {

    }

    private static final class WorkerHandler extends com.evvaria.utils.worker.WorkerHandler<UiHandler>
    {
        /**
         * This is the only message code this worker handles.
         */
        private static final int WHAT_PREPARE_DATA = 1;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler)
        {
            super(looper, uiHandler);
        }

        void prepareData(boolean force)
        {
            // The force flag travels in arg1 as 1 or 0. arg2 is not read.
            sendMessage(obtainMessage(WHAT_PREPARE_DATA, force ? 1 : 0, -1));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) throws Exception
        {
            switch(msg.what)
            {
                case WHAT_PREPARE_DATA:
                {
                    try
                    {
                        // The spinner is shown for the whole job. The finally block hides it even
                        // when a call throws.
                        uiHandler.setRefreshing(true);

                        boolean force = msg.arg1 == 1;

                        // Stored symposia are sorted by date, then start time. Here the list only
                        // decides whether to download.
                        List<Symposium> fromDb = Utils.fromCursorList(
                                Symposium.class, Provider.CONTENT_SYMPOSIUM, null,
                                null, null, "symposiumDate,symposiumStartTime");

                        if(Utils.isNullOrEmpty(fromDb) || force)
                        {
                            Api.Common service = Api.createService(Api.Common.class);

                            // A blocking execute() is used because this runs on the worker looper,
                            // off the main thread.
                            ResponseDate responseDate = service.getDates().execute().body();

                            if(responseDate != null)
                            {
                                for(Date date:responseDate.getDates())
                                {
                                    // One blocking request is made per date, so the refresh time
                                    // grows with the number of dates.
                                    ResponseSympoList responseSympoList = service.getSimpoList(date.getDate()).execute().body();

                                    if(responseSympoList != null)
                                    {
                                        Symposium[] arr = responseSympoList.getSympoArray();

                                        DomainHelper.insert(Provider.CONTENT_SYMPOSIUM, arr);

                                        ContentResolver cr = AppContext.getContentResolver();

                                        // For each symposium, its date, start time, end time and
                                        // name are written onto every presentation row with a
                                        // matching symposiumID.
                                        for(Symposium symposium:arr)
                                        {
                                            ContentValues cv = new ContentValues();
                                            cv.put("symposiumDate", symposium.getDate());
                                            cv.put("symposiumEndTime", symposium.getEndTime());
                                            cv.put("symposiumStartTime", symposium.getStartTime());
                                            cv.put("symName", symposium.getName());

                                            cr.update(Provider.CONTENT_PRESENTATION, cv,
                                                    "symposiumID = ?",
                                                    new String[]{String.valueOf(symposium.getId())});
                                        }
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        uiHandler.setRefreshing(false);
                    }

                    break;
                }
            }
        }
    }

    private static final class UiHandler extends com.evvaria.utils.worker.UiHandler<ScientificProgramFragment>
    {
        /**
         * This code is handled only by this UiHandler.
         */
        private static final int WHAT_SET_REFRESHING = 3;

        void setRefreshing(boolean refreshing)
        {
            sendMessage(obtainMessage(WHAT_SET_REFRESHING, refreshing ? 1 : 0, -1));
        }

        UiHandler(@NonNull ScientificProgramFragment uiLayer)
        {
            super(uiLayer);
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull ScientificProgramFragment uiLayer)
        {
            switch(msg.what)
            {
                case WHAT_SET_REFRESHING:
                {
                    // The refresh layout is changed only here, on the handler's thread. arg1 == 1
                    // turns the spinner on.
                    Utils.setRefreshing(uiLayer.mRefreshLayout, msg.arg1 == 1);
                    break;
                }
            }
        }
    }

    private final LoaderManager.LoaderCallbacks<SearchResult[]> mSearchLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<SearchResult[]>()
    {
        @Override
        public Loader<SearchResult[]> onCreateLoader(int id, Bundle args)
        {
            // A missing query argument becomes an empty string.
            return new SearchLoader(Utils.getString(args, "query", ""));
        }

        @Override
        public void onLoadFinished(Loader<SearchResult[]> loader, SearchResult[] data)
        {
            // Clearing first keeps suggestions from an earlier query out of this result.
            mSearchAdapter.clear();

            if(data != null)
                mSearchAdapter.addAll(data);
        }

        @Override
        public void onLoaderReset(Loader<SearchResult[]> loader)
        {
            mSearchAdapter.clear();
        }
    };

    private static final class SearchAdapter extends ArrayAdapter<SearchResult> implements Filterable
    {
        /**
         * This filter never drops items. For any non-null text it reports the current count, so
         * the dropdown shows exactly what the loader added, without ArrayAdapter's default prefix
         * matching.
         */
        private Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();

                if(constraint != null)
                {
                    filterResults.count = getCount();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results)
            {
                // With zero items nothing is notified, so no empty dropdown is forced open.
                if(results != null && results.count > 0)
                {
                    notifyDataSetChanged();
                }
            }
        };

        public SearchAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        @Override
        public Filter getFilter()
        {
            return filter;
        }
    }
}
