/*
 * Describes one machine in a room as a mutable bean: room, machine type, label, status, remaining
 * time, identifiers, display flags and a dryer flag. Values are set one at a time through setters
 * and read back through getters. No field depends on another and nothing is validated. toString
 * prints every field by name.
 */
package com.evvolin.kiosoft2.models;

public class RoomStatus {
    private String roomName;
    private String machineType;
    private String labelId;
    private String machineStatus;
    /**
     * Stored as a long with no unit fixed here; it stays 0 until set.
     */
    private long remainingTime;
    private String sn;
    private String machineId;
    private String deviceName;
    private String saveTimeLanguage;
    /**
     * Both flags start false, so a new instance reports isShowName() and isDryer() as false until
     * their setters run.
     */
    private boolean showName;
    private boolean isDryer;


    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getMachineStatus() {
        return machineStatus;
    }

    public void setMachineStatus(String machineStatus) {
        this.machineStatus = machineStatus;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSaveTimeLanguage() {
        return saveTimeLanguage;
    }

    public void setSaveTimeLanguage(String saveTimeLanguage) {
        this.saveTimeLanguage = saveTimeLanguage;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public boolean isDryer() {
        return isDryer;
    }

    /**
     * The setter is named setDryer while the field is isDryer, matching the bean convention for a
     * boolean getter called isDryer; a mapper that relies on that convention sees the property as
     * dryer.
     */
    public void setDryer(boolean dryer) {
        isDryer = dryer;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and null ones print as 'null', while the long
        // and the booleans print bare.
        return "RoomStatus{" +
                "roomName='" + roomName + '\'' +
                ", machineType='" + machineType + '\'' +
                ", labelId='" + labelId + '\'' +
                ", machineStatus='" + machineStatus + '\'' +
                ", remainingTime=" + remainingTime +
                ", sn='" + sn + '\'' +
                ", machineId='" + machineId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", saveTimeLanguage='" + saveTimeLanguage + '\'' +
                ", showName=" + showName +
                ", isDryer=" + isDryer +
                '}';
    }
}
