/*
 * Single cleanup callback, onCleanUp, whose implementations may throw any Exception to the caller.
 */
package com.evvaria.interfaces;

public interface Cleaning {

    void onCleanUp() throws Exception;

}
