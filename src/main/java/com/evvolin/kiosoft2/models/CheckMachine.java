/*
 * Plain data holder for a machine name and four integer check values. It has a getter and setter
 * for each field and a toString that prints all of them.
 */
package com.evvolin.kiosoft2.models;

public class CheckMachine {

    private String machineName = "";
    /**
     * Every check field starts at -1 and the name starts empty, so a fresh instance can be told
     * apart from one where a setter stored another value.
     */
    private int labelIdCheck = -1;
    private int srcCheck = -1;
    private int serialNumberCheck = -1;
    private int XXXCheck = -1;

    public CheckMachine() {
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public int getLabelIdCheck() {
        return labelIdCheck;
    }

    public void setLabelIdCheck(int labelIdCheck) {
        this.labelIdCheck = labelIdCheck;
    }

    public int getSrcCheck() {
        return srcCheck;
    }

    public void setSrcCheck(int srcCheck) {
        this.srcCheck = srcCheck;
    }

    public int getSerialNumberCheck() {
        return serialNumberCheck;
    }

    public void setSerialNumberCheck(int serialNumberCheck) {
        this.serialNumberCheck = serialNumberCheck;
    }

    public int getXXXCheck() {
        return XXXCheck;
    }

    public void setXXXCheck(int XXXCheck) {
        this.XXXCheck = XXXCheck;
    }

    /**
     * The name is wrapped in single quotes and the four ints follow in declaration order.
     */
    @Override
    public String toString() {
        return "CheckMachine{" +
                "machineName='" + machineName + '\'' +
                ", labelIdCheck=" + labelIdCheck +
                ", srcCheck=" + srcCheck +
                ", serialNumberCheck=" + serialNumberCheck +
                ", XXXCheck=" + XXXCheck +
                '}';
    }
}
