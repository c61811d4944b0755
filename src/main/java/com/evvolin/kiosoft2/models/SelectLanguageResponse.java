package com.evvolin.kiosoft2.models;

public class SelectLanguageResponse {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
