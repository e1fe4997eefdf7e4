/*
 * Receives any number of objects together with an id resource naming their source.
 */
package com.evvaria.interfaces;

import android.support.annotation.IdRes;

public interface IObjectsReceiver {

    void onObjectsReceived(@IdRes int source, Object... objects);

}
