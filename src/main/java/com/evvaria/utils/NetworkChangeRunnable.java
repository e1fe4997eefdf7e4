/*
 * Reports current network availability to a listener held only weakly, so a pending run does not
 * keep the listener alive; cleanup clears that reference.
 */
package com.evvaria.utils;

import android.support.annotation.Nullable;

import com.evvaria.interfaces.Cleaning;
import com.evvaria.interfaces.OnNetworkChangeListener;
import com.evvaria.system.AppContext;

import java.lang.ref.WeakReference;

public class NetworkChangeRunnable implements Runnable, Cleaning {
    private final WeakReference<OnNetworkChangeListener> mListener;

    public NetworkChangeRunnable(@Nullable final OnNetworkChangeListener listener) {
        // A null listener leaves mListener null rather than wrapping null.
        mListener = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    public void run() {
        final OnNetworkChangeListener listener = Utils.getObjectFromReference(mListener);
        if (listener != null) listener.onNetworkChange(AppContext.isCanDoNetworkOperation());
    }

    @Override
    public void onCleanUp() throws Exception {
        CleanUtils.clean(mListener);
    }
}
