/*
 * Represents one usage record, holding the transaction time and vend price read from Gson keys,
 * with getMoney formatting the price through Utils.toCurrency.
 */
package com.evvolin.kiosoft2.models;

import com.google.gson.annotations.SerializedName;
import com.evvolin.kiosoft2.utils.Utils;

public class UsageHistory {
    @SerializedName("app_trans_datetime")
    private final String historyDate;

    @SerializedName("vend_price")
    private final String historyMoney;

    public UsageHistory() {
        this.historyDate = null;
        this.historyMoney = null;
    }

    /**
     * Takes the money first and the date second, the reverse of the field order.
     */
    public UsageHistory(String historyMoney, String historyDate) {
        this.historyMoney = historyMoney;
        this.historyDate = historyDate;
    }

    public String getDate() {
        return historyDate;
    }

    public String getMoney() {
        return Utils.toCurrency(historyMoney);
    }
}
