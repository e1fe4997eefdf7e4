/*
 * Shows the current voting question for one symposium and lets the user vote on one of its
 * answers. onViewCreated fills the header views and starts a VotaLoader, whose ResponseVota gives
 * the first question's text and the list of answers. At the same time it fetches voting data from
 * the server and replaces the stored vote, question and answer rows for that symposium. Both paths
 * write mResponseVota, and the later one to deliver data wins. Tapping an answer reaches
 * onObjectsReceived, which sends the vote and then pops the back stack.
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
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.adapter.AnswerAdapter;
import com.evvaria.domain.Answer;
import com.evvaria.domain.Question;
import com.evvaria.domain.Symposium;
import com.evvaria.domain.Vota;
import com.evvaria.domain.response.ResponseVota;
import com.evvaria.domain.response.ServerResponse;
import com.evvaria.loader.VotaLoader;
import com.evvaria.network.Api;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;
import com.evvaria.views.ViewHeader;
import com.evvaria.views.ViewSymposiumItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VotaFragment extends BaseFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<ResponseVota> {

    /**
     * The symposium is stored as a Serializable under EXTRA_OBJECT, the key that onCreate,
     * onViewCreated and onSaveInstanceState all use.
     */
    public static VotaFragment newInstance(@NonNull Symposium symposium) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_OBJECT", symposium);
        VotaFragment fragment = new VotaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private final Api.Common mService = Api.createService(Api.Common.class);
    private TextView mTvCurrentVota;
    private TextView mTvBack;
    private Symposium mSymposium;
    private ViewSymposiumItem mViewSymposiumItem;
    private ViewHeader mViewHeader;
    private RecyclerView mRecyclerView;
    private AnswerAdapter mAdapter;
    /**
     * Holds the latest voting data. onLoadFinished sets it, possibly to null, and so does a
     * getVota response with a body. onObjectsReceived reads the room id from its first vote.
     */
    private ResponseVota mResponseVota;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vota;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSymposium = (Symposium) Utils.getSerializable(getArgs(savedInstanceState), "EXTRA_OBJECT");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        mSymposium = (Symposium) Utils.getSerializable(getArgs(bundle), "EXTRA_OBJECT");
        mViewSymposiumItem = (ViewSymposiumItem) view.findViewById(R.id.symposium_item);
        mViewHeader = (ViewHeader) view.findViewById(R.id.view_header);
        mTvBack = (TextView) view.findViewById(R.id.back);
        mTvCurrentVota = (TextView) view.findViewById(R.id.current_vota);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AnswerAdapter();
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);
        // onCreateLoader calls mSymposium.getId(), so mSymposium must already be non-null here; it
        // was read just above.
        getLoaderManager().initLoader(R.id.code_loader_answers, null, this);

        mTvBack.setOnClickListener(this);
        mViewSymposiumItem.setData(mSymposium);
        mViewHeader.setData(mSymposium.getDate());
        mService.getVota(mSymposium.getId()).enqueue(new Callback<ResponseVota>() {
            @Override
            public void onResponse(Call<ResponseVota> call, Response<ResponseVota> response) {
                try {
                    // body() is null on a non-2xx response. The stored rows and mResponseVota then
                    // stay as they were.
                    if (response.body() != null) {
                        mResponseVota = response.body();
                        // The old rows for this symposium are deleted before the new ones are
                        // inserted, so rows from an earlier fetch are not mixed with the new ones.
                        // Each table keys the symposium by its own column name: symposiumID,
                        // idsimposium and idsimposio.
                        DomainHelper.delete(Provider.CONTENT_VOTA, "symposiumID =?",
                                new String[]{String.valueOf(mSymposium.getId())});
                        DomainHelper.delete(Provider.CONTENT_ANSWER, "idsimposium =?",
                                new String[]{String.valueOf(mSymposium.getId())});
                        DomainHelper.delete(Provider.CONTENT_QUESTION, "idsimposio =?",
                                new String[]{String.valueOf(mSymposium.getId())});
                        // The inserts run asynchronously, so this callback returns before the rows
                        // are written. Any Exception thrown while converting the lists or starting
                        // the inserts is caught and printed below.
                        DomainHelper.insertAsync(Provider.CONTENT_VOTA, Utils.toArray(mResponseVota.getVotes(), Vota.class));
                        DomainHelper.insertAsync(Provider.CONTENT_QUESTION, Utils.toArray(mResponseVota.getQuestions(), Question.class));
                        DomainHelper.insertAsync(Provider.CONTENT_ANSWER, Utils.toArray(mResponseVota.getAnswers(), Answer.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseVota> call, Throwable t) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSymposium != null) {
            outState.putSerializable("EXTRA_OBJECT", mSymposium);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_answer_item_view:
                Answer answer = Utils.getFromArray(objects, 0);
                // A vote needs a known response with a vote entry, because the room id comes from
                // the first entry of getVotes().
                if (answer != null && mResponseVota != null && !mResponseVota.getVotes().isEmpty()) {
                    // The request sends the answer's symposium id, its id and its label, plus the
                    // room id of the first vote entry. Both callbacks pop the back stack, so the
                    // screen closes after one attempt whether or not the request succeeded. If the
                    // check above fails, nothing is sent and the screen stays open.
                    Api.createService(Api.Common.class).sendVota(answer.getIdSimposium(),
                            mResponseVota.getVotes().get(0).getRoomId(),
                            answer.getIdRisposta(),
                            answer.getLabel()).enqueue(new Callback<ServerResponse>() {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                            receiveObjectsToParent(R.id.code_popbackstack);
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t) {
                            receiveObjectsToParent(R.id.code_popbackstack);
                        }
                    });
                }
                break;
            default:
                super.onObjectsReceived(code, objects);
                break;
        }
    }

    @Override
    public Loader<ResponseVota> onCreateLoader(int id, Bundle args) {
        return new VotaLoader(mSymposium.getId());
    }

    @Override
    public void onLoadFinished(Loader<ResponseVota> loader, ResponseVota data) {
        mResponseVota = data;
        // Only the first question is shown, and null data or an empty question list clears the
        // label. Example: questions [q1, q2] shows q1's getDomanda() text.
        if (data != null && !data.getQuestions().isEmpty()) {
            mTvCurrentVota.setText(data.getQuestions().get(0).getDomanda());
        } else {
            mTvCurrentVota.setText(null);
        }
        // A null result passes null to setData. notifyDataSetChanged then redraws the whole list.
        mAdapter.setData(data != null ? data.getAnswers() : null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ResponseVota> loader) {
        // LoaderManager calls this when the loader's data is about to become unavailable, so the
        // label and the list drop it here.
        mTvCurrentVota.setText(null);
        mAdapter.clear();
    }
}
