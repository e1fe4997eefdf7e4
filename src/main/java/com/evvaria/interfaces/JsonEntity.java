/*
 * Serializable entity that converts itself to a possibly null Gson JsonElement and reads itself
 * back from a non-null one.
 */
package com.evvaria.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;

import java.io.Serializable;

public interface JsonEntity extends Serializable {

    @Nullable
    JsonElement toJson();

    void obtainFromJson(@NonNull JsonElement element);

}
