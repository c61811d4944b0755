package com.evvolin.kiosoft2.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

/**
 * Facebook's LoginButton, declared in activity_signin
 */
public class MyLoginButton extends LoginButton {

    public MyLoginButton(Context context) {
        super(context);
    }

    public MyLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
