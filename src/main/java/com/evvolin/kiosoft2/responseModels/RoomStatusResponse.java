/*
 * Carries a room status reply: a status string plus separate lists of Dryer and Washer models,
 * which Gson fills from the dryers and washers JSON arrays.
 */
package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;
import com.evvolin.kiosoft2.models.Dryer;
import com.evvolin.kiosoft2.models.Washer;

import java.util.List;

public class RoomStatusResponse {

    @SerializedName("status")
    private String status;

    /**
     * Null if the reply omits the dryers key; Gson builds each element as a Dryer.
     */
    @SerializedName("dryers")
    private List<Dryer> dryers;

    @SerializedName("washers")
    private List<Washer> washers;

    public String getStatus() {
        return status;
    }

    public List<Dryer> getDryers() {
        return dryers;
    }

    public List<Washer> getWashers() {
        return washers;
    }
}
