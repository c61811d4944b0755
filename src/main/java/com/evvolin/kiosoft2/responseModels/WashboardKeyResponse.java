/*
 * Wraps a reply holding a status string and a washboard API key, both filled by Gson; setStatus
 * lets a caller overwrite the parsed status, while the key has only a getter.
 */
package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class WashboardKeyResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("washboard_api_key")
    private String washboardApiKey;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWashboardApiKey() {
        return washboardApiKey;
    }
}
