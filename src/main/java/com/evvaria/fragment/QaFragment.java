/*
 * Lets the user type a question about one symposium and send it to the server, then reports the
 * outcome to the parent. The symposium is kept under "EXTRA_OBJECT" in the arguments and in saved
 * state, as in PresentationFragment, and fills the item view and the date header. Sending calls
 * Api.Common.sendQuestion asynchronously. The parent receives code_send_quesion with true only
 * when the server's response reports success.
 */
package com.evvaria.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.domain.Symposium;
import com.evvaria.domain.response.ServerResponse;
import com.evvaria.network.Api;
import com.evvaria.utils.Utils;
import com.evvaria.views.ViewHeader;
import com.evvaria.views.ViewSymposiumItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QaFragment extends BaseFragment implements View.OnClickListener
{
    private ViewSymposiumItem mViewSymposiumItem;
    private ViewHeader mViewHeader;
    private TextView mTvSend, mTvBack;
    private EditText mEdQa;
    private Symposium mSymposium;

    public static QaFragment newInstance(@NonNull Symposium symposium)
    {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_OBJECT", symposium);

        QaFragment fragment = new QaFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override protected int getLayoutRes()
    {return R.layout.fragment_qa;}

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

        // The symposium is re-read here, so it is available before setData below dereferences it.
        mSymposium = (Symposium)Utils.getSerializable(
                getArgs(savedInstanceState), "EXTRA_OBJECT");

        mViewSymposiumItem = (ViewSymposiumItem)view.findViewById(R.id.symposium_item);

        mViewHeader = (ViewHeader)view.findViewById(R.id.view_header);

        mTvSend = (TextView)view.findViewById(R.id.send);
        mTvBack = (TextView)view.findViewById(R.id.back);

        mTvSend.setOnClickListener(this);
        mTvBack.setOnClickListener(this);

        mEdQa = (EditText)view.findViewById(R.id.question);

        mViewSymposiumItem.setData(mSymposium);

        // The header shows only the symposium's date.
        mViewHeader.setData(mSymposium.getDate());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(mSymposium != null)
            outState.putSerializable("EXTRA_OBJECT", mSymposium);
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
            case R.id.send:
            {
                // The text is read when Send is pressed. Nothing is validated while typing.
                String message = Utils.getTextFromEditText(mEdQa);

                // An empty message sends no request and shows a warning instead.
                if(!TextUtils.isEmpty(message))
                {
                    Api.Common service = Api.createService(Api.Common.class);
                    service.sendQuestion(mSymposium.getId(), message).enqueue(new Callback<ServerResponse>()
                    {
                        @Override
                        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
                        {
                            try
                            {
                                ServerResponse serverResponse = response.body();

                                // This passes true only when a body arrived and isOk() holds. A
                                // null body, as on an error status, passes false. An exception is
                                // logged and the parent then hears nothing.
                                receiveObjectsToParent(R.id.code_send_quesion,
                                        serverResponse != null && serverResponse.isOk());
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse> call, Throwable t)
                        {
                            // A transport failure, such as no connection or a timeout, is reported
                            // to the parent as false.
                            receiveObjectsToParent(R.id.code_send_quesion, false);
                        }
                    });
                }
                else
                {
                    showMessage(R.string.warning_question);
                }
                break;
            }
        }
    }
}
