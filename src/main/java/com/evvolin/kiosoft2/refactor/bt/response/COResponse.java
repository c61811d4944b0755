/*
 * Splits a CO reply's data into a two-byte command code, a one-byte error code and the remaining
 * bytes as collection data.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * 描述  读取COLLECTION DATA
 */
public class COResponse extends BluetoothResponse{

    private byte[] CmdCode;  //CV 2个字节 Error without response
    private byte ErrorCode; //CV 1个字节 详情 BT_Error_and_RFID_Error
    private byte[] Collection_Data;  //TLV  collection data

    public COResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize() {
        CmdCode = new byte[0];
        ErrorCode = 0;
        Collection_Data = new byte[0];

        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);
        // Everything after index 2 is taken as one block, without measuring it with getTLVLength,
        // so any trailing bytes stay part of Collection_Data.
        Collection_Data = ByteUtils.subByteArray(data, 3);
    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "CO 还没有实现");
    }

    @Override
    public byte[] getCmdCode() {
        return CmdCode;
    }

    public byte getErrorCode() {
        return ErrorCode;
    }

    public byte[] getCollection_Data() {
        return Collection_Data;
    }
}
