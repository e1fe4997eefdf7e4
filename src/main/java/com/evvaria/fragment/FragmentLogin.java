/*
 * Collects a username and password, checks that both are non-empty, then sends them to the login
 * endpoint asynchronously through Retrofit. While the request is pending, both fields and the
 * login button are passed to changeEnabled with false and the progress bar is made visible. Both
 * callbacks undo these two changes. When the response body carries a user, that user is stored in
 * AppSettings and CODE goes to the parent through receiveObjectsToParent; otherwise the
 * login_error message is shown.
 */
package com.evvaria.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.domain.response.ResponseUser;
import com.evvaria.network.Api;
import com.evvaria.system.AppSettings;
import com.evvaria.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogin extends BaseFragment implements View.OnClickListener {
    /**
     * Result code handed to the parent after a successful login. It reuses a resource id, so it
     * cannot collide with other ids generated in R.
     */
    public final static int CODE = R.id.code_logged_in;
    private EditText mEdUsername;
    private EditText mEdPassword;
    private TextView mTvLogin;
    private ProgressBar mProgressBar;

    public static FragmentLogin newInstance() {
        return new FragmentLogin();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdPassword = (EditText) view.findViewById(R.id.password);
        mEdUsername = (EditText) view.findViewById(R.id.username);
        mTvLogin = (TextView) view.findViewById(R.id.login);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

        // The listener is attached only after all four fields are bound, so onClick never runs
        // with them unset.
        mTvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                final String username = Utils.getTextFromEditText(mEdUsername);

                // The username is checked first, so when both fields are empty only the username
                // prompt appears. The break leaves the switch before any request is built.
                if (TextUtils.isEmpty(username)) {
                    showMessage(R.string.please_enter_username);
                    break;
                }

                final String password = Utils.getTextFromEditText(mEdPassword);

                if (TextUtils.isEmpty(password)) {
                    showMessage(R.string.please_enter_password);
                    break;
                }

                // Inputs are switched off before the call is enqueued so the button cannot start a
                // second login while one is in flight.
                Utils.changeEnabled(false, mEdPassword, mEdUsername, mTvLogin);
                Utils.changeVisibility(View.VISIBLE, mProgressBar);

                Api.createService(Api.Common.class)
                        .login(username, password)
                        .enqueue(new Callback<ResponseUser>() {
                            @Override
                            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                                // A response counts as success only when both the body and its
                                // user are non-null; any other response, including one with a null
                                // body, shows login_error.
                                if (response.body() != null && response.body().getUser() != null) {
                                    showMessage(R.string.success_login);
                                    // The user is saved before the parent is notified, so it is
                                    // already in AppSettings when the parent handles CODE.
                                    AppSettings.getInstance().setUser(response.body().getUser());
                                    receiveObjectsToParent(CODE);
                                } else {
                                    showMessage(R.string.login_error);
                                }

                                // Runs on both branches, so the form is restored whether the login
                                // succeeded or was rejected.
                                Utils.changeVisibility(View.INVISIBLE, mProgressBar);
                                Utils.changeEnabled(true, mEdPassword, mEdUsername, mTvLogin);
                            }

                            @Override
                            public void onFailure(Call<ResponseUser> call, Throwable t) {
                                // Network and conversion failures end the same way as a rejected
                                // login: same message, same UI restore.
                                showMessage(R.string.login_error);
                                Utils.changeVisibility(View.INVISIBLE, mProgressBar);
                                Utils.changeEnabled(true, mEdPassword, mEdUsername, mTvLogin);
                            }
                        });
                break;
        }
    }
}
