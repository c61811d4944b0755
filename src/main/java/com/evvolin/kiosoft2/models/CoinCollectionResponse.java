package com.evvolin.kiosoft2.models;

/** The body is not read: callers only look at the HTTP code. */
public class CoinCollectionResponse {
}
