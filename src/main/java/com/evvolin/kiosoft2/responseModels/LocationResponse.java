/*
 * Holds one location lookup reply as Gson fills it from JSON: a top-level status, src, portal
 * version and room list, plus a nested location object whose identifiers and ability flags are
 * reached through delegating getters on this outer class. Each field is filled from the JSON key
 * named in its @SerializedName annotation, and a key absent from the reply leaves that field null.
 * Every value, flags and codes included, is kept as a raw String, so callers compare text rather
 * than read numbers or booleans. Rooms arrive as a list of inner Room objects, each carrying both
 * an "id" and a "room_id" value.
 */
package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LocationResponse {


    @SerializedName("status")
    private String status;

    @SerializedName("location")
    private Location location;

    @SerializedName("src")
    private String src;

    /**
     * Null when the reply has no rooms key at all; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("rooms")
    private List<Room> rooms;

    /**
     * Package-private rather than private, but Gson sets it by reflection all the same from the
     * laundry_portal_version key.
     */
    @SerializedName("laundry_portal_version")
    String laundryPortalVersion;

    /**
     * Like every getter here that reads a location field, this forwards to the nested location
     * object; if the reply had no location key, that object is null and the call throws
     * NullPointerException.
     */
    public String getLocationName() {
        return location.getLocationName();
    }

    public String getSiteCode() {
        return location.getSiteCode();
    }

    public String getDeviceType() {
        return location.getDeviceType();
    }

    public String getZipCode() {
        return location.getZipCode();
    }

    public String getSrc() { return src; }

    public List<Room> getRooms() { return rooms; }

    /**
     * Returns the value of the machine_selection_method key, not of a key named method.
     */
    public String getMethod() {
        return location.getSelectionMethod();
    }

    public String getUln() {
        return location.getUln();
    }

    public String getBtCapability() {
        return location.getBtCapability();
    }

    /**
     * Backed by the mobile_compatibility key of the location object.
     */
    public String getMobilCapability() {
        return location.getMobilCapability();
    }

    public String getSmsAbility() {
        return location.getSmsAbility();
    }

    public String getBonusAbility() {
        return location.getBonusAbility();
    }

    public String getReferalAbility() {
        return location.getReferalAbility();
    }

    public String getOffline() {
        return location.getOffline();
    }

    public String getLaundryPortalVersion() {
        return laundryPortalVersion;
    }

    /**
     * Comes from location_id inside the location object, not from any room entry.
     */
    public String getLocationId() { return location.getLocationId(); }

    public String getFacebookAbility() {
        return location.getFacebookAbility();
    }

    public String getGoogleAbility() {
        return location.getGoogleAbility();
    }

    public String getHideRefund() {
        return location.getHideRefund();
    }

    public String getServiceOnly() {
        return location.getServiceOnly();
    }
    /**
     * Mirrors the nested location JSON object; its fields are read through the delegating getters
     * of the enclosing class.
     */
    class Location {
        @SerializedName("location_name")
        String locationName;

        @SerializedName("sitecode")
        String siteCode;

        @SerializedName("device_type")
        String deviceType;

        @SerializedName("uln")
        String uln;

        @SerializedName("service_only")
        String serviceOnly;

        @SerializedName("zipcode")
        String zipCode;

        @SerializedName("machine_selection_method")
        String selectionMethod;

        @SerializedName("bluetooth_capability")
        String btCapability;

        @SerializedName("mobile_compatibility")
        String mobilCapability;

        @SerializedName("sms_ability")
        String smsAbility;

        @SerializedName("bonus_ability")
        String bonusAbility;

        @SerializedName("referal_ability")
        String referalAbility;

        @SerializedName("offline")
        String offline;

        @SerializedName("hide_refund")
        String hideRefund;

        @SerializedName("google_ability")
        String googleAbility;

        @SerializedName("facebook_ability")
        String facebookAbility;

        @SerializedName("location_id")
        String locationId;

        public String getServiceOnly() {
            return serviceOnly;
        }

        /**
         * Lets a caller replace the parsed service_only value after parsing, and the outer
         * getServiceOnly then returns the new value.
         */
        public void setServiceOnly(String serviceOnly) {
            this.serviceOnly = serviceOnly;
        }

        String getLocationName() { return locationName; }

        String getSiteCode() { return siteCode; }

        String getDeviceType() { return deviceType; }

        String getUln() { return uln; }

        String getZipCode() { return zipCode; }

        String getSelectionMethod() { return selectionMethod; }

        String getBtCapability() { return btCapability; }

        String getMobilCapability() { return mobilCapability; }

        public String getSmsAbility() { return smsAbility; }

        public String getBonusAbility() { return bonusAbility; }

        public String getReferalAbility() { return referalAbility; }

        public String getOffline() {
            return offline;
        }

        public String getHideRefund() { return hideRefund; }

        public String getGoogleAbility() { return googleAbility; }

        public String getFacebookAbility() { return facebookAbility; }

        public String getLocationId() {
            return locationId;
        }

    }

    /**
     * One entry of the rooms array, declared Serializable so that Java serialization can be used
     * on it.
     */
    public class Room implements Serializable {
        @SerializedName("room_name")
        String roomName;

        /**
         * Filled from the id key, a different JSON key from room_id below; the two values are
         * stored apart and returned by separate getters.
         */
        @SerializedName("id")
        String roomId;

        /**
         * Read through getRoomIdTrue; it is null when an entry has only the id key.
         */
        @SerializedName("room_id")
        String roomIdTrue;


        public String getRoomId() {
            return roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getRoomIdTrue() {
            return roomIdTrue;
        }

        /**
         * Lists all three fields; a missing one prints as the text null, so an entry with
         * room_name A and id 7 but no room_id gives Room{roomName='A', roomId='7',
         * roomIdTrue='null'}.
         */
        @Override
        public String toString() {
            return "Room{" +
                    "roomName='" + roomName + '\'' +
                    ", roomId='" + roomId + '\'' +
                    ", roomIdTrue='" + roomIdTrue + '\'' +
                    '}';
        }
    }
}
