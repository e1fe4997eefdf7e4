/*
 * Lists presentations supplied by a MyAgendaLoader and forwards a selected presentation to the
 * parent. Each time the view is created, it also fetches the list of dates from the server. For
 * each date it then requests the symposium list and passes every result to
 * DomainHelper.insertAsync for Provider.CONTENT_SYMPOSIUM. Removing an entry updates the adapter
 * immediately; the database change and a CheckAgendaService start then run on the database thread
 * pool.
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
import com.evvaria.adapter.MyAgendaAdapter;
import com.evvaria.domain.Date;
import com.evvaria.domain.Presentation;
import com.evvaria.domain.response.ResponseDate;
import com.evvaria.domain.response.ResponseSympoList;
import com.evvaria.loader.MyAgendaLoader;
import com.evvaria.network.Api;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppContext;
import com.evvaria.system.CheckAgendaService;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Log;
import com.evvaria.utils.Utils;
import com.evvaria.utils.thread_manager.manager.DbThreadPoolManager;
import com.evvaria.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAgendaFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Presentation>>, MyAgendaAdapter.OnMyAgendaSelectedListener {
    private MyAgendaAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public static MyAgendaFragment newInstance() {
        return new MyAgendaFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_my_agenda;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new MyAgendaAdapter();
        mAdapter.setOnMyAgendaSelectedListener(this);
        // The adapter reaches the fragment only through a WeakReference, so that reference by
        // itself does not keep the fragment reachable.
        mAdapter.setReceiver(new WeakReference<>(this));
        mRecyclerView.setAdapter(mAdapter);

        getLoaderManager().initLoader(R.id.code_loader_my_agenda, null, this);

        final Api.Common service = Api.createService(Api.Common.class);

        // One date request per onViewCreated. Each date then starts its own getSimpoList call
        // sharing mSympoListCallback; for example, three dates give three requests and three
        // separate inserts.
        service.getDates().enqueue(new Callback<ResponseDate>() {
            @Override
            public void onResponse(Call<ResponseDate> call, Response<ResponseDate> response) {
                // Retrofit leaves body null on an unsuccessful response, and that case ends here
                // without logging.
                if (response.body() == null) return;
                for (Date date : response.body().getDates()) {
                    Log.LOG.toLog("Catch date: " + AppContext.getGson().toJson(date));
                    service
                            .getSimpoList(date.getDate())
                            .enqueue(mSympoListCallback);
                }
            }

            @Override
            public void onFailure(Call<ResponseDate> call, Throwable t) {
                Log.LOG.toLog("Catch date failure " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_remove_my_agenda:
                // Only the first object is used; if it is missing or null, nothing changes.
                final Presentation data = Utils.getFromArray(objects, 0);

                if (data != null) {
                    // The in-memory item and the adapter are updated first for an immediate UI
                    // change. The database write follows off the main thread, and the service
                    // starts only after that write returns.
                    data.setInMyAgenda(false);
                    mAdapter.remove(data);

                    DbThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Presentation.addToMyAgenda(data.getPresentationId(), false);
                            CheckAgendaService.start(AppContext.getApplicationContext());
                        }
                    });
                }

                break;
        }
    }

    @Override
    public Loader<List<Presentation>> onCreateLoader(int id, Bundle args) {
        return new MyAgendaLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Presentation>> loader, List<Presentation> data) {
        mAdapter.setData(data);
        Utils.updatePresentations(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Presentation>> loader) {
        // Passing null lets the adapter release the list the reset loader owned.
        mAdapter.setData(null);
    }

    @Override
    public void onMyAgendaSelected(@NonNull Presentation presentation) {
        receiveObjectsToParent(R.id.code_my_agenda_clicked, presentation);
    }

    /**
     * Field initializers run during construction, so this callback already exists when
     * onViewCreated enqueues requests with it.
     */
    private final Callback<ResponseSympoList> mSympoListCallback = new Callback<ResponseSympoList>() {
        @Override
        public void onResponse(Call<ResponseSympoList> call, Response<ResponseSympoList> response) {
            try {
                // Any exception from reading the body or starting the insert is caught and
                // printed. That response is then dropped without a retry.
                DomainHelper.insertAsync(Provider.CONTENT_SYMPOSIUM, response.body().getSympoArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseSympoList> call, Throwable t) {

        }
    };
}
