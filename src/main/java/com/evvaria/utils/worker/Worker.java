package com.evvaria.utils.worker;

import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * Implemented by a UI layer for getting the Worker thread {@link Looper}
 */
@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public interface Worker {
    // WorkerHandler instances are bound to this looper, so it must not be null.
    @NonNull
    Looper getWorkerLooper();
}
