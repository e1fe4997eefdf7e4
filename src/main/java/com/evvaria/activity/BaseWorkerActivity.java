/*
 * Gives each activity its own background looper: a HandlerThread at maximum priority, named after
 * the concrete class, is started in onCreate before the base setup runs, so getWorkerLooper is
 * valid from then on; cleanup passes the looper to CleanUtils after the base cleanup.
 */
package com.evvaria.activity;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.Log;
import com.evvaria.utils.worker.Worker;

public abstract class BaseWorkerActivity extends BaseActivity implements Worker {

    private HandlerThread mHandlerThread;
    private Looper mWorkerLooper;

    @Override
    @NonNull
    public Looper getWorkerLooper() {
        return mWorkerLooper;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
        mHandlerThread.setPriority(Thread.MAX_PRIORITY);
        mHandlerThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the field is set
        // once it returns.
        mWorkerLooper = mHandlerThread.getLooper();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        Log.LOG.toLog(" *BaseWorkerActivity onCleanUp() " + mWorkerLooper);
        CleanUtils.clean(mWorkerLooper);
    }
}
