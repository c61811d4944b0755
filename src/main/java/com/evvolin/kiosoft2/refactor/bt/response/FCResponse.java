/*
 * Reads only the command code from data bytes 0 and 1 and the error code from byte 2 of an FC
 * reply; any further data bytes stay in the base class's Data array and are not split out.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * 描述  read FW CHECK SUM
 */
public class FCResponse extends BluetoothResponse{

    private byte[] CmdCode;  //CV 2个字节 Error without response
    private byte ErrorCode; //CV 1个字节 详情 BT_Error_and_RFID_Error

    public FCResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize(){
        CmdCode = new byte[0];
        ErrorCode = 0;

        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);
    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "FC 还没有实现");
    }

    @Override
    public byte[] getCmdCode() {
        return CmdCode;
    }

    public byte getErrorCode() {
        return ErrorCode;
    }
}
