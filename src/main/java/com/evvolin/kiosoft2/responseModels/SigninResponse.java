/*
 * Gson parses the sign-in reply into these private fields, one per JSON key, and the getters
 * expose them with no setters. Every value, balances included, is kept as a String, so callers
 * convert and null-check each one; any key missing from the reply leaves its field null.
 */
package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class SigninResponse {

    @SerializedName("account_balance")
    private String accountBalance;

    @SerializedName("account_number")
    private String accountNo;

    @SerializedName("card_number")
    private String cardNo;

    @SerializedName("card_balance")
    private String cardBalance;

    /**
     * Only held here as parsed; nothing in this class checks or persists the token.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("zipcode")
    private String zipcode;

    @SerializedName("user_level")
    private String userLevel;

    /**
     * The Java name msg differs from the JSON key message, and the SerializedName annotation is
     * what links them.
     */
    @SerializedName("message")
    private String msg;

    @SerializedName("referring")
    private String referring;

    @SerializedName("referred")
    private String referred;

    @SerializedName("account_referred")
    private String accountReferred;

    @SerializedName("phone")
    private String phone;

    @SerializedName("bonus")
    private String bonus;

    /**
     * The JSON key is all lowercase while the getter is getAutoRefill; renaming the field is
     * harmless, but changing the annotation would break parsing.
     */
    @SerializedName("autorefill")
    private String autorefill;

    public String getAccountBalance() {
        return accountBalance;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getMsg() {
        return msg;
    }

    public String getReferring() {
        return referring;
    }

    public String getReferred() {
        return referred;
    }

    public String getAccountReferred() {
        return accountReferred;
    }

    public String getPhone() {
        return phone;
    }

    public String getBonus() {
        return bonus;
    }

    public String getAutoRefill() {
        return autorefill;
    }
}
