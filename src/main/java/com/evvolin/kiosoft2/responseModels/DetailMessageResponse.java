package com.evvolin.kiosoft2.responseModels;

/** The body is not read yet (WbApiModule.getDetailMessage has no caller). */
public class DetailMessageResponse {
}
