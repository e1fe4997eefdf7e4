/*
 * Gson target for the SYMPO array of Symposium objects, exposed as the parsed list or as an array
 * built by Utils.toArray.
 */
package com.evvaria.domain.response;

import com.google.gson.annotations.SerializedName;
import com.evvaria.domain.Symposium;
import com.evvaria.utils.Utils;

import java.util.List;

public class ResponseSympoList {
    @SerializedName("SYMPO")
    private List<Symposium> mSympoList;

    public List<Symposium> getSympoList() {
        return mSympoList;
    }

    public Symposium[] getSympoArray() {
        return Utils.toArray(mSympoList, Symposium.class);
    }
}
