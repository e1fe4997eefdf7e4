/*
 * Sets an IObjectsReceiver, passed as a nullable WeakReference instead of directly.
 */
package com.evvaria.interfaces;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public interface ReceiverSetter {

    void setObjectsReceiver(@Nullable WeakReference<IObjectsReceiver> receiver);

}
