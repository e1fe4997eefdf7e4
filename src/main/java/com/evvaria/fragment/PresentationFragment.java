/*
 * Shows one symposium's header and its list of presentations, filling the list from the local
 * content provider through a loader while a network request refreshes that store. The Symposium is
 * read under "EXTRA_OBJECT" in onCreate and onViewCreated and written back in onSaveInstanceState.
 * Presentations from the server are inserted, then each row is updated on a single-thread
 * executor, after which CheckAgendaService is started. Toggling an item's agenda flag changes the
 * object in memory for an immediate redraw and writes the change on a database pool thread. Back,
 * vote and Q&A clicks are passed to the parent as result codes.
 */
package com.evvaria.fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.adapter.PresentationAdapter;
import com.evvaria.domain.Presentation;
import com.evvaria.domain.Symposium;
import com.evvaria.domain.response.ResponsePresentation;
import com.evvaria.loader.PresentationLoader;
import com.evvaria.network.Api;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppContext;
import com.evvaria.system.CheckAgendaService;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;
import com.evvaria.utils.thread_manager.manager.DbThreadPoolManager;
import com.evvaria.views.DividerItemDecoration;
import com.evvaria.views.ViewSymposiumItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresentationFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<Presentation>>, View.OnClickListener
{
    private ViewSymposiumItem mViewSymposiumItem;
    private TextView mTvVota, mTvQa, mTvBack;
    private RecyclerView mRecyclerView;
    private PresentationAdapter mAdapter;
    private Symposium mSymposium;

    public static PresentationFragment newInstance(@NonNull Symposium symposium)
    {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate and onViewCreated and written in
        // onSaveInstanceState.
        args.putSerializable("EXTRA_OBJECT", symposium);

        PresentationFragment fragment = new PresentationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override protected int getLayoutRes()
    {return R.layout.fragment_presentation;}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSymposium = (Symposium)Utils.getSerializable(
                getArgs(savedInstanceState), "EXTRA_OBJECT");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The symposium is read again here so it is set before the view uses it. It is
        // dereferenced below without a null check, so the argument must be present.
        mSymposium = (Symposium)Utils.getSerializable(
                getArgs(savedInstanceState), "EXTRA_OBJECT");

        mViewSymposiumItem = (ViewSymposiumItem)view.findViewById(R.id.symposium_item);

        mTvVota = (TextView)view.findViewById(R.id.vota);
        mTvQa = (TextView)view.findViewById(R.id.qa);
        mTvBack = (TextView)view.findViewById(R.id.back);

        mTvVota.setOnClickListener(this);
        mTvQa.setOnClickListener(this);
        mTvBack.setOnClickListener(this);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mAdapter = new PresentationAdapter();

        // Item events from the adapter come back through onObjectsReceived, for example the agenda
        // toggle code.
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);

        // Each button is GONE unless its feature is enabled for this symposium, so a hidden button
        // takes no space.
        Utils.changeVisibility(mSymposium.isVoting() ? View.VISIBLE : View.GONE, mTvVota);
        Utils.changeVisibility(mSymposium.isQa() ? View.VISIBLE : View.GONE, mTvQa);

        mViewSymposiumItem.setData(mSymposium);

        // initLoader reuses an existing loader with this id when the view is recreated.
        // onCreateLoader runs only when no loader exists yet.
        getLoaderManager().initLoader(R.id.code_loader_presentation, null, this);

        Api.Common service = Api.createService(Api.Common.class);
        // The response is written to the provider and not to the adapter. The list shows it only
        // through what the loader delivers.
        service.getPresentationList(mSymposium.getId()).enqueue(new Callback<ResponsePresentation>()
        {
            @Override
            public void onResponse(Call<ResponsePresentation> call, Response<ResponsePresentation> response)
            {
                try
                {
                    // A null body, as on an error status, makes this line throw. The catch below
                    // logs the exception and nothing is stored.
                    final Presentation[] arr = Utils.toArray(response.body()
                            .getPresentationList(), Presentation.class);

                    DomainHelper.insertAsync(Provider.CONTENT_PRESENTATION, arr);

                    Utils.EXECUTOR_SINGLE.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ContentResolver cr = AppContext.getContentResolver();

                            for(Presentation p:arr)
                            {
                                // Each server presentation is matched by presentationId and
                                // updated with toContentValuesForUpdate.
                                cr.update(Provider.CONTENT_PRESENTATION, p.toContentValuesForUpdate(),
                                        "presentationId = ?",
                                        new String[]{String.valueOf(p.getPresentationId())});
                            }

                            // The service starts only after every update in the loop has run.
                            CheckAgendaService.start(AppContext.getApplicationContext());
                        }
                    });
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // A network failure is ignored and the list keeps whatever the store already holds.
            @Override
            public void onFailure(Call<ResponsePresentation> call, Throwable t)
            {
            }
        });
    }

    @Override
    public void onObjectsReceived(int code, Object... objects)
    {
        switch(code)
        {
            case R.id.code_presentation_item_view_add_my_agenda:
            {
                // This reads index 0 of the payload. The null check below skips the toggle when
                // nothing usable arrives.
                final Presentation presentation = Utils.getFromArray(objects,0);

                if(presentation != null)//avoid any crashes
                {
                    // The id and the new flag are copied into finals, so the background task does
                    // not read the shared object later.
                    final int presentationId = presentation.getPresentationId();

                    // The new state is the inverse of the current one: an item not in the agenda
                    // (false) gets true and is added.
                    final boolean inAgenda = !presentation.isInMyAgenda();

                    presentation.setInMyAgenda(inAgenda);

                    // Redrawing from the changed object gives immediate feedback before the
                    // database write finishes.
                    mAdapter.notifyDataSetChanged();

                    DbThreadPoolManager.getInstance().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Presentation.addToMyAgenda(presentationId, inAgenda);

                            CheckAgendaService.start(AppContext.getApplicationContext());
                        }
                    });
                }

                break;
            }
            default:
                // Any other code falls through to the base class handling.
                super.onObjectsReceived(code, objects);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(mSymposium != null)
            outState.putSerializable("EXTRA_OBJECT", mSymposium);
    }

    @Override
    public Loader<List<Presentation>> onCreateLoader(int id, Bundle args)
    {
        // The loader is keyed to the id of the symposium held when it is first created.
        return new PresentationLoader(mSymposium.getId());
    }

    @Override
    public void onLoadFinished(Loader<List<Presentation>> loader, List<Presentation> data)
    {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Presentation>> loader)
    {
        mAdapter.clear();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back:
            {
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
            }
            case R.id.vota:
            {
                receiveObjectsToParent(R.id.code_start_vota, mSymposium);
                break;
            }
            case R.id.qa:
            {
                receiveObjectsToParent(R.id.code_start_qa, mSymposium);
                break;
            }
        }
    }
}
