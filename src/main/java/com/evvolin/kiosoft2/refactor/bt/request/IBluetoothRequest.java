package com.evvolin.kiosoft2.refactor.bt.request;

/**
 * a command to the reader: getBytes() is the payload that BluetoothLeService frames and sends
 */
public interface IBluetoothRequest {
    byte[] getBytes();
}
