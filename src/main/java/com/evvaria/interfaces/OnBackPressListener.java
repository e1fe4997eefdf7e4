/*
 * Single back-press callback that answers each press with a boolean.
 */
package com.evvaria.interfaces;

public interface OnBackPressListener {

    boolean onBackPressed();

}
