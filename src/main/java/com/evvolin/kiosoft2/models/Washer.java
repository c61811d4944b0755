/*
 * Holds one washer's label and status, which Gson maps from LabelID and LMCStatus; it has the same
 * shape as Dryer under different names.
 */
package com.evvolin.kiosoft2.models;

import com.google.gson.annotations.SerializedName;

public class Washer {
    @SerializedName("LabelID")
    String washerName;
    @SerializedName("LMCStatus")
    String washerStatus;

    /**
     * Both fields start null, and with no setters only code in this package or Gson can change
     * them.
     */
    public Washer() {
        this.washerName = null;
        this.washerStatus = null;
    }

    public Washer(String washerName, String washerStatus) {
        this.washerStatus = washerStatus;
        this.washerName = washerName;
    }

    public String getWasherName() {
        return washerName;
    }

    public String getWasherStatus() {
        return washerStatus;
    }
}
