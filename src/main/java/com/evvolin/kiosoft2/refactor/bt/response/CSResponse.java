/*
 * Reads a CS reply's data into a command code, an error code, a 19-byte shell key at indexes 3 to
 * 21 and a 16-byte serial number at indexes 22 to 37.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * 描述  获取SerialNo
 */
public class CSResponse extends BluetoothResponse{

    private byte[] CmdCode;         //CV 2个字节
    private byte ErrorCode;          //ErrorCode 1个字节
    private byte[] Reader_Shell_key; //LLV 19个字节
    private byte[] Reader_SN;        //LLV 16个字节

    public CSResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize() {
        CmdCode = new byte[0];
        ErrorCode = 0;
        Reader_Shell_key = new byte[0];
        Reader_SN = new byte[0];

        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);

        // Each optional field is taken only when the data reaches its end index: 30 bytes of data
        // give a key but leave Reader_SN as the empty array set above, and fewer than 22 bytes
        // leave both empty.
        if(data.length >= 22){
            Reader_Shell_key = ByteUtils.subByteArray(data, 3, 22);
            if(data.length >= 38){
                Reader_SN = ByteUtils.subByteArray(data, 22, 38);
            }
        }
    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "CS 还没有实现");
    }

    @Override
    public byte[] getCmdCode() {
        return CmdCode;
    }

    public byte getErrorCode() {
        return ErrorCode;
    }

    public byte[] getReader_Shell_key() {
        return Reader_Shell_key;
    }

    public byte[] getReader_SN() {
        return Reader_SN;
    }
}
