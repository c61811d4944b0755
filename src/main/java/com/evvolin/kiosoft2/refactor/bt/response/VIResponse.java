/*
 * Walks a VI reply's data using offsets that depend on earlier fields. After the command and error
 * codes come three item bytes, a machine type, a TLV extra-tag list whose size comes from
 * getTLVLength, three more item bytes, a feature byte and, when its bit 2 is set, a device type.
 * Each later group is read only when the data is long enough to hold it, so short replies keep the
 * defaults set at the top.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * 描述  VERSION INFORMATION
 */
public class VIResponse extends BluetoothResponse {

    private byte[] CmdCode;  //CV 2个字节  error with no response
    private byte ErrorCode;  //CV 1个字节  详情 BT_Error_and_RFID_Error
    private byte[] Num_of_Item; //V version information 3个字节
    private byte Machine_Type;
    private byte[] Extra_Tag_list;  //TLV;common is 0
    private byte[] Num_of_Item2;  //LLV   3个字节
    private byte Feature_1;
    private boolean Support_Hercules_ADC_top_off;  //BIT0
    private boolean Support_Remote_TMS;  //BIT1
    private boolean Support_Device_Type;  //BIT2
    private boolean Support_RSA_Encryption;  //BIT3
    private byte Device_Type;

    public VIResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize(){
        CmdCode = new byte[0];
        ErrorCode = 0;
        Num_of_Item = new byte[0];
        Machine_Type = 0;
        Extra_Tag_list = new byte[0];
        Num_of_Item2 = new byte[0];
        Feature_1 = 0;
        Support_Hercules_ADC_top_off = false;
        Support_Remote_TMS = false;
        Support_Device_Type = false;
        Support_RSA_Encryption = false;
        Device_Type = 0;

        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);

        // With a two-byte command code this is 3, so the item bytes are at 3 to 5 and Machine_Type
        // is at 6, which the check below requires to exist.
        int position = CmdCode.length+1;
        if(data.length > position+3){
            Num_of_Item = ByteUtils.subByteArray(data, position, position+3);
            Machine_Type = ByteUtils.subByteArrayForByte(data, position+3);
            // The list starts at index 7. A count byte of 0 gives length 1, and a bad list gives
            // 0, which leaves the array empty so the next fields start at 7.
            Extra_Tag_list = ByteUtils.subByteArray(data, position+Num_of_Item.length+1, position+Num_of_Item.length+1
                    +getTLVLength(data, position+Num_of_Item.length+1));
            // With a one-byte list, Num_of_Item2 is at 8 to 10 and Feature_1 is at 11, so at least
            // 12 data bytes are needed.
            if(data.length > position+Num_of_Item.length+1+Extra_Tag_list.length+3){
                Num_of_Item2 = ByteUtils.subByteArray(data, position+Num_of_Item.length+1+Extra_Tag_list.length,
                        position+Num_of_Item.length+1+Extra_Tag_list.length+3);
                Feature_1 = ByteUtils.subByteArrayForByte(data,
                        position+Num_of_Item.length+1+Extra_Tag_list.length+3);
                Support_Hercules_ADC_top_off = 0x01 == (Feature_1 & 0x01);
                Support_Remote_TMS = 0x02 == (Feature_1 & 0x02);
                Support_Device_Type = 0x04 == (Feature_1 & 0x04);
                Support_RSA_Encryption = 0x08 == (Feature_1 & 0x08);

                // A Feature_1 of 0x06 sets Support_Remote_TMS and Support_Device_Type, so
                // Device_Type is then read from index 12 when the data holds 13 or more bytes.
                if(Support_Device_Type){
                    if(data.length > position+Num_of_Item.length+1+Extra_Tag_list.length+3+1){
                        Device_Type = ByteUtils.subByteArrayForByte(data,
                                position+Num_of_Item.length+1+Extra_Tag_list.length+3+1);
                    }
                }
            }
        }
    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "VI 还没有实现");
    }

    @Override
    public byte[] getCmdCode() {
        return CmdCode;
    }

    public byte getErrorCode() {
        return ErrorCode;
    }

    public byte getMachine_Type() {
        return Machine_Type;
    }

    public byte[] getExtra_Tag_list() {
        return Extra_Tag_list;
    }

    public boolean isSupport_Hercules_ADC_top_off() {
        return Support_Hercules_ADC_top_off;
    }

    public boolean isSupport_Remote_TMS() {
        return Support_Remote_TMS;
    }

    public boolean isSupport_Device_Type() {
        return Support_Device_Type;
    }

    public boolean isSupport_RSA_Encryption() {
        return Support_RSA_Encryption;
    }

    public byte getDevice_Type() {
        return Device_Type;
    }
}
