/*
 * Gson model for one JSON object that holds a symposiumDate string.
 */
package com.evvaria.domain;

import com.google.gson.annotations.SerializedName;

public class Date {
    @SerializedName("symposiumDate")
    private String mDate;

    public String getDate() {
        return mDate;
    }
}
