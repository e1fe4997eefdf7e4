/*
 * Exposes the DatabaseHelper tables to other components through the ContentResolver, under one
 * authority with one content URI per table. query, insert, update, delete and bulkInsert each map
 * the URI to a code through the shared UriMatcher, switch on that code to pick the table name, and
 * run the matching SQLiteDatabase call. Every call goes to the helper's single database. Writes
 * that report a result call notifyChange, so cursors from query, which are tied to the same URI,
 * learn that the data changed. Exceptions inside these five methods are caught and logged, and the
 * method then returns null or 0 instead of throwing.
 */
package com.evvaria.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvaria.utils.Log;

public class Provider extends ContentProvider {

    /**
     * Both the URIs below and the matcher patterns are built from this, so it must equal the
     * authority under which the provider is registered.
     */
    public static final String AUTHORITY = "com.evvaria.joins.provider";
    public static final Log LOG = new Log("providerLog");

    public static final Uri CONTENT_SYMPOSIUM = newContentUri("symposium");
    public static final Uri CONTENT_MENU = newContentUri("menu");
    public static final Uri CONTENT_PRESENTATION =  newContentUri("presentation");
    public static final Uri CONTENT_VOTA =  newContentUri("vota");
    public static final Uri CONTENT_QUESTION =  newContentUri("questions");
    public static final Uri CONTENT_ANSWER =  newContentUri("answers");
    public static final Uri CONTENT_DOCUMENT = newContentUri("documents");
    public static final Uri CONTENT_MESSAGE = newContentUri("messages");
    public static final Uri CONTENT_SEARCH_RESULT = newContentUri("search_result");


    /**
     * Returns NO_MATCH (-1) for any URI not registered below, and no switch handles that code. A
     * URI with an extra segment, such as .../menu/5, therefore selects no table.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_SYMPOSIUM = 1;
    /**
     * Zero is a usable code because NO_MATCH is -1; the codes only need to be distinct.
     */
    private static final int CODE_MENU = 0;
    private static final int CODE_PRESENTATION = 2;
    private static final int CODE_VOTA = 3;
    private static final int CODE_DOCUMENT = 4;
    private static final int CODE_QUESTION = 5;
    private static final int CODE_ANSWER = 6;
    private static final int CODE_MESSAGE = 7;
    private static final int CODE_SEARCH_RESULT = 8 ;

    /**
     * Builds the URI from scheme, authority and a single path segment. The CONTENT_* fields call
     * it while the class initialises.
     */
    private static Uri newContentUri(String tableName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(Provider.AUTHORITY)
                .appendPath(tableName)
                .build();
    }

    static {
        // Registers exact one-segment paths only. Each string must match both a CONTENT_* path and
        // the table name chosen for that code.
        sUriMatcher.addURI(AUTHORITY, "symposium", CODE_SYMPOSIUM);
        sUriMatcher.addURI(AUTHORITY, "menu", CODE_MENU);
        sUriMatcher.addURI(AUTHORITY, "presentation", CODE_PRESENTATION);
        sUriMatcher.addURI(AUTHORITY, "vota", CODE_VOTA);
        sUriMatcher.addURI(AUTHORITY, "questions", CODE_QUESTION);
        sUriMatcher.addURI(AUTHORITY, "answers", CODE_ANSWER);
        sUriMatcher.addURI(AUTHORITY, "documents", CODE_DOCUMENT);
        sUriMatcher.addURI(AUTHORITY, "messages", CODE_MESSAGE);
        sUriMatcher.addURI(AUTHORITY, "search_result", CODE_SEARCH_RESULT);

    }

