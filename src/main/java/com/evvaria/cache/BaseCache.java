/*
 * Keeps key-value pairs in one ArrayMap made per instance and passes every Cache call straight to
 * it without locking. The methods are final, so subclasses can add behavior around the shared map
 * but cannot change these operations.
 */
package com.evvaria.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public abstract class BaseCache<KEY, VALUE> implements Cache<KEY, VALUE> {

    /**
     * Package-visible, so code in this package can reach the map directly.
     */
    final Map<KEY, VALUE> mCache;

    BaseCache() {
        mCache = new ArrayMap<>();
    }

    @Override
    public final void put(@NonNull KEY key, @NonNull VALUE value) {
        mCache.put(key, value);
    }

    @Override
    public final boolean contains(@NonNull KEY key) {
        return mCache.containsKey(key);
    }

    @Nullable
    @Override
    public final VALUE get(@Nullable KEY key) {
        // A null key returns null at once and never reaches the map.
        return key == null ? null : mCache.get(key);
    }

    @Override
    public final int size() {
        return mCache.size();
    }

    @Override
    public final void clear() {
        mCache.clear();
    }

    @Override
    public final void remove(@NonNull KEY key) {
        mCache.remove(key);
    }
}
