package com.evvolin.kiosoft2.responseModels;

import com.evvolin.kiosoft2.models.TransactionHistory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("transactions")
    private List<TransactionHistory> transactionHistories;

    public String getStatus() {
        return status;
    }

    public List<TransactionHistory> getTransactionHistories() {
        return transactionHistories;
    }
}
