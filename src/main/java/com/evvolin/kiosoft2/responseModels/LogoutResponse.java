package com.evvolin.kiosoft2.responseModels;

/** The body is not read: BaseActivity signs out on any answer. */
public class LogoutResponse {
}
