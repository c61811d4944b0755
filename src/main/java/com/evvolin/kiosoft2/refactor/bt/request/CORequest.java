/*
 * Builds the byte payload of a CO request from a technician ID string and an audit switch, turning
 * the switch into one flag byte and joining it with the "CO" command code.
 */
package com.evvolin.kiosoft2.refactor.bt.request;

import com.evvolin.kiosoft2.utils.ByteUtils;

public class CORequest implements IBluetoothRequest {

    private String Technician_ID;   //LLV Technician ID
    private boolean Audit;          //LLV 1个字节开关

    public CORequest(String Technician_ID, boolean Audit) {
        this.Technician_ID = Technician_ID;
        this.Audit = Audit;
    }

    @Override
    public byte[] getBytes() {
        byte[] CmdCode = "CO".getBytes();
        // Encodes with the platform default charset, and a null Technician_ID throws here.
        byte[] Technician_IDBytes = Technician_ID.getBytes();
        byte[] AuditBytes;

        // Audit 为 true 时发送 0，否则发送 1
        if(Audit){
            AuditBytes = new byte[]{0};
        }else{
            AuditBytes = new byte[]{1};
        }

        byte[] Message = ByteUtils.joinByteArray(CmdCode, Technician_IDBytes, AuditBytes);

        return ByteUtils.joinByteArray(Technician_IDBytes, AuditBytes, Message);
    }
}
