/*
 * Listener for a task's start, its result, or the exception that ended it.
 */
package com.evvaria.utils.thread_manager;

import android.support.annotation.Nullable;

public interface Callback<RESULT> {
    void onTaskStarted();

    void onTaskFinish(@Nullable RESULT result);

    void onTaskError(@Nullable Exception e);
}
