package com.evvolin.kiosoft2.responseModels;

/** The body is not read: callers read the HTTP code and the error body's "message" / "sms_status". */
public class SMSModel {
}
