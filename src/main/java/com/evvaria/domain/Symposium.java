/*
 * Represents one symposium record that is parsed from JSON by Gson through the @SerializedName
 * keys and is also stored in, and read back from, a local SQLite table. The JSON keys and the
 * column names are the same constants, so a parsed object can be written straight to the table
 * through toContentValues, and obtainFromCursor fills the same fields back from a row.
 * saveToDatabase passes the whole object to DomainHelper.insert with the symposium content URI.
 */
package com.evvaria.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.evvaria.interfaces.DatabaseEntity;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

public class Symposium implements DatabaseEntity {
    public static final String TABLE_NAME = "symposium";

    private static final String COLUMN_SYMPOSIUM_ID = "symposiumID";
    private static final String COLUMN_SYMNAME = "symName";
    public static final String COLUMN_SYMPOSIUMDATE = "symposiumDate";
    public static final String COLUMN_SYMPOSIUMSTARTTIME = "symposiumStartTime";
    private static final String COLUMN_SYMPOSIUMENDTIME = "symposiumEndTime";
    private static final String COLUMN_ROOMNAME = "roomName";
    private static final String COLUMN_VOTING = "voting";
    private static final String COLUMN_VOTINGSTATUS = "votingStatus";
    private static final String COLUMN_QA = "qa";
    private static final String COLUMN_QASTATUS = "qaStatus";
    private static final String COLUMN_MODERATORE = "symNote";
    /**
     * Every column except the id is TEXT, so the date, the times and the voting and Q&A flags are
     * stored and compared as strings. The id is the INTEGER PRIMARY KEY, so the table holds one
     * row per symposium ID.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        + COLUMN_SYMPOSIUM_ID + " INTEGER PRIMARY KEY, "
        + COLUMN_SYMNAME + " TEXT, "
        + COLUMN_SYMPOSIUMDATE + " TEXT, "
        + COLUMN_SYMPOSIUMSTARTTIME + " TEXT, "
        + COLUMN_SYMPOSIUMENDTIME + " TEXT, "
        + COLUMN_ROOMNAME + " TEXT, "
        + COLUMN_VOTING + " TEXT, "
        + COLUMN_VOTINGSTATUS + " TEXT, "
        + COLUMN_QA + " TEXT, "
        + COLUMN_QASTATUS + " TEXT, "
        + COLUMN_MODERATORE + " TEXT "
        + ") ";

    /**
     * Each field's Gson key is the matching column constant, so JSON parsing and database storage
     * share one set of names. Renaming a constant changes both the expected JSON key and the
     * column.
     */
    @SerializedName(COLUMN_SYMPOSIUM_ID)
    private int mId;
    @SerializedName(COLUMN_SYMNAME)
    private String mName;
    @SerializedName(COLUMN_SYMPOSIUMDATE)
    private String mDate;
    @SerializedName(COLUMN_SYMPOSIUMSTARTTIME)
    private String mStartTime;
    @SerializedName(COLUMN_SYMPOSIUMENDTIME)
    private String mEndTime;
    @SerializedName(COLUMN_ROOMNAME)
    private String mRoomName;
    @SerializedName(COLUMN_VOTING)
    private String mVoting;
    @SerializedName(COLUMN_VOTINGSTATUS)
    private String mVotingStatus;
    @SerializedName(COLUMN_QA)
    private String mQa;
    @SerializedName(COLUMN_QASTATUS)
    private String mQaStatus;
    /**
     * Holds the value found under the symNote key and column.
     */
    @SerializedName(COLUMN_MODERATORE)
    private String mModeratore;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDate() {
        return mDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public String getVoting() {
        return mVoting;
    }

    /**
     * True only when the stored string is exactly "1"; null, "0", "true" or " 1" all give false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isVoting() {
        return "1".equals(mVoting);
    }

    /**
     * Applies the same rule as isVoting to the Q&A flag.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isQa() {
        return "1".equals(mQa);
    }

    public String getVotingStatus() {
        return mVotingStatus;
    }

    public String getQa() {
        return mQa;
    }

    public String getQaStatus() {
        return mQaStatus;
    }

    public String getModeratore() {
        return mModeratore;
    }

    @Override
    public boolean saveToDatabase() {
        // The result is always true once DomainHelper.insert returns; it carries no information
        // from the insert itself.
        DomainHelper.insert(Provider.CONTENT_SYMPOSIUM, this);
        return true;
    }

    @Override
    @NonNull
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(COLUMN_SYMPOSIUM_ID, mId);
        cv.put(COLUMN_SYMNAME, mName);
        cv.put(COLUMN_SYMPOSIUMDATE, mDate);
        // Start and end times go through Utils.concatTime before storage, while the other fields
        // are stored as held, so the stored time text can differ from what was parsed.
        cv.put(COLUMN_SYMPOSIUMSTARTTIME, Utils.concatTime(mStartTime));
        cv.put(COLUMN_SYMPOSIUMENDTIME, Utils.concatTime(mEndTime));
        cv.put(COLUMN_ROOMNAME, mRoomName);
        cv.put(COLUMN_VOTING, mVoting);
        cv.put(COLUMN_VOTINGSTATUS, mVotingStatus);
        cv.put(COLUMN_QA, mQa);
        cv.put(COLUMN_QASTATUS, mQaStatus);
        cv.put(COLUMN_MODERATORE, mModeratore);
        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull final Cursor cursor) {
        // Columns are looked up by name, so these calls do not need to follow the table's column
        // order.
        mId = Utils.getInteger(cursor, COLUMN_SYMPOSIUM_ID);
        mName = Utils.getString(cursor, COLUMN_SYMNAME);
        mDate = Utils.getString(cursor, COLUMN_SYMPOSIUMDATE);
        // Times are read back exactly as stored, so after a save and a load these fields hold the
        // concatTime output rather than the parsed text. Saving that object again passes them
        // through concatTime a second time.
        mStartTime = Utils.getString(cursor, COLUMN_SYMPOSIUMSTARTTIME);
        mEndTime = Utils.getString(cursor, COLUMN_SYMPOSIUMENDTIME);
        mRoomName = Utils.getString(cursor, COLUMN_ROOMNAME);
        mVoting = Utils.getString(cursor, COLUMN_VOTING);
        mVotingStatus = Utils.getString(cursor, COLUMN_VOTINGSTATUS);
        mQa = Utils.getString(cursor, COLUMN_QA);
        mQaStatus = Utils.getString(cursor, COLUMN_QASTATUS);
        mModeratore = Utils.getString(cursor, COLUMN_MODERATORE);
    }
}
