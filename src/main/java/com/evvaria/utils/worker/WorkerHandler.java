/*
 * Runs messages on a Looper supplied by the caller and hands each one to the subclass together
 * with a UI handler, so results can be posted back. Exceptions from the subclass, checked ones
 * included, are logged so the worker loop keeps running.
 */
package com.evvaria.utils.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.evvaria.utils.Log;

import java.io.Closeable;
import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public abstract class WorkerHandler<UI_HANDLER extends UiHandler> extends Handler implements Closeable {

    private final UI_HANDLER mUiHandler;

    public WorkerHandler(@NonNull Looper workerLooper, @NonNull UI_HANDLER uiHandler) {
        // Binding to the given Looper makes handleMessage run on the worker thread instead of the
        // creating thread.
        super(workerLooper);
        mUiHandler = uiHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            onHandleMessage(msg, mUiHandler);
        } catch (Exception ignored) {
            Log.LOG.toLog(ignored);
        }
    }

    @Override
    public void close() throws IOException {
        // Only clears this handler's queue; the UI handler passed in is left open.
        this.removeCallbacksAndMessages(null);
    }

    protected abstract void onHandleMessage(Message msg, @NonNull UI_HANDLER uiHandler) throws Exception;
}
