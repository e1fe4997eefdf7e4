/*
 * Works like the unlocked base cache, but every operation is synchronized on the cache instance,
 * so no single call interleaves with another. A contains followed by a get is still two separate
 * locked steps, and another thread may change the map between them.
 */
package com.evvaria.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public abstract class BaseThreadSafeCache<KEY, VALUE> implements Cache<KEY, VALUE> {

    /**
     * Private, so every access goes through the synchronized methods.
     */
    private final Map<KEY, VALUE> mCache;

    BaseThreadSafeCache() {
        mCache = new ArrayMap<>();
    }

    @Override
    public final synchronized void put(@NonNull KEY key, @NonNull VALUE value) {
        mCache.put(key, value);
    }
    @Override
    public final synchronized boolean contains(@NonNull KEY key) {
        return mCache.containsKey(key);
    }

    @Nullable
    @Override
    public final synchronized VALUE get(@Nullable KEY key) {
        return key == null ? null : mCache.get(key);
    }

    @Override
    public final synchronized int size() {
        return mCache.size();
    }

    @Override
    public final synchronized void clear() {
        mCache.clear();
    }

    @Override
    public final synchronized void remove(@NonNull KEY key) {
        mCache.remove(key);
    }
}
