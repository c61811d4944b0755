/*
 * Decodes a GP reply's data: a command code, an error code and a two-byte vend price, then a
 * feature byte whose low seven bits become flags, then top-off and Hercules fields that appear
 * only in longer replies. The Hercules flag from the feature byte decides whether the last block
 * is read at all, so the flag parsing must stay before it.
 */
package com.evvolin.kiosoft2.refactor.bt.response;

import android.util.Log;

import com.evvolin.kiosoft2.utils.ByteUtils;

/**
 * 描述  读取Vend Price
 */
public class GPResponse extends BluetoothResponse{

    private byte[] CmdCode;  //CV 2个字节  Error without response
    private byte ErrorCode; //CV 1个字节 详情 BT_Error_and_RFID_Error
    private byte[] Vend_Price; //V 2个字节
    private byte Feature_1; //V 1个字节
    private boolean Super_cycle_enabled;
    private boolean Support_new_flow;
    private boolean Start_button_enabled;
    private boolean Press_start_button;
    private boolean Can_do_top_off;
    private boolean Can_do_super_cycle;
    private boolean Support_Hercules_adc_top_off;
    private byte[] Top_off_Vend_Price; //2
    private byte Top_off_Time;
    private byte[] Hercules_adc_top_off_price; //2
    private byte Hercules_adc_top_off_time;
    private byte Hercules_adc_vend_time;

    public GPResponse(byte[] btResponse) {
        super(btResponse);
    }

    @Override
    protected void initialize() {
        CmdCode = new byte[0];
        ErrorCode = 0;
        Vend_Price = new byte[0];
        Feature_1 = 0;
        Super_cycle_enabled = false;
        Support_new_flow = false;
        Start_button_enabled = false;
        Press_start_button = false;
        Can_do_top_off = false;
        Can_do_super_cycle = false;
        Support_Hercules_adc_top_off = false;
        Top_off_Vend_Price = new byte[0];
        Top_off_Time = 0;
        Hercules_adc_top_off_price = new byte[0];
        Hercules_adc_top_off_time = 0;
        Hercules_adc_vend_time = 0;

        byte[] data = Data;
        CmdCode = ByteUtils.subByteArray(data, 0, 2);
        ErrorCode = ByteUtils.subByteArrayForByte(data, 2);
        // Prices are kept as raw two-byte arrays, so callers must combine the two bytes
        // themselves.
        Vend_Price = ByteUtils.subByteArray(data, 3, 5);
        // Feature_1 sits at data index 5, right after the two price bytes; its bit 7 is never
        // read.
        Feature_1 = ByteUtils.subByteArrayForByte(data, 5);
        // Each flag is one bit: a Feature_1 of 0x45 sets bits 0, 2 and 6, which makes
        // Super_cycle_enabled, Start_button_enabled and Support_Hercules_adc_top_off true and
        // leaves the rest false.
        Super_cycle_enabled = 0x01 == (Feature_1 & 0x01);
        Support_new_flow = 0x02 == (Feature_1 & 0x02);
        Start_button_enabled = 0x04 == (Feature_1 & 0x04);
        Press_start_button = 0x08 == (Feature_1 & 0x08);
        Can_do_top_off = 0x10 == (Feature_1 & 0x10);
        Can_do_super_cycle = 0x20 == (Feature_1 & 0x20);
        Support_Hercules_adc_top_off = 0x40 == (Feature_1 & 0x40);

        // This needs index 8, so a 9-byte data block is the shortest that carries the two-byte
        // top-off price at 6 and 7 and the time at 8; a shorter block keeps the empty array and
        // zero.
        if(data.length >= 9){
            Top_off_Vend_Price = ByteUtils.subByteArray(data, 6, 8);
            Top_off_Time = ByteUtils.subByteArrayForByte(data, 8);
        }

        // Bytes 9 to 12 are read only when bit 6 is set and the data reaches index 12; with the
        // bit clear they stay empty and zero even in a 13-byte reply.
        if(Support_Hercules_adc_top_off){
            if(data.length >= 13){
                Hercules_adc_top_off_price = ByteUtils.subByteArray(data, 9, 11);
                Hercules_adc_top_off_time = ByteUtils.subByteArrayForByte(data, 11);
                Hercules_adc_vend_time = ByteUtils.subByteArrayForByte(data, 12);
            }
        }

    }

    @Override
    protected void checkData() {
        Log.e("Bluetooth_CheckData", "GP 还没有实现");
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

    public boolean isSuper_cycle_enabled() {
        return Super_cycle_enabled;
    }

    public boolean isSupport_new_flow() {
        return Support_new_flow;
    }

    public boolean isStart_button_enabled() {
        return Start_button_enabled;
    }

    public boolean isPress_start_button() {
        return Press_start_button;
    }

    public boolean isCan_do_top_off() {
        return Can_do_top_off;
    }

    public boolean isCan_do_super_cycle() {
        return Can_do_super_cycle;
    }

    public boolean isSupport_Hercules_adc_top_off() {
        return Support_Hercules_adc_top_off;
    }

    public byte[] getTop_off_Vend_Price() {
        return Top_off_Vend_Price;
    }

    public byte getTop_off_Time() {
        return Top_off_Time;
    }

    public byte[] getHercules_adc_top_off_price() {
        return Hercules_adc_top_off_price;
    }

    public byte getHercules_adc_top_off_time() {
        return Hercules_adc_top_off_time;
    }

    public byte getHercules_adc_vend_time() {
        return Hercules_adc_vend_time;
    }
}
