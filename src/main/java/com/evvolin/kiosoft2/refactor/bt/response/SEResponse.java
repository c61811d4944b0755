/*
 * Splits an SE reply's data into a command code, an error code and a two-byte vend price at
 * indexes 3 and 4, then keeps everything after index 4 as the token list when the error code is 0
 * or 17.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * 描述  刷卡
 */
public class SEResponse extends BluetoothResponse{

    private byte[] CmdCode;  //CV 2个字节
    private byte ErrorCode; // 1个字节
    private byte[] Vend_Price; //V 2个字节  insufficient_credit时返回 ，put credit card
    private byte[] Update_Value_Token_list; //TLV  error_code =17 时返回 (error_code=0时也返回)， Insufficiant credit covering SE

    public SEResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize() {
        CmdCode = new byte[0];
        ErrorCode = 0;
        Vend_Price = new byte[0];
        Update_Value_Token_list = new byte[0];

        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);
        Vend_Price = ByteUtils.subByteArray(data, 3, 5);
        // Any other error code leaves the list empty. With error 17 and 12 data bytes it holds
        // indexes 5 to 11, seven bytes, taken whole rather than measured with getTLVLength.
        if(0 == ErrorCode || 17 == ErrorCode){
            if(data.length > 5){
                Update_Value_Token_list = ByteUtils.subByteArray(data, 5);
            }
        }
    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "SE 还没有实现");
    }

    @Override
    public byte[] getCmdCode() {
        return CmdCode;
    }

    public byte getErrorCode() {
        return ErrorCode;
    }

    public byte[] getVend_Price() {
        return Vend_Price;
    }

    public byte[] getUpdate_Value_Token_list() {
        return Update_Value_Token_list;
    }
}
