/*
 * Represents one payment transaction whose date, amount and card type come from Gson keys.
 * getMoney formats the amount through Utils.toCurrency, and getCard turns a short card code into a
 * display name.
 */
package com.evvolin.kiosoft2.models;

import com.google.gson.annotations.SerializedName;
import com.evvolin.kiosoft2.utils.Utils;

public class TransactionHistory {
    @SerializedName("datetime")
    private final String historyDate;

    @SerializedName("amount")
    private final String historyMoney;

    @SerializedName("card_type")
    private final String historyCard;

    public TransactionHistory() {
        this.historyDate = null;
        this.historyMoney = null;
        this.historyCard = null;
    }

    public TransactionHistory(String historyDate, String historyMoney, String historyCard) {
        this.historyDate = historyDate;
        this.historyMoney = historyMoney;
        this.historyCard = historyCard;
    }

    public String getDate() {
        return historyDate;
    }

    public String getMoney() {
        return Utils.toCurrency(historyMoney);
    }

    public String getCard() {
        // The translation happens on every read, and the stored code is never changed.
        return getCardType(historyCard);
    }

    private String getCardType(String historyCard) {
        // A switch on a null String throws NullPointerException, so historyCard must be set before
        // getCard is called.
        switch (historyCard) {
            case "V":
            case "VI":
                return "VISA";
            case "M":
            case "MC":
                return "MASTER";
            case "R":
                return "DISCOVER";
            case "X":
                return "AMEX";
            case "J":
                return "JCB";
            case "I":
                return "DINERS";
            case "D":
                return "DEBIT";
            case "A":
                return "ATM";
            case "E":
                return "EBT CARD";
            case "G":
                return "GIFTCARD";
            // Matching is case-sensitive and unknown codes pass through unchanged: "VI" gives
            // "VISA", but "vi" or "Z" comes back as itself.
            default:
                return historyCard;
        }

    }
}
