package com.evvolin.kiosoft2.responseModels;

import com.evvolin.kiosoft2.models.RefundHistory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RefundResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("refunds")
    private List<RefundHistory> refundHistories;

    public String getStatus() {
        return status;
    }

    public List<RefundHistory> getRefundHistories() {
        return refundHistories;
    }
}
