package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class NormalResponse {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