    /**
     * Does no setup here; the database is opened lazily by getDatabase on the first query or
     * write.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Opens the database for reading and runs a plain query on the matched table, using the
     * caller's projection, selection, arguments and sort order, with no grouping. An unmatched URI
     * leaves result null.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        try {
            SQLiteDatabase db = getDatabase(false);
            Cursor result = null;
            switch (sUriMatcher.match(uri)) {
                case CODE_MENU: {
                    result = db.query("menu", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_SYMPOSIUM: {
                    result = db.query("symposium", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_PRESENTATION: {
                    result = db.query("presentation", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_VOTA: {
                    result = db.query("vota", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_DOCUMENT: {
                    result = db.query("documents", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_QUESTION: {
                    result = db.query("questions", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_ANSWER: {
                    result = db.query("answers", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_MESSAGE: {
                    result = db.query("messages", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_SEARCH_RESULT: {
                    result = db.query("search_result", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }

            }

            // Ties the cursor to the requested URI, so a notifyChange on it from the write methods
            // reaches observers of this cursor.
            if (result != null && getContext() != null) {
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return result;
        } catch (Exception ex) {
            LOG.toLog(ex);
        }
        // Reached only after an exception has been logged.
        return null;
    }

    /**
     * Reports no MIME type for any URI.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Inserts one row and returns the request URI with the rowId appended. menu, symposium, vota,
     * documents, questions and answers use CONFLICT_REPLACE: the old row with the same key is
     * deleted and the new one inserted, so any column missing from values falls back to its
     * default. For example, replacing a documents row without document_visible resets that column
     * to 1. presentation, messages and search_result use CONFLICT_IGNORE instead and keep the
     * existing row.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        try {
            SQLiteDatabase db = getDatabase(true);
            Uri result = null;
            long rowId;
            switch (sUriMatcher.match(uri)) {
                case CODE_MENU: {
                    rowId = db.insertWithOnConflict("menu", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;
                }
                case CODE_SYMPOSIUM: {
                    rowId = db.insertWithOnConflict("symposium", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;
                }
                case CODE_PRESENTATION: {
                    // A presentation whose presentationId already exists is left as it is,
                    // myAgenda included. rowId then comes back as -1, so the returned URI ends in
                    // /-1.
                    rowId = db.insertWithOnConflict("presentation", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;
                }
                case CODE_VOTA: {
                    rowId = db.insertWithOnConflict("vota", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;
                }
                case CODE_DOCUMENT: {
                    rowId = db.insertWithOnConflict("documents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;
                }
                case CODE_QUESTION: {
                    rowId = db.insertWithOnConflict("questions", null, values,  SQLiteDatabase.CONFLICT_REPLACE);
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;
                }
                case CODE_ANSWER: {
                    rowId = db.insertWithOnConflict("answers", null, values,  SQLiteDatabase.CONFLICT_REPLACE);
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;
                }
                case CODE_MESSAGE:
                    rowId = db.insertWithOnConflict("messages",null,values,SQLiteDatabase.CONFLICT_IGNORE);
                    result = ContentUris.withAppendedId(uri,rowId);
                    break;

                case CODE_SEARCH_RESULT:
                    rowId = db.insertWithOnConflict("search_result",null,values,SQLiteDatabase.CONFLICT_IGNORE);
                    result = ContentUris.withAppendedId(uri,rowId);
                    break;
            }
            // Notifies the row URI, not the table URI, so observers of the table URI get it only
            // if they registered for descendants. result is built even when rowId is -1, so
            // ignored rows trigger a notification too.
            if (result != null && getContext() != null)
                getContext().getContentResolver().notifyChange(result, null);
            // Stays null for a URI that matched no table.
            return result;
        } catch (Exception ex) {
            LOG.toLog(ex);
        }
        return null;
    }

    /**
     * Deletes the matched table's rows that fit selection; a null selection removes every row. The
     * returned count stays 0 for an unmatched URI or after an exception.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = getDatabase(true);
            switch (sUriMatcher.match(uri)) {
                case CODE_MENU: {
                    result = db.delete("menu", selection, selectionArgs);
                    break;
                }
                case CODE_SYMPOSIUM: {
                    result = db.delete("symposium", selection, selectionArgs);
                    break;
                }
                case CODE_PRESENTATION: {
                    result = db.delete("presentation", selection, selectionArgs);
                    break;
                }
                case CODE_VOTA: {
                    result = db.delete("vota", selection, selectionArgs);
                    break;
                }
                case CODE_DOCUMENT: {
                    result = db.delete("documents", selection, selectionArgs);
                    break;
                }
                case CODE_QUESTION: {
                    result = db.delete("questions", selection, selectionArgs);
                    break;
                }
                case CODE_ANSWER: {
                    result = db.delete("answers", selection, selectionArgs);
                    break;
                }
                case CODE_MESSAGE: {
                    result = db.delete("messages", selection, selectionArgs);
                    break;
                }
                case CODE_SEARCH_RESULT: {
                    result = db.delete("search_result", selection, selectionArgs);
                    break;
                }
            }
            // Notifies only when something was removed, so deleting from an empty table wakes no
            // observers.
            if (result > 0 && getContext() != null)
                getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception ex) {
            LOG.toLog(ex);
        }
        return result;
    }


    /**
     * Uses CONFLICT_REPLACE for every table: if the new values would duplicate another row's key,
     * that other row is deleted. For example, changing symposiumID 3 to 5 while a row 5 exists
     * leaves one row 5, holding row 3's data plus the new values.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        try {
            SQLiteDatabase db = getDatabase(true);
            int result = 0;
            switch (sUriMatcher.match(uri)) {
                case CODE_MENU: {
                    result = db.updateWithOnConflict("menu", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_SYMPOSIUM: {
                    result = db.updateWithOnConflict("symposium", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_PRESENTATION: {
                    result = db.updateWithOnConflict("presentation", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_VOTA: {
                    result = db.updateWithOnConflict("vota", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_DOCUMENT: {
                    result = db.updateWithOnConflict("documents", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_QUESTION: {
                    result = db.updateWithOnConflict("questions", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_ANSWER: {
                    result = db.updateWithOnConflict("answers", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_MESSAGE: {
                    result = db.updateWithOnConflict("messages", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_SEARCH_RESULT: {
                    result = db.updateWithOnConflict("search_result", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }

            }

            // As in delete, notifies only when at least one row changed.
            if (result > 0 && getContext() != null)
                getContext().getContentResolver().notifyChange(uri, null);
            return result;
        } catch (Exception ex) {
            LOG.toLog(ex);
        }
        return 0;
    }

    /**
     * Resolves the table and conflict strategy first, then writes every value inside one
     * transaction, so the batch commits once or not at all.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int result = 0;
        try {
            String table = null;
            // Default for every table except presentation and messages, which switch to
            // CONFLICT_IGNORE below.
            int onConflictStrategy = SQLiteDatabase.CONFLICT_REPLACE;
            switch (sUriMatcher.match(uri)) {
                case CODE_MENU: {
                    table = "menu";
                    break;
                }
                case CODE_SYMPOSIUM: {
                    table = "symposium";
                    break;
                }
                case CODE_PRESENTATION: {
                    table = "presentation";
                    onConflictStrategy = SQLiteDatabase.CONFLICT_IGNORE;
                    break;
                }
                case CODE_VOTA: {
                    table = "vota";
                    break;
                }
                case CODE_DOCUMENT: {
                    table = "documents";
                    break;
                }
                case CODE_QUESTION: {
                    table = "questions";
                    break;
                }
                case CODE_ANSWER: {
                    table = "answers";
                    break;
                }
                case CODE_MESSAGE:
                    table = "messages";
                    onConflictStrategy = SQLiteDatabase.CONFLICT_IGNORE;
                    break;

                case CODE_SEARCH_RESULT:
                    table = "search_result";
                    // search_result uses CONFLICT_REPLACE here, while single inserts through
                    // insert use CONFLICT_IGNORE for the same table.
                    onConflictStrategy = SQLiteDatabase.CONFLICT_REPLACE;
                    break;

            }

            SQLiteDatabase db = getDatabase(true);
            db.beginTransaction();
            try {
                for (ContentValues value : values)
                    db.insertWithOnConflict(table, null, value, onConflictStrategy);
                // Marks the batch for commit. If any insert throws before this line,
                // endTransaction in the finally block rolls back the whole batch, and the outer
                // catch leaves result at 0.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Sends one notification for the whole batch, even when the values array is empty.
            if (getContext() != null)
                getContext().getContentResolver().notifyChange(uri, null);
            // Counts the values passed in, not the rows written: 10 values of which 3 were ignored
            // as duplicates still return 10.
            result = values.length;

        } catch (Exception ex) {
            LOG.toLog(ex);
        }

        return result;
    }


    /**
     * Every call goes through DatabaseHelper.getInstance, so all provider methods share one
     * helper; the first call may create the file and run onCreate. isWriting picks
     * getWritableDatabase for the write methods and getReadableDatabase for query.
     */
    @NonNull
    private SQLiteDatabase getDatabase(boolean isWriting) {
        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
        return isWriting ? db.getWritableDatabase() : db.getReadableDatabase();
    }
}
