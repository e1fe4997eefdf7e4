/*
 * Delivers handler messages to a UI object that is held only weakly, so a queued message never
 * keeps that object alive. When the object has been collected, the message is dropped. Any
 * exception thrown by the subclass is logged rather than crashing the looper thread. close drops
 * the reference and every pending message.
 */
package com.evvaria.utils.worker;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.Log;
import com.evvaria.utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Implements {@link WeakReference} for the {@link android.app.Activity}/{@link android.support.v4.app.Fragment}
 */
@SuppressWarnings("WeakerAccess")
public abstract class UiHandler<UI> extends Handler implements Closeable {

    private final WeakReference<UI> mReference;

    public UiHandler(@NonNull UI uiLayer) {
        mReference = new WeakReference<>(uiLayer);
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            UI uiLayer = Utils.getObjectFromReference(mReference);
            // The result is null once the UI object is collected, and the message is then skipped
            // without calling the subclass.
            if (uiLayer != null) {
                onHandleMessage(msg, uiLayer);
            }
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            CleanUtils.clean(mReference);
            // A null token removes every pending callback and message posted to this handler, not
            // just those of one kind.
            this.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    protected abstract void onHandleMessage(Message msg, @NonNull UI uiLayer);

}
