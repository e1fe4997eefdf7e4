/*
 * Holds one message record that arrives as JSON through the Gson SerializedName keys on its fields
 * and is kept in the messages table of a local SQLite database. toContentValues turns the fields
 * into a column-to-value map. saveToDatabase passes this object with the message content URI to
 * DomainHelper.insert. obtainFromCursor fills the fields back from a cursor row by column name.
 * Each JSON key is the same string as its column name, so one record uses one set of names from
 * network to table.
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

@SuppressWarnings("unused")
public class Message implements DatabaseEntity {

    @SerializedName("messageID")
    private int mMessageId;

    @SerializedName("messagedate")
    private String mMessageDate;

    @SerializedName("id_user_app")
    private int mIdUserApp;

    @SerializedName("app_group")
    private int mAppGroup;

    @SerializedName("message_title_it")
    private String mMessageTitleIt;

    @SerializedName("message_title_en")
    private String mMessageTitleEn;

    @SerializedName("message_it")
    private String mMessageIt;

    @SerializedName("message_en")
    private String mMessageEn;

    /**
     * Has no SerializedName annotation, unlike the other fields; in the table it is the readed
     * column, which defaults to 0 when a row is inserted without it.
     */
    private boolean mReaded;

    public static final String TABLE_NAME = "messages";

    public static final String COLUMN_MESSAGEID = "messageID";

    public static final String COLUMN_MESSAGEDATE = "messagedate";

    public static final String COLUMN_ID_USER_APP = "id_user_app";

    public static final String COLUMN_APP_GROUP = "app_group";

    public static final String COLUMN_MESSAGE_TITLE_IT = "message_title_it";

    public static final String COLUMN_MESSAGE_TITLE_EN = "message_title_en";

    public static final String COLUMN_MESSAGE_IT = "message_it";

    public static final String COLUMN_MESSAGE_EN = "message_en";

    public static final String COLUMN_READED = "readed";

    /**
     * messageID is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id, so each
     * message id can occupy only one row; IF NOT EXISTS lets the statement run again against an
     * existing database without error.
     */
    public static final String TABLE_CREATOR =
            " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_MESSAGEID + " INTEGER PRIMARY KEY, " +
                    COLUMN_MESSAGEDATE + " TEXT, " +
                    COLUMN_ID_USER_APP + " INTEGER, " +
                    COLUMN_APP_GROUP + " INTEGER, " +
                    COLUMN_MESSAGE_TITLE_IT + " TEXT, " +
                    COLUMN_MESSAGE_TITLE_EN + " TEXT, " +
                    COLUMN_MESSAGE_IT + " TEXT, " +
                    COLUMN_MESSAGE_EN + " TEXT, " +
                    COLUMN_READED + " INTEGER DEFAULT 0" +
                    ")";

    @Override
    public boolean saveToDatabase() {
        // The returned value is true whatever DomainHelper.insert does, so callers cannot learn
        // from it whether the row was written.
        DomainHelper.insert(Provider.CONTENT_MESSAGE, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_MESSAGEID, mMessageId);
        cv.put(COLUMN_MESSAGEDATE, mMessageDate);
        cv.put(COLUMN_ID_USER_APP, mIdUserApp);
        cv.put(COLUMN_APP_GROUP, mAppGroup);
        cv.put(COLUMN_MESSAGE_TITLE_IT, mMessageTitleIt);
        cv.put(COLUMN_MESSAGE_TITLE_EN, mMessageTitleEn);
        cv.put(COLUMN_MESSAGE_IT, mMessageIt);
        cv.put(COLUMN_MESSAGE_EN, mMessageEn);
        // SQLite has no boolean type, so the flag is written as an integer: true becomes 1 and
        // false becomes 0.
        cv.put(COLUMN_READED, mReaded ? 1 : 0);

        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // Each value is looked up by column name rather than by position, so the order of these
        // reads does not need to match the column order of TABLE_CREATOR or of the query's
        // projection.
        mMessageId = Utils.getInteger(cursor, COLUMN_MESSAGEID);
        mMessageDate = Utils.getString(cursor, COLUMN_MESSAGEDATE);
        mIdUserApp = Utils.getInteger(cursor, COLUMN_ID_USER_APP);
        mAppGroup = Utils.getInteger(cursor, COLUMN_APP_GROUP);
        mMessageTitleEn = Utils.getString(cursor, COLUMN_MESSAGE_TITLE_EN);
        mMessageTitleIt = Utils.getString(cursor, COLUMN_MESSAGE_TITLE_IT);
        mMessageIt = Utils.getString(cursor, COLUMN_MESSAGE_IT);
        mMessageEn = Utils.getString(cursor, COLUMN_MESSAGE_EN);
        // The readed column holds the 1 or 0 written by toContentValues, and Utils.getBoolean
        // turns it back into the read flag.
        mReaded = Utils.getBoolean(cursor, COLUMN_READED);
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public String getMessageDate() {
        return mMessageDate;
    }

    public void setMessageDate(String messageDate) {
        mMessageDate = messageDate;
    }

    public int getIdUserApp() {
        return mIdUserApp;
    }

    public void setIdUserApp(int idUserApp) {
        mIdUserApp = idUserApp;
    }

    public int getAppGroup() {
        return mAppGroup;
    }

    public void setAppGroup(int appGroup) {
        mAppGroup = appGroup;
    }

    public String getMessageTitleIt() {
        return mMessageTitleIt;
    }

    public void setMessageTitleIt(String messageTitleIt) {
        mMessageTitleIt = messageTitleIt;
    }

    public String getMessageTitleEn() {
        return mMessageTitleEn;
    }

    public void setMessageTitleEn(String messageTitleEn) {
        mMessageTitleEn = messageTitleEn;
    }

    public String getMessageIt() {
        return mMessageIt;
    }

    public void setMessageIt(String messageIt) {
        mMessageIt = messageIt;
    }

    public String getMessageEn() {
        return mMessageEn;
    }

    public void setMessageEn(String messageEn) {
        mMessageEn = messageEn;
    }

    public boolean isReaded() {
        return mReaded;
    }

    public void setReaded(boolean readed) {
        mReaded = readed;
    }
}
