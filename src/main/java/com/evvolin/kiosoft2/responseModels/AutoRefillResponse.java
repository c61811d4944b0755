/*
 * Gson fills these fields from the auto-refill reply by their JSON keys, and the getters only
 * return what was parsed.
 */
package com.evvolin.kiosoft2.responseModels;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AutoRefillResponse {

    @SerializedName("status")
    String status;

    @SerializedName("message")
    String message;

    /**
     * Gson leaves this null whenever the reply has no account_balance key, so callers must check
     * it.
     */
    @Nullable
    @SerializedName("account_balance")
    String acntBalance;

    @SerializedName("refill_amount")
    @Nullable
    String refillAmount;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public String getAcntBalance() {
        return acntBalance;
    }

    public String getRefillAmount() {
        return refillAmount;
    }
}
