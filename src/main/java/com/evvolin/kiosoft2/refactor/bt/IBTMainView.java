package com.evvolin.kiosoft2.refactor.bt;

import com.evvolin.kiosoft2.services.BluetoothLeService;

/**
 * 蓝牙主界面(MainActivity)
 */
public interface IBTMainView {

    BluetoothLeService getBluetoothLeService();

    void disconnectBt();

    void ui_dialog_start_fail();

    void ui_dialog_get_noInfo();

    void ui_dialog_refill_account();
}
