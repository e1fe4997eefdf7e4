/*
 * Holds one voting entry, keyed by symposium and room, in its own SQLite table. The columns reuse
 * the symposium column names but add a room id and a room description. Unlike Symposium it has no
 * Gson keys and is filled through its setters or from a cursor row. toContentValues and
 * obtainFromCursor mirror each other column for column, and saveToDatabase inserts through
 * DomainHelper with the vota content URI.
 */
package com.evvaria.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.evvaria.interfaces.DatabaseEntity;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

public class Vota implements DatabaseEntity {
    public static final String TABLE_NAME = "vota";

    /**
     * Unlike most columns here, this constant is public, so other code can name the symposium id
     * and date columns of this table.
     */
    public static final String COLUMN_SYMPOSIUMID = "symposiumID";
    private static final String COLUMN_SYMNAME = "symName";
    public static final String COLUMN_SYMPOSIUMDATE = "symposiumDate";
    private static final String COLUMN_SYMPOSIUMSTARTTIME = "symposiumStartTime";
    private static final String COLUMN_SYMPOSIUMENDTIME = "symposiumEndTime";
    private static final String COLUMN_ROOMID = "roomid";
    private static final String COLUMN_ROOMDESCR = "roomDescr";
    private static final String COLUMN_VOTING = "voting";
    private static final String COLUMN_VOTINGSTATUS = "votingStatus";
    private static final String COLUMN_QA = "qa";
    private static final String COLUMN_QASTATUS = "qaStatus";
    /**
     * The composite key (symposiumID, roomid) allows one row per symposium and room pair. Entries
     * 5/2 and 5/3 are separate rows, while two entries that are both 5/2 share a key.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        + COLUMN_SYMPOSIUMID + " INTEGER, "
        + COLUMN_SYMNAME + " TEXT, "
        + COLUMN_SYMPOSIUMDATE + " TEXT, "
        + COLUMN_SYMPOSIUMSTARTTIME + " TEXT, "
        + COLUMN_SYMPOSIUMENDTIME + " TEXT, "
        + COLUMN_ROOMID + " INTEGER, "
        + COLUMN_ROOMDESCR + " TEXT, "
        + COLUMN_VOTING + " TEXT, "
        + COLUMN_VOTINGSTATUS + " TEXT, "
        + COLUMN_QA + " TEXT, "
        + COLUMN_QASTATUS + " TEXT, "
        + " PRIMARY KEY (" + COLUMN_SYMPOSIUMID + ", " + COLUMN_ROOMID + " )"
        + ") ";

    /**
     * The ints default to 0, so an entry whose ids were never set is written with symposium 0 and
     * room 0.
     */
    private int mSymposiumId;
    private String mSymName;
    private String mDate;
    private String mStartTime;
    private String mEndTime;
    private int mRoomId;
    private String mRoomDescr;
    private String mVoting;
    private String mVotingStatus;
    private String mQa;
    private String mQaStatus;

    @Override
    public boolean saveToDatabase() {
        // Returns true regardless; the insert's outcome is not passed back.
        DomainHelper.insert(Provider.CONTENT_VOTA, this);
        return true;
    }

    @Override
    @NonNull
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(COLUMN_SYMPOSIUMID, mSymposiumId);
        cv.put(COLUMN_SYMNAME, mSymName);
        cv.put(COLUMN_SYMPOSIUMDATE, mDate);
        // Times are passed through Utils.concatTime on write but are read back unchanged in
        // obtainFromCursor, the same asymmetry as in Symposium.
        cv.put(COLUMN_SYMPOSIUMSTARTTIME, Utils.concatTime(mStartTime));
        cv.put(COLUMN_SYMPOSIUMENDTIME, Utils.concatTime(mEndTime));
        cv.put(COLUMN_ROOMID, mRoomId);
        cv.put(COLUMN_ROOMDESCR, mRoomDescr);
        cv.put(COLUMN_VOTING, mVoting);
        cv.put(COLUMN_VOTINGSTATUS, mVotingStatus);
        cv.put(COLUMN_QA, mQa);
        cv.put(COLUMN_QASTATUS, mQaStatus);
        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull final Cursor cursor) {
        // Columns are looked up by name, so the reading order is free. The two id columns are read
        // with Utils.getInteger to match their INTEGER type.
        mSymposiumId = Utils.getInteger(cursor, COLUMN_SYMPOSIUMID);
        mSymName = Utils.getString(cursor, COLUMN_SYMNAME);
        mDate = Utils.getString(cursor, COLUMN_SYMPOSIUMDATE);
        mStartTime = Utils.getString(cursor, COLUMN_SYMPOSIUMSTARTTIME);
        mEndTime = Utils.getString(cursor, COLUMN_SYMPOSIUMENDTIME);
        mRoomId = Utils.getInteger(cursor, COLUMN_ROOMID);
        mRoomDescr = Utils.getString(cursor, COLUMN_ROOMDESCR);
        mVoting = Utils.getString(cursor, COLUMN_VOTING);
        mVotingStatus = Utils.getString(cursor, COLUMN_VOTINGSTATUS);
        mQa = Utils.getString(cursor, COLUMN_QA);
        mQaStatus = Utils.getString(cursor, COLUMN_QASTATUS);
    }

    public int getSymposiumId() {
        return mSymposiumId;
    }

    /**
     * Together with setRoomId, this sets the composite key row that the entry targets when it is
     * saved.
     */
    public void setSymposiumId(int symposiumId) {
        mSymposiumId = symposiumId;
    }

    public String getSymName() {
        return mSymName;
    }

    public void setSymName(String symName) {
        mSymName = symName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public String getRoomDescr() {
        return mRoomDescr;
    }

    public void setRoomDescr(String roomDescr) {
        mRoomDescr = roomDescr;
    }

    public String getVoting() {
        return mVoting;
    }

    /**
     * Holds the flag string as given. There is no boolean helper here, so callers compare the text
     * themselves.
     */
    public void setVoting(String voting) {
        mVoting = voting;
    }

    public String getVotingStatus() {
        return mVotingStatus;
    }

    public void setVotingStatus(String votingStatus) {
        mVotingStatus = votingStatus;
    }

    public String getQa() {
        return mQa;
    }

    public void setQa(String qa) {
        mQa = qa;
    }

    public String getQaStatus() {
        return mQaStatus;
    }

    public void setQaStatus(String qaStatus) {
        mQaStatus = qaStatus;
    }
}
