/*
 * Keeps weakly held objects for reuse, so an object the garbage collector clears simply drops out
 * of the pool. Every method locks the pool, and set copies another pool's references into this
 * one.
 */
package com.evvaria.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReferencePool<T> implements Pools.Pool<T> {

    private final List<WeakReference<T>> mList;

    public ReferencePool(int size) {
        mList = new ArrayList<>(size);
    }

    public synchronized void set(@NonNull ReferencePool<T> pool) {
        mList.clear();
        mList.addAll(pool.mList);
    }

    @Nullable
    @Override
    public synchronized T acquire() {
        // Each entry visited is removed whether or not its object is still alive, so cleared
        // entries ahead of the first live one are discarded. For [cleared, A, B] the call returns
        // A and leaves [B]. An empty pool returns null.
        if (mList.size() > 0) {
            for (Iterator<WeakReference<T>> iterator = mList.iterator(); iterator.hasNext(); ) {
                WeakReference<T> object = iterator.next();
                T result = object == null ? null : object.get();
                iterator.remove();
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized boolean release(@NonNull T instance) {
        boolean isNeedRelease = true;
        // The scan compares by identity and stops at the first entry holding this instance, so
        // duplicates are never added. Cleared entries met before that point are pruned. Returns
        // true only when the instance was added.
        if (mList.size() > 0) {
            for (Iterator<WeakReference<T>> iterator = mList.iterator(); iterator.hasNext(); ) {
                WeakReference<T> object = iterator.next();
                T result = object == null ? null : object.get();
                if (result == null) {
                    iterator.remove();
                } else if (result == instance) {
                    isNeedRelease = false;
                    break;
                }
            }
        }
        if (isNeedRelease) {
            mList.add(new WeakReference<>(instance));
        }
        return isNeedRelease;
    }
}
