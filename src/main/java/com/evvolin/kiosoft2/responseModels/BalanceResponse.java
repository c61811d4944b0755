/*
 * Gson maps a balance reply onto these fields by their SerializedName keys, and the getters hand
 * the parsed strings back unchanged, with no setters or conversion.
 */
package com.evvolin.kiosoft2.responseModels;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class BalanceResponse {

    @SerializedName("status")
    String status;

    @SerializedName("message")
    String message;

    /**
     * Marked nullable because Gson leaves it null if credit_balance is missing from the reply, as
     * with bonus_balance below.
     */
    @Nullable
    @SerializedName("credit_balance")
    String creditBalance;

    @Nullable
    @SerializedName("bonus_balance")
    String bonusBalance;

    @SerializedName("account_number")
    String acntNumber;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public String getCreditBalance() {
        return creditBalance;
    }

    public String getAcntNumber() {
        return acntNumber;
    }

    @Nullable
    public String getBonusBalance() {
        return bonusBalance;
    }
}
