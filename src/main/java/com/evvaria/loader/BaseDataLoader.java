/*
 * Base loader that caches its last result, reloads when observed content URIs change, and turns
 * load failures into null. Subclasses supply obtainData, which runs in the background, an
 * emptiness test, and optional URIs to watch. A start re-delivers the cache and loads only if
 * content changed or the cache is null or empty. A reset drops the cache and unregisters the
 * observer.
 */
package com.evvaria.loader;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.evvaria.system.AppContext;
import com.evvaria.utils.Log;
import com.evvaria.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class BaseDataLoader<D> extends AsyncTaskLoader<D> {

    private D mData;
    private DataObserver mObserver;

    public BaseDataLoader() {
        super(AppContext.getApplicationContext());

        // The next load starts no sooner than 500 ms after the last one finished, so a burst of
        // change notifications coalesces into fewer loads.
        setUpdateThrottle(500);
    }

    /**
     * Returning true for the cached value makes each start force a load.
     */
    protected abstract boolean isDataNulOrEmpty(@Nullable D data);

    @Nullable
    protected Uri[] getUrisForObserver() {
        return null;
    }

    @Override
    protected void onStartLoading() {
        final Uri[] uris = getUrisForObserver();

        // Registered once, on the main thread like onReset, before the first load reads its data,
        // so a change made while it reads still reloads; later loads reuse it.
        if (uris != null && mObserver == null) {
            mObserver = new DataObserver(this);

            for (final Uri uri : uris) {
                // Passing true also reloads on changes to URIs below the given one.
                getContext().getContentResolver().registerContentObserver(uri, true, mObserver);
            }
        }

        if (mData != null)
            deliverResult(mData);

        if (takeContentChanged() || isDataNulOrEmpty(mData))
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);

        releaseResources(data);
    }

    @Override
    public final D loadInBackground() {
        D data = null;

        try {
            data = obtainData();
        } catch (final Exception e) {
            // A failure becomes a null result, which the loaders here treat as empty, so the next
            // start tries again.
            Log.LOG.toLog(e);

            data = null;
        }

        return data;
    }

    protected abstract D obtainData() throws Exception;

    @Override
    public void deliverResult(D data) {
        // After a reset, nothing is cached or delivered.
        if (isReset()) {
            releaseResources(data);
            return;
        }

        final D oldData = mData;

        mData = data;

        // While stopped, the result is only cached; onStartLoading delivers it later.
        if (isStarted())
            super.deliverResult(data);

        // Redelivering the same object must not release it.
        if (oldData != null && oldData != data)
            releaseResources(oldData);
    }

    private void releaseResources(D data) {
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (mData != null) {
            releaseResources(mData);

            mData = null;
        }

        // Clearing mObserver lets the next start register a new observer.
        if (mObserver != null) {
            final ContentResolver resolver = getContext().getContentResolver();

            resolver.unregisterContentObserver(mObserver);

            mObserver = null;
        }
    }

    /**
     * The loader is held through a weak reference, so the registration held by the resolver does
     * not keep the loader reachable.
     */
    private static final class DataObserver extends ContentObserver {
        private final WeakReference<BaseDataLoader> mLoader;

        DataObserver(@NonNull BaseDataLoader loader) {
            // The main thread's handler, so onChange and the Loader calls it makes run on the main
            // thread, whichever thread sends the notification.
            super(new Handler(Looper.getMainLooper()));

            mLoader = new WeakReference<>(loader);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // If no loader comes back, the notification is ignored.
            final BaseDataLoader loader = Utils.getObjectFromReference(mLoader);

            if (loader != null)
                loader.onContentChanged();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            final BaseDataLoader loader = Utils.getObjectFromReference(mLoader);

            if (loader != null)
                loader.onContentChanged();
        }
    }

}
