/*
 * Contract for a keyed in-memory store that can put, look up, test, remove, count and clear
 * entries, where get alone accepts a null key.
 */
package com.evvaria.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Cache<KEY, VALUE> {

    void put(@NonNull KEY key, @NonNull VALUE value);

    boolean contains(@NonNull KEY key);

    @Nullable
    VALUE get(@Nullable KEY key);

    int size();

    void clear();

    void remove(@NonNull KEY key);
}
