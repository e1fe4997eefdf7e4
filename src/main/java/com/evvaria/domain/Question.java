/*
 * Stores one question row in the questions table, keyed by the pair of iddomanda and idsimposio.
 * Unlike the other entities it has no Gson SerializedName keys, so its fields are filled by the
 * setters or by obtainFromCursor. saveToDatabase hands the object with the question content URI to
 * DomainHelper.insert.
 */
package com.evvaria.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.evvaria.interfaces.DatabaseEntity;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

@SuppressWarnings("unused")
public class Question implements DatabaseEntity {

    private int mIdSimposio;

    private int mIdDomanda;

    private String mLblDomanda;

    private String mDomanda;

    private String mStato;

    public static final String TABLE_NAME = "questions";

    public static final String COLUMN_IDSIMPOSIO = "idsimposio";

    public static final String COLUMN_IDDOMANDA = "iddomanda";

    public static final String COLUMN_LBLDOMANDA = "lbldomanda";

    public static final String COLUMN_DOMANDA = "domanda";

    public static final String COLUMN_STATO = "stato";

    /**
     * The composite primary key lets the same iddomanda occur under different idsimposio values,
     * but not twice for one idsimposio; no other column is unique.
     */
    public static final String TABLE_CREATOR =
            " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_IDSIMPOSIO + " INTEGER, " +
                    COLUMN_IDDOMANDA + " INTEGER, " +
                    COLUMN_LBLDOMANDA + " TEXT, " +
                    COLUMN_DOMANDA + " TEXT, " +
                    COLUMN_STATO + " TEXT, " +
                    " PRIMARY KEY (" + COLUMN_IDDOMANDA + ", " + COLUMN_IDSIMPOSIO + " )" + ") ";

    @Override
    public boolean saveToDatabase() {
        // Returns true whatever the insert does, so the result says nothing about success.
        DomainHelper.insert(Provider.CONTENT_QUESTION, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        // Both key columns are written for every row because together they form the primary key;
        // with unset fields both ints are 0, so two such questions would share the key (0, 0).
        cv.put(COLUMN_IDDOMANDA, mIdDomanda);
        cv.put(COLUMN_IDSIMPOSIO, mIdSimposio);
        cv.put(COLUMN_LBLDOMANDA, mLblDomanda);
        cv.put(COLUMN_DOMANDA, mDomanda);
        cv.put(COLUMN_STATO, mStato);

        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // Columns are read by name, so the read order need not match the table layout.
        mIdDomanda = Utils.getInteger(cursor, COLUMN_IDDOMANDA);
        mIdSimposio = Utils.getInteger(cursor, COLUMN_IDSIMPOSIO);
        mLblDomanda = Utils.getString(cursor, COLUMN_LBLDOMANDA);
        mDomanda = Utils.getString(cursor, COLUMN_DOMANDA);
        mStato = Utils.getString(cursor, COLUMN_STATO);
    }

    public int getIdSimposio() {
        return mIdSimposio;
    }

    public void setIdSimposio(int idSimposio) {
        mIdSimposio = idSimposio;
    }

    public int getIdDomanda() {
        return mIdDomanda;
    }

    public void setIdDomanda(int idDomanda) {
        mIdDomanda = idDomanda;
    }

    public String getLblDomanda() {
        return mLblDomanda;
    }

    public void setLblDomanda(String lblDomanda) {
        mLblDomanda = lblDomanda;
    }

    public String getDomanda() {
        return mDomanda;
    }

    public void setDomanda(String domanda) {
        mDomanda = domanda;
    }

    public String getStato() {
        return mStato;
    }

    public void setStato(String stato) {
        mStato = stato;
    }
}
