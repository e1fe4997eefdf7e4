/*
 * Implements every callback as a no-op, so subclasses override only the events they need.
 */
package com.evvaria.utils.thread_manager;

import android.support.annotation.Nullable;

public class CallbackAdapter<RESULT> implements Callback<RESULT> {

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskFinish(@Nullable RESULT result) {

    }

    @Override
    public void onTaskError(@Nullable Exception e) {

    }
}
