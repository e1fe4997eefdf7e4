/*
 * Static helpers shared across the app. The readers for Bundles, Intents, Cursors and Gson trees
 * fall back to null, zero or a default instead of throwing. fromCursorList turns ContentResolver
 * rows into ICursorEntity objects by creating each one with its no-argument constructor and
 * calling obtainFromCursor, and fromCursor returns the same rows as an array. updatePresentations
 * uses fromCursor to look up symposia and then updates presentation rows as a task on
 * EXECUTOR_SINGLE. Tasks queued on that executor run one at a time in submission order, so a later
 * task sees the writes of earlier ones.
 */
package com.evvaria.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvaria.domain.Presentation;
import com.evvaria.domain.Symposium;
import com.evvaria.interfaces.ICursorEntity;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppContext;

import java.io.Closeable;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The generic casts in toArray, getFromArray and cast cannot be checked by the compiler; a wrong
 * type fails later with a ClassCastException where the caller uses the value.
 */
@SuppressWarnings("unchecked")
public final class Utils {

    /**
     * Runs its tasks one after another on one background thread.
     */
    public static final ExecutorService EXECUTOR_SINGLE = Executors.newSingleThreadExecutor();

    /**
     * The class has only static members, so it is never instantiated.
     */
    private Utils() {
    }

    public static String getString(@Nullable Bundle bundle, @NonNull String key) {
        // With null as the default, a null bundle and a missing key both give null.
        return getString(bundle, key, null);
    }

    public static String getString(@Nullable Bundle bundle, @NonNull String key, @Nullable String defaultValue) {
        // Bundle.getString falls back to the default both when the key is absent and when it maps
        // to null.
        return bundle != null ? bundle.getString(key, defaultValue) : defaultValue;
    }

    public static int getInteger(@Nullable Bundle bundle, @NonNull String key, int defaultValue) {
        // A key that holds a non-int value also gives the default, because Bundle.getInt finds no
        // int mapping.
        return bundle != null ? bundle.getInt(key, defaultValue) : defaultValue;
    }

    @Nullable
    public static Serializable getSerializable(@Nullable Bundle bundle, @NonNull String key) {
        return bundle != null ? bundle.getSerializable(key) : null;
    }

    public static String getString(@Nullable Intent intent, @NonNull String key) {
        // There is no default here: a null intent or a missing extra gives null.
        return intent != null ? intent.getStringExtra(key) : null;
    }

    public static boolean getBoolean(@Nullable Intent intent, @NonNull String key, boolean defaultValue) {
        return intent != null ? intent.getBooleanExtra(key, defaultValue) : defaultValue;
    }

