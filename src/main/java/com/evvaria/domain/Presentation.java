/*
 * Describes one talk inside a symposium, with its room, times, speaker and whether the user put it
 * in their agenda, and stores it in the presentation table with one row per presentationId. Data
 * comes in from JSON through the Gson SerializedName keys and goes out through toContentValues or
 * toContentValuesForUpdate. saveToDatabase writes it via DomainHelper.insert, and obtainFromCursor
 * reads it back. The four time fields pass through Utils.concatTime on the way in but are read
 * back unchanged, so after a database round trip they hold the stored form. addToMyAgenda changes
 * only the agenda flag of an existing row and needs no instance.
 */
package com.evvaria.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.gson.annotations.SerializedName;
import com.evvaria.interfaces.DatabaseEntity;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppContext;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

@SuppressWarnings("unused")
public class Presentation implements DatabaseEntity {

    @SerializedName("symposiumID")
    private int mSymposiumId;

    @SerializedName("symName")
    private String mSymName;

    @SerializedName("symposiumDate")
    private String mDate;

    @SerializedName("symposiumStartTime")
    private String mStartTime;

    @SerializedName("symposiumEndTime")
    private String mEndTime;

    @SerializedName("roomName")
    private String mRoomName;

    @SerializedName("presentationId")
    private int mPresentationId;

    @SerializedName("presTitle")
    private String mPresTitle;

    @SerializedName("presStartTime")
    private String mPresStartTime;

    @SerializedName("presEndTime")
    private String mPresEndTime;

    @SerializedName("speakerName")
    private String mSpeakerName;

    @SerializedName("speakerSurname")
    private String mSpeakerSurname;

    /**
     * Has no JSON key; it lives in the myAgenda column, which defaults to 0, and is changed in the
     * table by addToMyAgenda.
     */
    private boolean mInMyAgenda;

    public static final String TABLE_NAME = "presentation";

    public static final String COLUMN_SYMPOSIUMID = "symposiumID";

    public static final String COLUMN_SYMNAME = "symName";

    public static final String COLUMN_SYMPOSIUMDATE = "symposiumDate";

    public static final String COLUMN_SYMPOSIUMSTARTTIME = "symposiumStartTime";

    public static final String COLUMN_SYMPOSIUMENDTIME = "symposiumEndTime";

    public static final String COLUMN_ROOMNAME = "roomName";

    public static final String COLUMN_PRESENTATIONID = "presentationId";

    public static final String COLUMN_PRESTITLE = "presTitle";

    public static final String COLUMN_PRESSTARTTIME = "presStartTime";

    public static final String COLUMN_PRESENDTIME = "presEndTime";

    public static final String COLUMN_SPEAKERNAME = "speakerName";

    public static final String COLUMN_SPEAKERSURNAME = "speakerSurname";

    public static final String COLUMN_MY_AGENDA = "myAgenda";

    /**
     * The key is presentationId, not symposiumId, so several rows may carry the same symposium id,
     * one per talk, while a second row with an existing presentationId clashes with the key.
     */
    public static final String TABLE_CREATOR =
            " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_PRESENTATIONID + " INTEGER PRIMARY KEY, " +
                    COLUMN_SYMPOSIUMID + " INTEGER, " +
                    COLUMN_SYMNAME + " TEXT, " +
                    COLUMN_SYMPOSIUMDATE + " TEXT, " +
                    COLUMN_SYMPOSIUMSTARTTIME + " TEXT, " +
                    COLUMN_SYMPOSIUMENDTIME + " TEXT, " +
                    COLUMN_ROOMNAME + " TEXT, " +
                    COLUMN_PRESTITLE + " TEXT, " +
                    COLUMN_PRESSTARTTIME + " TEXT, " +
                    COLUMN_PRESENDTIME + " TEXT, " +
                    COLUMN_SPEAKERNAME + " TEXT, " +
                    COLUMN_SPEAKERSURNAME + " TEXT, " +
                    COLUMN_MY_AGENDA + " INTEGER DEFAULT 0" + ") ";

    @Override
    public boolean saveToDatabase() {
        // Returns true unconditionally; the result of DomainHelper.insert is not looked at.
        DomainHelper.insert(Provider.CONTENT_PRESENTATION, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_PRESENTATIONID, mPresentationId);
        cv.put(COLUMN_SYMPOSIUMID, mSymposiumId);
        cv.put(COLUMN_SYMNAME, mSymName);
        cv.put(COLUMN_SYMPOSIUMDATE, mDate);
        // Times are stored in the form Utils.concatTime returns, and obtainFromCursor reads that
        // stored form back as is, so code that compares or sorts these columns sees the converted
        // value, not the JSON one.
        cv.put(COLUMN_SYMPOSIUMSTARTTIME, Utils.concatTime(mStartTime));
        cv.put(COLUMN_SYMPOSIUMENDTIME, Utils.concatTime(mEndTime));
        cv.put(COLUMN_ROOMNAME, mRoomName);
        cv.put(COLUMN_PRESTITLE, mPresTitle);
        cv.put(COLUMN_PRESSTARTTIME, Utils.concatTime(mPresStartTime));
        cv.put(COLUMN_PRESENDTIME, Utils.concatTime(mPresEndTime));
        cv.put(COLUMN_SPEAKERNAME, mSpeakerName);
        cv.put(COLUMN_SPEAKERSURNAME, mSpeakerSurname);
        // Written as 1 or 0, since SQLite has no boolean type.
        cv.put(COLUMN_MY_AGENDA, mInMyAgenda ? 1 : 0);

        return cv;
    }

