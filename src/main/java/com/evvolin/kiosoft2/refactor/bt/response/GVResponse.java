/*
 * Parses a GV reply payload from the inherited Data into a command code, an error code and the TLV
 * device information that follows them. Each part is exposed through its own getter.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class GVResponse extends BluetoothResponse {
    private byte[] CmdCode;  //CV 2个字节  Error without response
    private byte ErrorCode;  //CV 1个字节  详情 BT_Error_and_RFID_Error
    private byte[] Device_information; //TLV

    public GVResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize() {
        CmdCode = new byte[0];
        ErrorCode = 0;
        Device_information = new byte[0];

        // The layout matches the AR reply for the first three bytes. Everything from offset 3
        // onward is taken as the device information block.
        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);
        Device_information = ByteUtils.subByteArray(data, 3);
    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "GV 还没有实现");
    }

    @Override
    public byte[] getCmdCode() {
        return CmdCode;
    }

    public byte getErrorCode() {
        return ErrorCode;
    }

    /**
     * Returns the TLV bytes exactly as sliced from the payload, without splitting them into tag,
     * length and value entries.
     */
    public byte[] getDevice_information() {
        return Device_information;
    }
}
