package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One announcement in full (AnnouncementsActivity). */
public class DetailMessageResponse {
    @SerializedName("msgs")
    private List<HistoryMessageResponse.MsgsBean> msgs;

    public List<HistoryMessageResponse.MsgsBean> getMsgs() {
        return msgs;
    }
}
