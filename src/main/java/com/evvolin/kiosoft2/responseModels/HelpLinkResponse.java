package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class HelpLinkResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("url")
    private String url;

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
