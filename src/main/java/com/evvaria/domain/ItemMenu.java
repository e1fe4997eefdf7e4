/*
 * Models one menu entry in the menu table, with the two titles title_en and title_it, a link and
 * an action string. saveToDatabase inserts it through DomainHelper with the menu content URI, and
 * obtainFromCursor rebuilds it from a query row.
 */
package com.evvaria.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.evvaria.interfaces.DatabaseEntity;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

public class ItemMenu implements DatabaseEntity {
    public static final String TABLE_NAME = "menu";
    public static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE_EN = "title_en";
    private static final String COLUMN_TITLE_IT = "title_it";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_ACTION = "action";

    /**
     * _id is AUTOINCREMENT, so SQLite assigns it and never reuses a deleted id. Both titles are
     * NOT NULL, so a row with either title null is refused.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS menu (_id INTEGER PRIMARY KEY AUTOINCREMENT, title_en TEXT NOT NULL, title_it TEXT NOT NULL, link TEXT, action TEXT ) ";

    private long mId;
    private String mTitleEn;
    private String mTitleIt;
    private String mLink;
    private String mAction;
    /**
     * mIsActive lives only in memory: it has no column, is never written or read, and starts false
     * on every object, including ones loaded from a cursor.
     */
    private boolean mIsActive = false;

    public ItemMenu() {
    }

    public long getId() {
        return mId;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Returns true whether or not the insert succeeded.
     */
    @Override
    public boolean saveToDatabase() {
        DomainHelper.insert(Provider.CONTENT_MENU, this);
        return true;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public String getTitleIt() {
        return mTitleIt;
    }

    public void setTitleIt(String titleIt) {
        mTitleIt = titleIt;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        // _id is left out, so the database generates it instead of taking mId.
        cv.put(COLUMN_TITLE_EN, mTitleEn);
        cv.put(COLUMN_TITLE_IT, mTitleIt);
        cv.put(COLUMN_LINK, mLink);
        cv.put(COLUMN_ACTION, mAction);

        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // _id is read as an int through Utils and widened into the long field.
        mId = Utils.getInteger(cursor, COLUMN_ID);
        mTitleEn = Utils.getString(cursor, COLUMN_TITLE_EN);
        mTitleIt = Utils.getString(cursor, COLUMN_TITLE_IT);
        mLink = Utils.getString(cursor, COLUMN_LINK);
        mAction = Utils.getString(cursor, COLUMN_ACTION);
    }
}
