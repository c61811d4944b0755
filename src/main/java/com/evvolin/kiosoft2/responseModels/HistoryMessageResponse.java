package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HistoryMessageResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("msgs")
    private ArrayList<MsgsBean> msgs;

    public int getStatus() {
        return status;
    }

    public ArrayList<MsgsBean> getMsgs() {
        return msgs;
    }

    public static class MsgsBean {
        private String title, updated_time, message_id, body;

        public String getTitle() {
            return title;
        }

        public String getUpdated_time() {
            return updated_time;
        }

        public String getMessage_id() {
            return message_id;
        }

        public String getBody() {
            return body;
        }
    }
}
