package com.evvolin.kiosoft2.models;

public class RegisterWithPhoneRepository {
    private String message;

    public String getMessage() {
        return message;
    }
}
