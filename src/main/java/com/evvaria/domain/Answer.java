/*
 * Maps one row of the answers table, keyed by the pair idrisposta and idsimposium, to and from
 * Android ContentValues and Cursor. saveToDatabase hands the object to DomainHelper with the
 * answer content URI. obtainFromCursor fills the fields back in from a query row.
 */
package com.evvaria.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.evvaria.interfaces.DatabaseEntity;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

public class Answer implements DatabaseEntity {
    public static final String TABLE_NAME = "answers";
    /**
     * The composite key lets one idrisposta repeat under different idsimposium values: (1, 10) and
     * (1, 11) are separate rows, while a second (1, 10) collides with the first.
     */
    public static final String TABLE_CREATOR = " CREATE TABLE IF NOT EXISTS answers (idrisposta INTEGER, idsimposium INTEGER, label TEXT, risposta TEXT,  PRIMARY KEY (idrisposta, idsimposium )) ";
    public static final String COLUMN_IDRISPOSTA = "idrisposta";
    public static final String COLUMN_LABEL = "label";
    private static final String COLUMN_RISPOSTA = "risposta";
    public static final String COLUMN_SIMPOSIUMID = "idsimposium";

    private int mIdRisposta;
    private String mLabel;
    private int mIdSimposium;
    private String mRisposta;

    public Answer() {
    }

    @Override
    public boolean saveToDatabase() {
        // Returns true whatever the insert does, so callers cannot learn from the result that a
        // row failed or was rejected.
        DomainHelper.insert(Provider.CONTENT_ANSWER, this);
        return true;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        // All four columns are written, including both key parts, and the int fields always carry
        // a value, so every inserted row has its full primary key.
        cv.put(COLUMN_IDRISPOSTA, mIdRisposta);
        cv.put(COLUMN_LABEL, mLabel);
        cv.put(COLUMN_RISPOSTA, mRisposta);
        cv.put(COLUMN_SIMPOSIUMID, mIdSimposium);

        return cv;
    }

    @Override
    public void obtainFromCursor(@NonNull Cursor cursor) {
        // Looks up each column by name through Utils rather than by position.
        mIdRisposta = Utils.getInteger(cursor, COLUMN_IDRISPOSTA);
        mIdSimposium = Utils.getInteger(cursor, COLUMN_SIMPOSIUMID);
        mLabel = Utils.getString(cursor, COLUMN_LABEL);
        mRisposta = Utils.getString(cursor, COLUMN_RISPOSTA);
    }

    public int getIdRisposta() {
        return mIdRisposta;
    }

    public void setIdRisposta(int idRisposta) {
        mIdRisposta = idRisposta;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getRisposta() {
        return mRisposta;
    }

    public void setRisposta(String risposta) {
        mRisposta = risposta;
    }

    public int getIdSimposium() {
        return mIdSimposium;
    }

    public void setIdSimposium(int idSimposium) {
        mIdSimposium = idSimposium;
    }
}
