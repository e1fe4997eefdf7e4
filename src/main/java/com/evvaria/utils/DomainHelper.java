/*
 * Writes domain entities and ContentValues to content provider URIs, either on the calling worker
 * thread or through DbThreadPoolManager. Each async method takes a pooled
 * DatabaseOperationRunnable and fills it with the URI and data. It then hands the runnable to the
 * pool, which runs the matching synchronous insert or delete here. The runnable then returns
 * itself to the pool. Every synchronous method catches and logs exceptions, so callers get no
 * failure signal.
 */
package com.evvaria.utils;

import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pools;

import com.evvaria.interfaces.ICursorEntity;
import com.evvaria.system.AppContext;
import com.evvaria.utils.thread_manager.manager.DbThreadPoolManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("all")
public final class DomainHelper {
    /**
     * Arrays or collections of at least this many entities go in slices of this size: 250 entities
     * become bulk inserts of 100, 100 and 50, while 99 go in one call.
     */
    private static final int DEFAULT_BATCH_ITEMS_COUNT = 100;

    /**
     * Returns at once and the insert runs later, reading the same array, so the caller must not
     * change it until then.
     */
    public static void insertAsync(@NonNull final Uri uri, @NonNull final ICursorEntity[] cursorEntities) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainInsert(uri, cursorEntities));
    }

    public static void insertAsync(@NonNull final Uri uri, @NonNull final ContentValues[] cv) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainInsert(uri, cv));
    }

    public static void deleteAsync(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainDelete(uri, selection, selectionArgs));
    }

    public static void deleteAsync(@NonNull final Uri uri) {
        DbThreadPoolManager.getInstance().execute(DatabaseOperationRunnable.obtainDelete(uri));
    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull final Uri uri, @Nullable D entity) {
        // A null entity is ignored; a failed insert is logged and dropped.
        if (entity != null) {
            try {
                AppContext.getContentResolver().insert(uri, entity.toContentValues());
            } catch (final Exception exc) {
                Utils.toLog(exc);
            }
        }
    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull final Uri uri, @Nullable D[] entities) {
        if (entities != null) {
            try {
                // For exactly 100 entities the else branch runs: the size check fires after the
                // 100th item, the list is emptied, and the trailing block finds nothing, so there
                // is still one call.
                if (entities.length < DEFAULT_BATCH_ITEMS_COUNT) {
                    ContentValues[] cvs = new ContentValues[entities.length];
                    int counter = 0;
                    // A null element throws here and the exception is caught below, so this branch
                    // inserts nothing, while the sliced branch keeps the slices already written.
                    for (final D d : entities) cvs[counter++] = d.toContentValues();
                    AppContext.getContentResolver().bulkInsert(uri, cvs);
                } else {
                    List<ContentValues> cvs = new ArrayList<>(DEFAULT_BATCH_ITEMS_COUNT);
                    for (final D entity : entities) {
                        cvs.add(entity.toContentValues());
                        if (cvs.size() % DEFAULT_BATCH_ITEMS_COUNT == 0) {
                            AppContext.getContentResolver().bulkInsert(uri, Utils.toArray(cvs, ContentValues.class));
                            cvs.clear();
                        }
                    }
                    // Sends the last partial slice, such as the 50 left over from 250.
                    if (!cvs.isEmpty()) {
                        AppContext.getContentResolver().bulkInsert(uri, Utils.toArray(cvs, ContentValues.class));
                        cvs.clear();
                    }
                }
            } catch (final Exception exc) {
                Log.LOG.toLog(exc);
            }
        }
    }

    @WorkerThread
    public static <D extends ICursorEntity> void insert(@NonNull final Uri uri, @Nullable Collection<D> entities) {
        // Same slicing as the array version; here the null check sits inside the try.
        try {
            if (entities != null) {
                if (entities.size() < DEFAULT_BATCH_ITEMS_COUNT) {
                    ContentValues[] cvs = new ContentValues[entities.size()];
                    int counter = 0;
                    for (final D d : entities) cvs[counter++] = d.toContentValues();
                    AppContext.getContentResolver().bulkInsert(uri, cvs);
                } else {
                    List<ContentValues> cvs = new ArrayList<>(DEFAULT_BATCH_ITEMS_COUNT);
                    for (final D d : entities) {
                        cvs.add(d.toContentValues());
                        if (cvs.size() % DEFAULT_BATCH_ITEMS_COUNT == 0) {
                            AppContext.getContentResolver().bulkInsert(uri, Utils.toArray(cvs, ContentValues.class));
                            cvs.clear();
                        }
                    }
                    if (!cvs.isEmpty()) {
                        AppContext.getContentResolver().bulkInsert(uri, Utils.toArray(cvs, ContentValues.class));
                        cvs.clear();
                    }
                }
            }
        } catch (final Exception exc) {
            Log.LOG.toLog(exc);
        }
    }

    @WorkerThread
    public static void insert(@NonNull final Uri uri, @Nullable ContentValues[] cv) {
        // Sent as one bulkInsert whatever the length, unlike the entity versions.
        if (cv != null) {
            try {
                AppContext.getContentResolver().bulkInsert(uri, cv);
            } catch (final Exception exc) {
                Log.LOG.toLog(exc);
            }
        }
    }

    public static void delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        try {
            AppContext.getContentResolver().delete(uri, selection, selectionArgs);
        } catch (final Exception exc) {
            Utils.toLog(exc);
        }
    }

    public static void delete(@NonNull final Uri uri) {
        delete(uri, null, null);
    }

    private static final class DatabaseOperationRunnable implements Runnable {
        /**
         * Keeps at most four idle runnables for reuse. When the pool is full a released instance
         * is dropped, and an empty pool makes acquire return null, which obtain handles.
         */
        private static final Pools.SynchronizedPool<DatabaseOperationRunnable> POOL = new Pools.SynchronizedPool<>(4);

        public enum Mode {Insert, Update, Delete}

        private Mode mMode;
        private Uri mContentUri;
        private ContentValues[] mCvs;
        private ICursorEntity[] mEntities;
        private String mSelection;
        private String[] mSelectionArgs;

        @NonNull
        private static DatabaseOperationRunnable obtainDelete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
            return obtain(uri, Mode.Delete, null, null, selection, selectionArgs);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainDelete(@NonNull final Uri uri) {
            return obtain(uri, Mode.Delete, null, null, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainInsert(@NonNull final Uri uri, @NonNull final ContentValues[] cv) {
            return obtain(uri, Mode.Insert, null, cv, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtainInsert(@NonNull final Uri uri, @NonNull final ICursorEntity[] entities) {
            return obtain(uri, Mode.Insert, entities, null, null, null);
        }

        @NonNull
        private static DatabaseOperationRunnable obtain(@NonNull final Uri uri, @NonNull final Mode mode,
                                                        @Nullable final ICursorEntity[] entities, @Nullable final ContentValues[] cv,
                                                        @Nullable final String selection, @Nullable final String[] selectionArgs) {
            // Every field is set on each obtain, so no value from an earlier use carries into this
            // one.
            DatabaseOperationRunnable runnable = POOL.acquire();
            if (runnable == null) runnable = new DatabaseOperationRunnable();

            runnable.mMode = mode;
            runnable.mContentUri = uri;
            runnable.mCvs = cv;
            runnable.mEntities = entities;
            runnable.mSelection = selection;
            runnable.mSelectionArgs = selectionArgs;

            return runnable;
        }

        @Override
        public void run() {
            try {
                // Insert prefers ContentValues over entities; the obtain helpers only ever set one
                // of the two.
                switch (mMode) {
                    case Delete:
                        delete(mContentUri, mSelection, mSelectionArgs);
                        break;
                    case Insert:
                        if (mCvs != null) {
                            insert(mContentUri, mCvs);
                        } else if (mEntities != null) insert(mContentUri, mEntities);
                        break;
                }
            } finally {
                // Fields are cleared so a pooled runnable keeps no URI or data alive. Release
                // comes last so no other thread can acquire this instance while it is still
                // running.
                mSelection = null;
                mSelectionArgs = null;

                mMode = null;
                mContentUri = null;
                mCvs = null;
                mEntities = null;

                POOL.release(this);
            }
        }
    }
}
