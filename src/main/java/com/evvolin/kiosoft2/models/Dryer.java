/*
 * Carries one dryer's label and status, which Gson maps from LabelID and LMCStatus onto
 * package-private fields that have getters only.
 */
package com.evvolin.kiosoft2.models;

import com.google.gson.annotations.SerializedName;

public class Dryer {
    @SerializedName("LabelID")
    String dryerName;
    @SerializedName("LMCStatus")
    String dryerStatus;

    /**
     * Sets both fields to null, so the getters return null until Gson or a caller fills them.
     */
    public Dryer() {
        this.dryerName = null;
        this.dryerStatus = null;
    }

    public Dryer(String dryerName, String dryerStatus) {
        this.dryerName = dryerName;
        this.dryerStatus = dryerStatus;
    }

    public String getDryerName() {
        return dryerName;
    }

    public String getDryerStatus() {
        return dryerStatus;
    }
}