    @NonNull
    public ContentValues toContentValuesForUpdate() {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_PRESENTATIONID, mPresentationId);
        cv.put(COLUMN_SYMPOSIUMID, mSymposiumId);
        cv.put(COLUMN_SYMNAME, mSymName);
        cv.put(COLUMN_SYMPOSIUMDATE, mDate);
        cv.put(COLUMN_SYMPOSIUMSTARTTIME, Utils.concatTime(mStartTime));
        cv.put(COLUMN_SYMPOSIUMENDTIME, Utils.concatTime(mEndTime));
        cv.put(COLUMN_ROOMNAME, mRoomName);
        cv.put(COLUMN_PRESTITLE, mPresTitle);
        cv.put(COLUMN_PRESSTARTTIME, Utils.concatTime(mPresStartTime));
        cv.put(COLUMN_PRESENDTIME, Utils.concatTime(mPresEndTime));
        cv.put(COLUMN_SPEAKERNAME, mSpeakerName);
        cv.put(COLUMN_SPEAKERSURNAME, mSpeakerSurname);

        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // Reads each column by name. The time columns come back in the stored form produced by
        // concatTime, and the 1 or 0 in myAgenda becomes the agenda flag.
        mPresentationId = Utils.getInteger(cursor, COLUMN_PRESENTATIONID);
        mSymposiumId = Utils.getInteger(cursor, COLUMN_SYMPOSIUMID);
        mSymName = Utils.getString(cursor, COLUMN_SYMNAME);
        mDate = Utils.getString(cursor, COLUMN_SYMPOSIUMDATE);
        mStartTime = Utils.getString(cursor, COLUMN_SYMPOSIUMSTARTTIME);
        mEndTime = Utils.getString(cursor, COLUMN_SYMPOSIUMENDTIME);
        mRoomName = Utils.getString(cursor, COLUMN_ROOMNAME);
        mPresTitle = Utils.getString(cursor, COLUMN_PRESTITLE);
        mPresStartTime = Utils.getString(cursor, COLUMN_PRESSTARTTIME);
        mPresEndTime = Utils.getString(cursor, COLUMN_PRESENDTIME);
        mSpeakerName = Utils.getString(cursor, COLUMN_SPEAKERNAME);
        mSpeakerSurname = Utils.getString(cursor, COLUMN_SPEAKERSURNAME);
        mInMyAgenda = Utils.getBoolean(cursor, COLUMN_MY_AGENDA);
    }

    public int getSymposiumId() {
        return mSymposiumId;
    }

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

    public String getRoomName() {
        return mRoomName;
    }

    public void setRoomName(String roomName) {
        mRoomName = roomName;
    }

    public int getPresentationId() {
        return mPresentationId;
    }

    public void setPresentationId(int presentationId) {
        mPresentationId = presentationId;
    }

    public String getPresTitle() {
        return mPresTitle;
    }

    public void setPresTitle(String presTitle) {
        mPresTitle = presTitle;
    }

    public String getPresStartTime() {
        return mPresStartTime;
    }

    public void setPresStartTime(String presStartTime) {
        mPresStartTime = presStartTime;
    }

    public String getPresEndTime() {
        return mPresEndTime;
    }

    public void setPresEndTime(String presEndTime) {
        mPresEndTime = presEndTime;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public void setSpeakerName(String speakerName) {
        mSpeakerName = speakerName;
    }

    public String getSpeakerSurname() {
        return mSpeakerSurname;
    }

    public void setSpeakerSurname(String speakerSurname) {
        mSpeakerSurname = speakerSurname;
    }

    public boolean isInMyAgenda() {
        return mInMyAgenda;
    }

    public void setInMyAgenda(boolean inMyAgenda) {
        mInMyAgenda = inMyAgenda;
    }

    //Utils

    @WorkerThread
    public static void addToMyAgenda(int id, boolean checked) {
        // Updates only the myAgenda column of the row whose presentationId equals id, passing id
        // as a bound argument rather than splicing it into the SQL. checked true stores 1 and
        // false stores 0. If no row has that id, nothing changes. The call goes through the
        // content resolver and is marked WorkerThread, so call it off the main thread.
        ContentValues cv = new ContentValues();
        cv.put(Presentation.COLUMN_MY_AGENDA, checked ? 1 : 0);
        AppContext.getContentResolver().update(Provider.CONTENT_PRESENTATION, cv,
              Presentation.COLUMN_PRESENTATIONID + " = ?", new String[] { String.valueOf(id) });
    }

    public String prepareTitleForNotification() {
        // Builds a one-line label from the date, the presentation start time and the title; with
        // date D, start T and title X the result is "D T, X". A null field appears as the text
        // null, as Java string concatenation does.
        return mDate + " " + mPresStartTime + ", " + mPresTitle;
    }
}
