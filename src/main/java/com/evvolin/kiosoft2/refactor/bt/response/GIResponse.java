/*
 * Splits a GI reply's data into fixed positions: the command code at bytes 0 and 1, the error code
 * at 2, the mode at 3 and the machine information at 4.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * 描述  读取Machine information
 */
public class GIResponse extends BluetoothResponse{

    private byte[] CmdCode;  //CV 2个字节  Error without response
    private byte ErrorCode;  //CV 1个字节  详情 BT_Error_and_RFID_Error
    private byte Mode; //CV 1个字节  Bill mode
    private byte Machine_information; //V 1个字节  Support RFID card etc..

    public GIResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize(){
        CmdCode = new byte[0];
        ErrorCode = 0;
        Mode = 0;
        Machine_information = 0;

        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);
        // Mode and Machine_information are kept as raw bytes, and no bits of either are decoded
        // here, unlike the feature bytes in the GP and VI replies.
        Mode = ByteUtils.subByteArrayForByte(data, 3);
        Machine_information = ByteUtils.subByteArrayForByte(data, 4);
    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "GI 还没有实现");
    }

    @Override
    public byte[] getCmdCode() {
        return CmdCode;
    }

    public byte getErrorCode() {
        return ErrorCode;
    }

    public byte getMode() {
        return Mode;
    }

    public byte getMachine_information() {
        return Machine_information;
    }
}
