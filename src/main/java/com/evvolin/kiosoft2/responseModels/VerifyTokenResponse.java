package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class VerifyTokenResponse {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
