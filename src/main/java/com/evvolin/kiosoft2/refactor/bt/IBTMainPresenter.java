package com.evvolin.kiosoft2.refactor.bt;

public interface IBTMainPresenter {

    /**
     * @param data 一个完整的、已解密的蓝牙回复帧
     */
    void onBtDataReturned(byte[] data);

    void onDestroy();
}
