package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class VendorIdResponse {
    @SerializedName("vendor_id")
    private String vendorId;

    public String getVendorId() {
        return vendorId;
    }
}
