package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    @SerializedName("message")
    private String msg;

    public String getMsg() {
        return msg;
    }
}
