package com.evvaria.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the set* calls: {"status":"ok"} when the server accepted the data.
 */
public class ServerResponse {
    @SerializedName("status")
    private String mStatus;

    public boolean isOk() {
        return "ok".equalsIgnoreCase(mStatus);
    }
}
