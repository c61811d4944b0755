/*
 * Gson fills the private fields from a card-balance reply by reflection, matching the snake_case
 * keys; the getters, named after those keys, are the only read access.
 */
package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

public class CardBalanceResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("card_balance")
    private String card_balance;

    @SerializedName("card_number")
    private String card_number;

    public String getStatus() {
        return status;
    }

    public String getCard_balance() {
        return card_balance;
    }

    public String getCard_number() {
        return card_number;
    }
}
