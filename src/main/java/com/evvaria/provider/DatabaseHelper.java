/*
 * Defines the SQLite schema of the app's local store and hands out one shared helper for it.
 * Callers obtain the helper through getInstance. When the database file does not yet exist, the
 * first call to getWritableDatabase or getReadableDatabase runs onCreate, which creates nine
 * tables. The tables hold symposium, presentation, voting, question, answer, document, message,
 * menu and search data. None of them declares a foreign key, so links such as symposiumID between
 * tables are kept only by the data that gets written.
 */
package com.evvaria.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's database directory; changing it opens a new, empty database
     * instead of renaming the existing file.
     */
    private static final String DB_NAME = "AppToSmart.sqlite";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Because onUpgrade below
     * does nothing, raising this number changes no existing schema, and new tables or columns
     * appear only in databases created from scratch by onCreate.
     */
    private static final int DB_VERSION = 1;
    /**
     * One helper per process, created and read only inside the synchronized getInstance.
     */
    private static DatabaseHelper sInstance;

    private DatabaseHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Builds the helper on the first call and returns that same object afterwards. The context
     * passed first is the one kept, and every later argument is ignored, so all callers work on
     * the same helper and its single open database.
     */
    @NonNull
    public static synchronized DatabaseHelper getInstance(@Nullable Context context) {
        if (sInstance == null)
            sInstance = new DatabaseHelper(context);
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // symposiumID is an INTEGER PRIMARY KEY, so it doubles as the rowid, and a second row with
        // an existing ID collides on it.
        db.execSQL(" CREATE TABLE IF NOT EXISTS symposium (" +
                    "symposiumID" + " INTEGER PRIMARY KEY, " +
                    "symName" + " TEXT, " +
                    "symposiumDate" + " TEXT, " +
                    "symposiumStartTime" + " TEXT, " +
                    "symposiumEndTime" + " TEXT, " +
                    "roomName" + " TEXT, " +
                    "voting" + " TEXT, " +
                    "votingStatus" + " TEXT, " +
                    "qa" + " TEXT, " +
                    "qaStatus" + " TEXT, " +
                    "symNote" + " TEXT " +
                ") ");

        // Both title columns are NOT NULL, so an insert lacking either one fails. AUTOINCREMENT
        // keeps _id values from being reused after rows are deleted.
        db.execSQL(" CREATE TABLE IF NOT EXISTS menu (" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "title_en" + " TEXT NOT NULL, " +
                    "title_it" + " TEXT NOT NULL, " +
                    "link" + " TEXT, " +
                    "action" + " TEXT " +
                ") ");

        // Repeats the symposium columns next to each presentation; myAgenda defaults to 0 when an
        // insert omits it.
        db.execSQL(" CREATE TABLE IF NOT EXISTS presentation (" +
                    "presentationId" + " INTEGER PRIMARY KEY, " +
                    "symposiumID" + " INTEGER, " +
                    "symName" + " TEXT, " +
                    "symposiumDate" + " TEXT, " +
                    "symposiumStartTime" + " TEXT, " +
                    "symposiumEndTime" + " TEXT, " +
                    "roomName" + " TEXT, " +
                    "presTitle" + " TEXT, " +
                    "presStartTime" + " TEXT, " +
                    "presEndTime" + " TEXT, " +
                    "speakerName" + " TEXT, "+
                    "speakerSurname" + " TEXT, " +
                    "myAgenda" + " INTEGER DEFAULT 0) ");

        // Keyed on the pair (symposiumID, roomid), so one symposium may hold one row per room: (4,
        // 1) and (4, 2) coexist, but a second (4, 1) conflicts.
        db.execSQL(" CREATE TABLE IF NOT EXISTS vota (" +
                    "symposiumID" + " INTEGER, " +
                    "symName" + " TEXT, " +
                    "symposiumDate" + " TEXT, " +
                    "symposiumStartTime" + " TEXT, " +
                    "symposiumEndTime" + " TEXT, " +
                    "roomid" + " INTEGER, " +
                    "roomDescr" + " TEXT, " +
                    "voting" + " TEXT, " +
                    "votingStatus" + " TEXT, " +
                    "qa" + " TEXT, " +
                    "qaStatus" + " TEXT, " +
                    " PRIMARY KEY (" + "symposiumID" + ", " + "roomid" + " )) ");

        // document_visible defaults to 1 whenever an insert or replace leaves it out.
        db.execSQL(" CREATE TABLE IF NOT EXISTS documents (" +
                    "documet_id" + " INTEGER PRIMARY KEY, " +
                    "document_path_name" + " TEXT, " +
                    "document_description" + " TEXT, " +
                    "document_type" + " TEXT, " +
                    "document_date" + " TEXT, " +
                    "document_date_upload" + " TEXT, " +
                    "document_visible" + " INTEGER DEFAULT 1 )");

        // Composite key (iddomanda, idsimposio): the same iddomanda may appear once under each
        // idsimposio.
        db.execSQL(" CREATE TABLE IF NOT EXISTS questions (" +
                    "idsimposio" + " INTEGER, " +
                    "iddomanda" + " INTEGER, " +
                    "lbldomanda" + " TEXT, " +
                    "domanda" + " TEXT, " +
                    "stato" + " TEXT, " +
                    " PRIMARY KEY (" + "iddomanda" + ", " + "idsimposio" + " )) ");
        // Composite key (idrisposta, idsimposium): the same idrisposta may appear once under each
        // idsimposium.
        db.execSQL(" CREATE TABLE IF NOT EXISTS answers (" +
                    "idrisposta" + " INTEGER, " +
                    "idsimposium" + " INTEGER, " +
                    "label" + " TEXT, " +
                    "risposta" + " TEXT, " +
                    " PRIMARY KEY (" + "idrisposta" + ", " + "idsimposium" + " )) ");


        // readed defaults to 0 when an insert omits it.
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + "messages" + " (" +
                "messageID" + " INTEGER PRIMARY KEY, " +
                "messagedate" + " TEXT, " +
                "id_user_app" + " INTEGER, " +
                "app_group" + " INTEGER, " +
                "message_title_it" + " TEXT, " +
                "message_title_en" + " TEXT, " +
                "message_it" + " TEXT, " +
                "message_en" + " TEXT, " +
                "readed" + " INTEGER DEFAULT 0)");

        // Rows are keyed only by the autoincremented _id, so inserting the same speaker and
        // presentation data twice gives two rows unless _id is supplied.
        db.execSQL(" CREATE TABLE IF NOT EXISTS search_result (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "speakerId" + " INTEGER, " +
                "speakerName" + " TEXT, " +
                "speakerSurname" + " TEXT, " +
                "roomId" + " INTEGER, " +
                "roomDescr" + " TEXT, " +
                "presData" + " TEXT, " +
                "presStartTime" + " TEXT, " +
                "presEndTime" + " TEXT, " +
                "presTitle" + " TEXT ) ");

    }

    /**
     * Left empty, so a version change keeps existing tables and data exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
