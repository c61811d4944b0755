package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryRecord {
    @SerializedName("status")
    private int status;

    @SerializedName("data")
    private List<SubBean> data;

    public int getStatus() {
        return status;
    }

    public List<SubBean> getData() {
        return data;
    }

    public static class SubBean {
        private String transaction_amount, transaction_time, sub_user;

        public String getTransaction_amount() {
            return transaction_amount;
        }

        public String getTransaction_time() {
            return transaction_time;
        }

        public String getSub_user() {
            return sub_user;
        }
    }
}
