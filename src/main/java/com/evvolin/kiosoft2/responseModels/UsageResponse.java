/*
 * Gson turns each element of the usages array into a UsageHistory; the list stays null when the
 * reply lacks that key.
 */
package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;
import com.evvolin.kiosoft2.models.UsageHistory;

import java.util.List;

public class UsageResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("usages")
    private List<UsageHistory> usageHistories;

    public String getStatus() {
        return status;
    }

    public List<UsageHistory> getUsageHistories() {
        return usageHistories;
    }
}
