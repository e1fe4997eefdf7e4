/*
 * Represents a document record that travels from JSON through Gson into the documents table and
 * back out by Cursor. Each @SerializedName equals its column name, so one spelling, documet_id
 * included, links the JSON key, the field and the SQL column. saveToDatabase inserts through
 * DomainHelper with the document content URI and returns true without checking the outcome.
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

import org.apache.commons.io.FilenameUtils;

@SuppressWarnings("WeakerAccess")
public class Document implements DatabaseEntity {
    public static final String TABLE_NAME = "documents";
    /**
     * document_visible defaults to 1 only for inserts that leave it out. toContentValues always
     * writes mVisible, so an object built without JSON or setVisible stores 0, the int default.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS documents (documet_id INTEGER PRIMARY KEY, document_path_name TEXT, document_description TEXT, document_type TEXT, document_date TEXT, document_date_upload TEXT, document_visible INTEGER DEFAULT 1 )";
    public static final String COLUMN_DOCUMET_ID = "documet_id";
    public static final String COLUMN_DOCUMENT_PATH_NAME = "document_path_name";
    public static final String COLUMN_DOCUMENT_DESCRIPTION = "document_description";
    public static final String COLUMN_DOCUMENT_TYPE = "document_type";
    public static final String COLUMN_DOCUMENT_DATE = "document_date";
    public static final String COLUMN_DOCUMENT_DATE_UPLOAD = "document_date_upload";
    public static final String COLUMN_DOCUMENT_VISIBLE = "document_visible";
    /**
     * The id is the table's INTEGER PRIMARY KEY, so in SQLite it aliases the rowid, and two
     * documents with the same id collide on insert.
     */
    @SerializedName("documet_id")
    private int mId;
    @SerializedName("document_path_name")
    private String mUrl;
    @SerializedName("document_description")
    private String mDescription;
    @SerializedName("document_type")
    private String mType;
    /**
     * Dates stay as the strings received and are stored as TEXT; nothing here parses them.
     */
    @SerializedName("document_date")
    private String mDate;
    @SerializedName("document_date_upload")
    private String mDateUpload;
    @SerializedName("document_visible")
    private int mVisible;

    public Document() {
    }

    @Override
    public boolean saveToDatabase() {
        DomainHelper.insert(Provider.CONTENT_DOCUMENT, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_DOCUMET_ID, mId);
        cv.put(COLUMN_DOCUMENT_PATH_NAME, mUrl);
        cv.put(COLUMN_DOCUMENT_DESCRIPTION, mDescription);
        cv.put(COLUMN_DOCUMENT_TYPE, mType);
        cv.put(COLUMN_DOCUMENT_DATE, mDate);
        cv.put(COLUMN_DOCUMENT_DATE_UPLOAD, mDateUpload);
        cv.put(COLUMN_DOCUMENT_VISIBLE, mVisible);

        return cv;
    }

    /**
     * Returns only the last path segment of mUrl through commons-io, splitting on either kind of
     * slash: "docs/2/report.pdf" gives "report.pdf", and a null mUrl gives null.
     */
    public String prepareFileName() {
        return FilenameUtils.getName(mUrl);
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // Fills every field, visibility included, so a Document read back matches what
        // toContentValues wrote for the same columns.
        mId = Utils.getInteger(cursor, COLUMN_DOCUMET_ID);
        mUrl = Utils.getString(cursor, COLUMN_DOCUMENT_PATH_NAME);
        mDescription = Utils.getString(cursor, COLUMN_DOCUMENT_DESCRIPTION);
        mType = Utils.getString(cursor, COLUMN_DOCUMENT_TYPE);
        mDate = Utils.getString(cursor, COLUMN_DOCUMENT_DATE);
        mDateUpload = Utils.getString(cursor, COLUMN_DOCUMENT_DATE_UPLOAD);
        mVisible = Utils.getInteger(cursor, COLUMN_DOCUMENT_VISIBLE);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getDateUpload() {
        return mDateUpload;
    }

    public void setDateUpload(String dateUpload) {
        mDateUpload = dateUpload;
    }

    public int getVisible() {
        return mVisible;
    }

    public void setVisible(int visible) {
        mVisible = visible;
    }

}
