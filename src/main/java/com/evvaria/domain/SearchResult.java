/*
 * Holds one speaker search hit, made up of a speaker, one of their presentations, its room, its
 * date and its times, and keeps it in the search_result table. Rows arrive from JSON through Gson
 * SerializedName keys and are written through saveToDatabase and toContentValues. They are read
 * back by the two static obtainFromDatabase queries: one matches a typed name, and the other lists
 * every row for a given speaker. toString gives the speaker's name and surname.
 */
package com.evvaria.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evvaria.interfaces.DatabaseEntity;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

@SuppressWarnings("unused")
public class SearchResult implements DatabaseEntity {

    @SerializedName("speakerId")
    private int mSpeakerId;

    @SerializedName("speakerName")
    private String mSpeakerName;

    @SerializedName("speakerSurname")
    private String mSpeakerSurname;

    @SerializedName("roomId")
    private int mRoomId;

    @SerializedName("roomDescr")
    private String mRoomDescription;

    @SerializedName("presData")
    private String mPresData;

    @SerializedName("presStartTime")
    private String mPresStartTime;

    @SerializedName("presEndTime")
    private String mPresEndTime;

    @SerializedName("presTitle")
    private String mPresTitle;

    public static final String TABLE_NAME = "search_result";

    /**
     * Filled in by SQLite's AUTOINCREMENT, since toContentValues never puts it; no field holds it
     * and obtainFromCursor does not read it.
     */
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_SPEAKERID = "speakerId";

    public static final String COLUMN_SPEAKERNAME = "speakerName";

    public static final String COLUMN_SPEAKERSURNAME = "speakerSurname";

    public static final String COLUMN_ROOMID = "roomId";

    public static final String COLUMN_ROOMDESCR = "roomDescr";

    public static final String COLUMN_PRESDATA = "presData";

    public static final String COLUMN_PRESSTARTTIME = "presStartTime";

    public static final String COLUMN_PRESENDTIME = "presEndTime";

    public static final String COLUMN_PRESTITLE = "presTitle";

    /**
     * speakerId is not unique here, so one speaker may appear in several rows, which the second
     * obtainFromDatabase collects.
     */
    public static final String TABLE_CREATOR =
            " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_SPEAKERID + " INTEGER, " +
                    COLUMN_SPEAKERNAME + " TEXT, " +
                    COLUMN_SPEAKERSURNAME + " TEXT, " +
                    COLUMN_ROOMID + " INTEGER, " +
                    COLUMN_ROOMDESCR + " TEXT, " +
                    COLUMN_PRESDATA + " TEXT, " +
                    COLUMN_PRESSTARTTIME + " TEXT, " +
                    COLUMN_PRESENDTIME + " TEXT, " +
                    COLUMN_PRESTITLE + " TEXT " + ") ";

    @Override
    public boolean saveToDatabase() {
        // Returns true regardless of how DomainHelper.insert ends.
        DomainHelper.insert(Provider.CONTENT_SEARCH_RESULT, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_SPEAKERID, mSpeakerId);
        cv.put(COLUMN_SPEAKERNAME, mSpeakerName);
        cv.put(COLUMN_SPEAKERSURNAME, mSpeakerSurname);
        cv.put(COLUMN_ROOMID, mRoomId);
        cv.put(COLUMN_ROOMDESCR, mRoomDescription);
        cv.put(COLUMN_PRESDATA, mPresData);
        // Start and end times are stored in the form Utils.concatTime returns, so the ordering by
        // presStartTime in obtainFromDatabase works on that stored form.
        cv.put(COLUMN_PRESSTARTTIME, Utils.concatTime(mPresStartTime));
        cv.put(COLUMN_PRESENDTIME, Utils.concatTime(mPresEndTime));
        cv.put(COLUMN_PRESTITLE, mPresTitle);

        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        mSpeakerId = Utils.getInteger(cursor, COLUMN_SPEAKERID);
        mSpeakerName = Utils.getString(cursor, COLUMN_SPEAKERNAME);
        mSpeakerSurname = Utils.getString(cursor, COLUMN_SPEAKERSURNAME);
        mRoomId = Utils.getInteger(cursor, COLUMN_ROOMID);
        mRoomDescription = Utils.getString(cursor, COLUMN_ROOMDESCR);
        mPresData = Utils.getString(cursor, COLUMN_PRESDATA);
        mPresStartTime = Utils.getString(cursor, COLUMN_PRESSTARTTIME);
        mPresEndTime = Utils.getString(cursor, COLUMN_PRESENDTIME);
        mPresTitle = Utils.getString(cursor, COLUMN_PRESTITLE);
    }


    public int getSpeakerId() {
        return mSpeakerId;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public String getSpeakerSurname() {
        return mSpeakerSurname;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public String getRoomDescription() {
        return mRoomDescription;
    }

    public String getPresData() {
        return mPresData;
    }

    public String getPresStartTime() {
        return mPresStartTime;
    }

    public String getPresEndTime() {
        return mPresEndTime;
    }

    public String getPresTitle() {
        return mPresTitle;
    }

    @Override
    public String toString() {
        // A null name or surname shows as the text null; with name A and surname B the result is
        // "A B".
        return mSpeakerName + " " + mSpeakerSurname;
    }

    //Utils
    @Nullable
    public static SearchResult[] obtainFromDatabase(@NonNull String name) {
        // case-insensitive match on speaker name or surname, passed as bound arguments
        String pattern = "%" + name.toUpperCase() + "%";
        // Both columns are upper-cased in SQL and the input in Java, so the match ignores case:
        // the input ann becomes %ANN% and matches a surname such as Joanna. An empty input gives
        // %%, which matches every row whose name or surname is not null. The same pattern is bound
        // to both placeholders, and hits are sorted by surname, then by name. The result is
        // annotated Nullable, so callers must allow for null.
        return Utils.fromCursor(SearchResult.class, Provider.CONTENT_SEARCH_RESULT,
              null, "UPPER(" + COLUMN_SPEAKERNAME + ")" +
                    " LIKE ?" +
                    " OR UPPER(" + COLUMN_SPEAKERSURNAME + ")" +
                    " LIKE ?", new String[] { pattern, pattern },
              COLUMN_SPEAKERSURNAME + "," + COLUMN_SPEAKERNAME);
    }

    @Nullable
    public static SearchResult[] obtainFromDatabase(@NonNull SearchResult result) {
        // Only the speaker id of result is used, passed as a bound argument, so every row of that
        // speaker is returned, ordered by date, then start time, then room description.
        return Utils.fromCursor(SearchResult.class, Provider.CONTENT_SEARCH_RESULT,
              null, COLUMN_SPEAKERID + " = ?",
              new String[] { String.valueOf(result.getSpeakerId()) }, COLUMN_PRESDATA +
                    "," + COLUMN_PRESSTARTTIME + "," + COLUMN_ROOMDESCR);
    }

}