    /**
     * A missing column or a NULL value gives null.
     */
    public static String getString(@NonNull Cursor cursor, @NonNull String column) {
        final int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, so this check keeps getString from
        // being called with -1.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * A missing column or a NULL value gives 0.
     */
    public static int getInteger(@NonNull Cursor cursor, @NonNull String column) {
        final int index = cursor.getColumnIndex(column);
        // A NULL cell reads as 0, the same as a stored 0, so callers cannot tell the two apart.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /**
     * Flags are stored as 1 or 0.
     */
    public static boolean getBoolean(@NonNull Cursor cursor, @NonNull String column) {
        // Any value other than 1, such as 2 or -1, reads as false, as do a NULL cell and a missing
        // column.
        return getInteger(cursor, column) == 1;
    }

    @Nullable
    public static JsonObject getJsonObject(@Nullable JsonElement element) {
        // A JSON null, an array or a primitive gives null rather than the IllegalStateException
        // that getAsJsonObject would throw.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Nullable
    public static JsonObject getJsonObject(@Nullable JsonObject object, @NonNull String key) {
        // Nested lookups can be chained, as in getJsonObject(getJsonObject(root, "a"), "b"), and
        // they give null at the first level that is missing.
        return object != null ? getJsonObject(object.get(key)) : null;
    }

    @Nullable
    public static JsonArray getJsonArray(@Nullable JsonObject object, @NonNull String key) {
        final JsonElement element = object != null ? object.get(key) : null;
        // A key that holds an object or a primitive gives null instead of throwing.
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * A missing key or a JSON null gives null.
     */
    public static String getString(@Nullable JsonObject object, @NonNull String key) {
        final JsonElement element = object != null ? object.get(key) : null;
        // A number primitive is returned as text, so 5 becomes "5". JsonNull is not a primitive
        // and gives null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public static int getInteger(@Nullable JsonObject object, @NonNull String key) {
        return getInteger(object, key, 0);
    }

    /**
     * Numbers sent as strings ("1") are read too; anything else gives the default.
     */
    public static int getInteger(@Nullable JsonObject object, @NonNull String key, int defaultValue) {
        try {
            final JsonElement element = object != null ? object.get(key) : null;
            // For a string primitive, getAsInt parses the text: "12" gives 12, while "abc" or a
            // boolean such as true throws NumberFormatException, which the catch turns into the
            // default.
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Queries the app's ContentResolver and fills one new entity per row. Never null: a failed
     * query gives an empty list.
     */
    @NonNull
    public static <T extends ICursorEntity> List<T> fromCursorList(@NonNull Class<T> cls, @NonNull Uri uri, @Nullable String[] projection,
                                                                  @Nullable String selection, @Nullable String[] selectionArgs,
                                                                  @Nullable String sortOrder) {
        // Rows are added one by one, so if an exception stops the loop, the rows read before it
        // are still returned.
        final List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // ContentResolver.query can return null, and the loop condition covers that case by
            // adding nothing.
            cursor = AppContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                // newInstance needs an accessible no-argument constructor. Without one, the
                // exception is logged below and the list read so far is returned.
                final T entity = cls.newInstance();
                entity.obtainFromCursor(cursor);
                result.add(entity);
            }
        } catch (Exception e) {
            Log.LOG.toLog(e);
        } finally {
            // Runs on both the normal path and the exception path, so the cursor is closed even
            // when filling an entity fails.
            closeQuietly(cursor);
        }
        return result;
    }

    /**
     * The same rows as fromCursorList, as an array; null when there are none.
     */
    @Nullable
    public static <T extends ICursorEntity> T[] fromCursor(@NonNull Class<T> cls, @NonNull Uri uri, @Nullable String[] projection,
                                                           @Nullable String selection, @Nullable String[] selectionArgs,
                                                           @Nullable String sortOrder) {
        final List<T> list = fromCursorList(cls, uri, projection, selection, selectionArgs, sortOrder);
        // An empty result becomes null, so callers test for null instead of checking a length, as
        // updatePresentations does.
        return list.isEmpty() ? null : toArray(list, cls);
    }

    @Nullable
    public static <T> T[] toArray(@Nullable Collection<? extends T> collection, @NonNull Class<T> cls) {
        // The array is created with the runtime type cls[] and exactly the collection's size, so
        // toArray fills and returns that same array and the cast to T[] holds.
        return collection != null ? collection.toArray((T[]) Array.newInstance(cls, collection.size())) : null;
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    @Nullable
    public static <T> T getFromArray(@Nullable Object[] array, int index) {
        // Same as the three-argument form with null as the default.
        return getFromArray(array, index, null);
    }

    /**
     * The element at index, or the default when the array is too short or holds null there.
     */
    public static <T> T getFromArray(@Nullable Object[] array, int index, @Nullable T defaultValue) {
        // Each bad case gives the default. For an array of length 2, both index 2 and index -1
        // fall outside the range and return defaultValue.
        return array != null && index >= 0 && index < array.length && array[index] != null ? (T) array[index] : defaultValue;
    }

    public static <T> T cast(@Nullable Object object) {
        return (T) object;
    }

    @Nullable
    public static <T> T getObjectFromReference(@Nullable Reference<T> reference) {
        // Gives null both for a null reference and for one whose object has been cleared.
        return reference != null ? reference.get() : null;
    }

    /**
     * Stored times keep hours and minutes: "09:30:00" becomes "09:30"; shorter values pass as they
     * are.
     */
    public static String concatTime(@Nullable String time) {
        // Only the length is checked, not the format, so any value of six or more characters keeps
        // just its first five.
        return time != null && time.length() > 5 ? time.substring(0, 5) : time;
    }

    /**
     * Reformats a date; a date that does not parse is returned unchanged.
     */
    public static String fromDateToDate(@Nullable String date, @NonNull DateFormat from, @NonNull DateFormat to) {
        try {
            // A null date makes parse throw; that exception is caught too, so null is returned
            // unchanged.
            return to.format(from.parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    public static int convertDpToPixel(float dp) {
        // Uses the system display density. At density 2.0, 8dp gives 16px; at density 1.5, 1.5dp
        // gives 2.25, which rounds to 2.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void changeVisibility(int visibility, @Nullable View... views) {
        // Null entries are skipped, and calling with no views does nothing.
        if (views != null) for (View view : views) if (view != null) view.setVisibility(visibility);
    }

    public static void changeEnabled(boolean enabled, @Nullable View... views) {
        if (views != null) for (View view : views) if (view != null) view.setEnabled(enabled);
    }

    @Nullable
    public static String getTextFromEditText(@Nullable EditText editText) {
        return editText != null ? editText.getText().toString() : null;
    }

    /**
     * One tag per fragment class, so a fragment of the class already shown is not opened again.
     */
    @Nullable
    public static String getTag(@Nullable Fragment fragment) {
        // getName is the fully qualified name, so two fragment classes with the same simple name
        // in different packages still get different tags.
        return fragment != null ? fragment.getClass().getName() : null;
    }

    /**
     * False when nothing handles the intent.
     */
    public static boolean startIntent(@Nullable Context context, @NonNull Intent intent) {
        try {
            // resolveActivity returns null when no activity matches, which avoids an
            // ActivityNotFoundException from startActivity. Any other failure is logged, and the
            // method returns false.
            if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
        return false;
    }

    public static boolean isUiThread() {
        // myLooper is null on a thread without a looper, so such threads also count as not the UI
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        try {
            // A failure in close is logged but not rethrown, so using this in a finally block
            // cannot replace the result or the exception already on its way out.
            if (closeable != null) closeable.close();
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    public static boolean isEqual(@Nullable Object first, @Nullable Object second) {
        // Two nulls count as equal, null against "x" does not, and in all other cases first.equals
        // decides.
        return first == second || (first != null && first.equals(second));
    }

    public static void receiveObjects(@Nullable WeakReference<IObjectsReceiver> reference, int code, Object... objects) {
        // If the receiver has been garbage collected, the objects are dropped without an error.
        final IObjectsReceiver receiver = getObjectFromReference(reference);
        if (receiver != null) receiver.onObjectsReceived(code, objects);
    }

    public static void setRefreshing(@Nullable SwipeRefreshLayout refreshLayout, boolean refreshing) {
        if (refreshLayout != null) refreshLayout.setRefreshing(refreshing);
    }

    public static void applyTintedColor(int color, @Nullable ImageView imageView) {
        // ImageView.setColorFilter(int) tints the drawable with the SRC_ATOP mode.
        if (imageView != null) imageView.setColorFilter(color);
    }

    /**
     * Copies each symposium's date, times and name onto the stored rows of the given presentations,
     * on EXECUTOR_SINGLE. Rows that already hold them are left alone, so the reload this causes
     * does not write again.
     */
    public static void updatePresentations(@Nullable final List<Presentation> presentations) {
        // Null or empty input returns before anything is queued.
        if (isNullOrEmpty(presentations)) return;
        // The list is not copied here; the executor thread reads it later, after this method has
        // returned.
        EXECUTOR_SINGLE.execute(new Runnable() {
            @Override
            public void run() {
                final ContentResolver cr = AppContext.getContentResolver();
                for (Presentation p : presentations) {
                    // One query per presentation, matching its symposium id passed as a text
                    // argument.
                    final Symposium[] symposia = fromCursor(Symposium.class, Provider.CONTENT_SYMPOSIUM, null,
                            "symposiumID = ?", new String[]{String.valueOf(p.getSymposiumId())}, null);
                    if (symposia == null) continue;
                    // When several symposium rows match, only the first one is used.
                    final Symposium s = symposia[0];
                    // Because isEqual treats two nulls as equal, a symposium and a presentation
                    // that both lack a time still count as matching on that field.
                    if (isEqual(s.getDate(), p.getDate()) && isEqual(s.getStartTime(), p.getStartTime())
                            && isEqual(s.getEndTime(), p.getEndTime()) && isEqual(s.getName(), p.getSymName())) continue;
                    final ContentValues cv = new ContentValues();
                    cv.put("symposiumDate", s.getDate());
                    cv.put("symposiumStartTime", s.getStartTime());
                    cv.put("symposiumEndTime", s.getEndTime());
                    cv.put("symName", s.getName());
                    // Only rows whose presentationId matches are updated; if none match, nothing
                    // changes.
                    cr.update(Provider.CONTENT_PRESENTATION, cv, "presentationId = ?",
                            new String[]{String.valueOf(p.getPresentationId())});
                }
            }
        });
    }

    public static void toLog(@Nullable Throwable throwable) {
        Log.LOG.toLog(throwable);
    }
}
