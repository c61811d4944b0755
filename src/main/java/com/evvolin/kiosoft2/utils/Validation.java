package com.evvolin.kiosoft2.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validation {

    private Validation() {
        throw new RuntimeException("You can not initialize me ~");
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
