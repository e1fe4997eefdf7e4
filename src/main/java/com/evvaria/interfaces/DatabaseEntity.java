/*
 * Extends ICursorEntity with saveToDatabase, which returns a boolean result.
 */
package com.evvaria.interfaces;

public interface DatabaseEntity extends ICursorEntity {

    boolean saveToDatabase();

}
