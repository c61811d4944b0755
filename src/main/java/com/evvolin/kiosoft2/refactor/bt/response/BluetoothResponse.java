/*
 * Parses a raw Bluetooth reply frame laid out as a start byte, a two-byte length, the data, a
 * check byte and an end byte, then hands the data to a subclass hook that splits it into
 * command-specific fields. The constructor does the framing once and then calls initialize, so
 * each subclass sees Data already set. Subclasses can use the shared TLV helper to find where a
 * variable-length list ends.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import com.evvolin.kiosoft2.utils.ByteUtils;

import java.nio.ByteBuffer;

/**
 * 描述  蓝牙回复消息 基类
 */
public abstract class BluetoothResponse {

    protected byte[] btResponse;    //蓝牙回复的字节数组
    protected String btResponseStr; //蓝牙回复的字节数组转换成16进制字符串
    protected byte STX;      //STX 1个字节  0x02
    protected byte[] Data_Len;  //2个字节长度，short类型来表示后面Data的长度
    protected byte[] Data;      //后面数据，长度由Data_Len决定，内容根据指令和后续的数据来决定
    protected byte LRC;         //V 1个字节，校验位 NOP
    protected byte ETX;         //V 1个字节，结束位，0x03

    public BluetoothResponse(byte[] btResponse) {
        this.btResponse = btResponse;
        btResponseStr = ByteUtils.byteArrayToHexString(btResponse, "%02X ");

        STX = ByteUtils.subByteArrayForByte(btResponse, 0);
        Data_Len = ByteUtils.subByteArray(btResponse, 1, 3);
        // ByteBuffer reads the length big-endian, so a field of 0x8000 or more is negative, and
        // the clamp below turns it into 0.
        int dataLen = Data_Len.length == 2 ? ByteBuffer.wrap(Data_Len).getShort() : 0;
        dataLen = Math.max(0, Math.min(dataLen, btResponse.length - 3));
        Data = ByteUtils.subByteArray(btResponse, 3, 3 + dataLen);//3+Data_Len
        // A 10-byte reply with length field 5 gives Data at indexes 3 to 7, LRC at 8 and ETX at 9.
        LRC = ByteUtils.subByteArrayForByte(btResponse, Data_Len.length + 1 + Data.length);
        ETX = ByteUtils.subByteArrayForByte(btResponse, Data_Len.length + 1 + Data.length + 1);

        // This runs before subclass field initializers, so a subclass field set in initialize must
        // not get an initial value in its declaration, or that value would overwrite the parsed
        // one.
        initialize();
    }

    public byte[] getBtResponse() {
        return btResponse;
    }
    public String getBtResponseStr() {
        return btResponseStr;
    }
    public byte getSTX() {
        return STX;
    }
    public byte[] getData_Len() {
        return Data_Len;
    }
    public byte[] getData() {
        return Data;
    }
    public byte getLRC() {
        return LRC;
    }
    public byte getETX() {
        return ETX;
    }

    // 计算从offset开始的TLV列表总长度（含开头的数量字节），出错时返回0
    protected int getTLVLength(byte[] tlvBytes, int offset) {
        int result = 0;
        try {
            ByteBuffer bb = ByteBuffer.wrap(tlvBytes);
            byte count = bb.get(offset);

            // Starts at 1 to count the count byte itself; for 02 T 01 AA T 02 BB CC the index goes
            // 1, then 4, then 8.
            int endIndex = 1;
            for (int i = 0; i < count; i++) {
                endIndex += 1; // 跳过type
                byte length = bb.get(offset + endIndex);
                if (length < 0) {
                    return 0;
                }
                endIndex += 1 + length;
            }
            // A negative count, or a list running past the array, gives 0, the same as a negative
            // entry length or a thrown exception.
            if (count >= 0 && offset >= 0 && offset + endIndex <= tlvBytes.length) {
                result = endIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected abstract void initialize();
    protected abstract void checkData();
    public abstract byte[] getCmdCode();
}
