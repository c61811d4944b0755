package com.evvolin.kiosoft2.models;

public class country_info_model {
    private String name, code, short_code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getShort_code() {
        return short_code;
    }
}
