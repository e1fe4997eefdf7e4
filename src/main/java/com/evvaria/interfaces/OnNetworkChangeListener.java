/*
 * Callback told whether the network is connected each time connectivity changes.
 */
package com.evvaria.interfaces;

public interface OnNetworkChangeListener {

    void onNetworkChange(boolean connected);

}
