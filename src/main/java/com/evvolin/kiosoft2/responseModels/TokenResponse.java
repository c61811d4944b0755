package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    // hex value token: bytes 6..9 hold the balance in cents, little-endian
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
