/*
 * Represents one refund record whose date, amount, status and bank card fields are filled from
 * Gson keys. Every getter returns stored text except getMoney, which formats the amount through
 * Utils.toCurrency.
 */
package com.evvolin.kiosoft2.models;

import com.google.gson.annotations.SerializedName;
import com.evvolin.kiosoft2.utils.Utils;

public class RefundHistory {
    @SerializedName("created_time")
    private final String historyDate;

    @SerializedName("amount")
    private final String historyMoney;

    @SerializedName("status")
    private final String historyStatus;

    @SerializedName("bank_card")
    private final String historyBankCard;

    public RefundHistory() {
        this.historyDate = null;
        this.historyMoney = null;
        this.historyStatus = null;
        this.historyBankCard = null;
    }

    public RefundHistory(String historyDate, String historyMoney, String historyStatus, String historyBankCard) {
        this.historyDate = historyDate;
        this.historyMoney = historyMoney;
        this.historyStatus = historyStatus;
        this.historyBankCard = historyBankCard;
    }

    public String getDate() {
        return historyDate;
    }

    public String getMoney() {
        // Formatting runs on every call, and the stored amount stays raw.
        return Utils.toCurrency(historyMoney);
    }

    public String getStatus() {
        return historyStatus;
    }

    public String getBankCard() {
        return historyBankCard;
    }
}
