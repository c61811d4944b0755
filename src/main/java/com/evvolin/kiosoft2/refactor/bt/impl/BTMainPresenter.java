package com.evvolin.kiosoft2.refactor.bt.impl;

import android.util.Log;

import com.evvolin.kiosoft2.models.CommandList;
import com.evvolin.kiosoft2.models.CommondHistory;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.refactor.bt.response.ARResponse;
import com.evvolin.kiosoft2.refactor.bt.response.BluetoothResponse;
import com.evvolin.kiosoft2.refactor.bt.response.COResponse;
import com.evvolin.kiosoft2.refactor.bt.response.CSResponse;
import com.evvolin.kiosoft2.refactor.bt.response.FCResponse;
import com.evvolin.kiosoft2.refactor.bt.response.GIResponse;
import com.evvolin.kiosoft2.refactor.bt.response.GPResponse;
import com.evvolin.kiosoft2.refactor.bt.response.GVResponse;
import com.evvolin.kiosoft2.refactor.bt.response.SEResponse;
import com.evvolin.kiosoft2.refactor.bt.response.VIResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.EncryptionFilter;

/**
 * 解析蓝牙回复并记录指令收发(CommondHistory)。指令流程由 MainActivity 驱动，这里不发送任何指令。
 */
public class BTMainPresenter<V extends IBTMainView> implements IBTMainPresenter {

    private static final String TAG = "BTMainPresenter";

    private V mView;

    public BTMainPresenter(V view) {
        mView = view;
    }

    @Override
    public void onBtDataReturned(byte[] data) {
        BluetoothResponse response = parseResponse(data);
        if (response == null) {
            Log.w(TAG, "onBtDataReturned: unknown data " + ByteUtils.byteArrayToHexString(data));
            return;
        }
        String command = new String(response.getCmdCode());
        BluetoothLeService service = mView == null ? null : mView.getBluetoothLeService();
        CommondHistory history = service == null ? null : service.getCommondHistory();
        if (history != null && command.equals(history.getSend().getCommandName())) {
            history.setReceive(new CommondHistory.CommondReceive(command,
                    EncryptionFilter.get().isRSAEncryptAbility(), null, data));
            Log.d(TAG, history.toString());
        } else {
            Log.d(TAG, command + ": " + response.getBtResponseStr());
        }
    }

    private BluetoothResponse parseResponse(byte[] data) {
        String command = new String(ByteUtils.subByteArray(data, 3, 5));
        switch (command) {
            case CommandList.Command_VI:
                return new VIResponse(data);
            case CommandList.Command_CS:
                return new CSResponse(data);
            case CommandList.Command_AR:
                return new ARResponse(data);
            case CommandList.Command_GP:
                return new GPResponse(data);
            case CommandList.Command_SE:
                return new SEResponse(data);
            case CommandList.Command_FC:
                return new FCResponse(data);
            case CommandList.Command_GV:
                return new GVResponse(data);
            case CommandList.Command_GI:
                return new GIResponse(data);
            case CommandList.Command_CO:
                return new COResponse(data);
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        mView = null;
    }
}
