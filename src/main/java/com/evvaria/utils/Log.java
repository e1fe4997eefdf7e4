package com.evvaria.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Writes to the Android log under its own tag. LOG is the shared instance.
 */
public final class Log {

    public static final Log LOG = new Log("mLog");

    private final String mTag;

    public Log(@NonNull String tag) {
        mTag = tag;
    }

    public void toLog(@Nullable Throwable throwable) {
        android.util.Log.w(mTag, throwable != null ? throwable.getMessage() : null, throwable);
    }

    public void toLog(@Nullable Object message) {
        android.util.Log.d(mTag, String.valueOf(message));
    }
}
