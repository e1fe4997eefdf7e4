package com.evvaria.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user, parsed from the APPUSER array and stored as JSON by AppSettings.
 */
public class User {
    @SerializedName("id_user_app")
    private int mUserId;

    @SerializedName("app_group")
    private int mAppGroup;

    public int getUserId() {
        return mUserId;
    }

    public int getAppGroup() {
        return mAppGroup;
    }
}
