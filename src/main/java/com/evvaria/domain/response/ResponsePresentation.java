/*
 * Gson target mapping the PRES array to Presentation objects; null if the key is absent.
 */
package com.evvaria.domain.response;

import com.google.gson.annotations.SerializedName;
import com.evvaria.domain.Presentation;

import java.util.List;

public class ResponsePresentation {
    @SerializedName("PRES")
    private List<Presentation> mPresentationList;

    public List<Presentation> getPresentationList() {
        return mPresentationList;
    }
}
