/*
 * Serializable entity that converts itself to non-null ContentValues and reads itself back from a
 * non-null Cursor.
 */
package com.evvaria.interfaces;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.io.Serializable;

public interface ICursorEntity extends Serializable {

    @NonNull
    ContentValues toContentValues();

    void obtainFromCursor(@NonNull Cursor cursor);

}
