/*
 * Holds server addresses from a reply: a washboard URL and port, a value-code URL and port, and a
 * status. Ports are kept as Strings exactly as the JSON sent them, so a caller joining a URL and
 * port must convert or concatenate the text itself, and a missing key yields null. Every field
 * here has a public setter, so values can be replaced after Gson parses them.
 */
package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class WashboardUrlResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("washboard_url")
    private String washboardUrl;

    /**
     * A String, not a number; Integer.parseInt is needed before numeric use and throws on null or
     * non-digit text.
     */
    @SerializedName("washboard_port")
    private String washboardPort;

    @SerializedName("value_code_url")
    private String valueCodeUrl;

    @SerializedName("value_code_port")
    private String valueCodePort;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWashboardUrl() {
        return washboardUrl;
    }

    public void setWashboardUrl(String washboardUrl) {
        this.washboardUrl = washboardUrl;
    }

    public String getWashboardPort() {
        return washboardPort;
    }

    public void setWashboardPort(String washboardPort) {
        this.washboardPort = washboardPort;
    }

    public String getValueCodeUrl() {
        return valueCodeUrl;
    }

    public void setValueCodeUrl(String valueCodeUrl) {
        this.valueCodeUrl = valueCodeUrl;
    }

    public String getValueCodePort() {
        return valueCodePort;
    }

    public void setValueCodePort(String valueCodePort) {
        this.valueCodePort = valueCodePort;
    }
}
