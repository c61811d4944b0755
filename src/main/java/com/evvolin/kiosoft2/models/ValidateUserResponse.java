package com.evvolin.kiosoft2.models;

public class ValidateUserResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
