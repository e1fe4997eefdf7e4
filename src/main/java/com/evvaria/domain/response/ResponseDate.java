/*
 * Gson target mapping the DATE_SYMPO array to Date objects; null when that key is absent.
 */
package com.evvaria.domain.response;

import com.google.gson.annotations.SerializedName;
import com.evvaria.domain.Date;

import java.util.List;

public class ResponseDate {
    @SerializedName("DATE_SYMPO")
    private List<Date> mDates;

    public List<Date> getDates() {
        return mDates;
    }
}
