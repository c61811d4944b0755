package com.evvolin.kiosoft2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.utils.CenterDialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {
    private String TAG = "devtag";

    private static HashMap<String, BaseActivity.MyCountDownTimer> machineTimerMap = new HashMap<>();
    public static BaseActivity.MyCountDownTimer ct;

    private boolean ifDialogShow = false;

    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i(TAG, "reason =" + reason);
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason) || TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {
                    disconnectBt();
                }
            }
        }
    }

    int status;

    Gson gson;

    // Restores the saved cycle timers ("<json>/=0=/<saved time>"), subtracting the time elapsed since saving.
    private void restartCycleStatus() {
        Log.e(TAG, "获取到本地数据是: " + ConfigManager.getCycleStatus());
        Log.e(TAG, "statusMap是: " + statusMap);

        if (ConfigManager.getCycleStatus() != null && statusMap != null) {
            if (statusMap.isEmpty()){
                String localData = ConfigManager.getCycleStatus();
                String[] localDatas = localData.split("/=0=/");
                Log.e(TAG, "restartCycleStatus: " + localDatas.length);
                if (localDatas.length == 2) {
                    String s = localDatas[0];

                    String timeS = localDatas[1];

                    statusMap = gson.fromJson(s, new TypeToken<HashMap<String, List<RoomStatus>>>() {
                    }.getType());

                    Log.e(TAG, "restartCycleStatus+size: " + statusMap.size());

                    if (statusMap.size() > 0) {

                        Long timeDiff = new Date().getTime() - Long.parseLong(timeS);
                        Log.e(TAG, "获取到差值时间(毫秒)是: " + timeDiff);
                        List<RoomStatus> leaveList = new ArrayList<>();
                        List<RoomStatus> deleteList = new ArrayList<>();

                        for (String key : statusMap.keySet()) {
                            List<RoomStatus> values = statusMap.get(key);
                            for (int i = 0; i < values.size(); i++) {
                                RoomStatus roomStatus = values.get(i);
                                Long remainingTime = roomStatus.getRemainingTime();
                                Log.e(TAG, "remainingTime(毫秒)是: " + remainingTime + "-----diffTime的毫秒数：" + timeDiff);
                                if (remainingTime > timeDiff) {
                                    //机器还在运行
                                    roomStatus.setRemainingTime(remainingTime - timeDiff);
                                    leaveList.add(roomStatus);
                                } else {
                                    //时间到，将该机器从队列中删除掉
                                    deleteList.add(roomStatus);
                                }
                            }
                        }

                        List<RoomStatus> removeList = new ArrayList<>();
                        for (Iterator<List<RoomStatus>> it = statusMap.values().iterator(); it.hasNext(); ) {
                            removeList.clear();
                            List<RoomStatus> member = it.next();
                            for (RoomStatus status : member) {

                                for (RoomStatus deleteStatus : deleteList) {
                                    removeList.add(deleteStatus);
                                }
                            }
                            member.removeAll(removeList);

                            if (member.size() == 0) {
                                it.remove();
                            }

                        }

                        //更新洗涤状态维护保存时间
                        ConfigManager.saveCycleStatus(gson.toJson(statusMap) + "/=0=/" + (new Date()).getTime());
                        Log.e(TAG, "restartCycleStatus: " + gson.toJson(statusMap) + "/=0=/" + (new Date()).getTime());
                        for (RoomStatus statu : leaveList) {
                            ct = new BaseActivity.MyCountDownTimer(statu.getRemainingTime(), 60000, statusMap, parentList, statu);
                            ct.start();
                            machineTimerMap.put(statu.getRoomName() + "," + statu.getLabelId(), ct);
                        }
                    }
                }
            }
        }
    }

    private boolean addSingleTopOffTime(int[] topOffTime, String deviceName) {
        int minute = getSingleRemainingTime(deviceName);
        if (topOffTime[7] + topOffTime[4] + minute > topOffTime[0]) {
            return false;
        }
        topOffTime[5]++;
        topOffTime[6] = topOffTime[1] + topOffTime[2] * topOffTime[5];
        topOffTime[7] = topOffTime[3] + topOffTime[4] * topOffTime[5];
        return true;
    }

    private int getSingleRemainingTime(String deviceName) {
        for (String key : statusMap.keySet()) {
            List<RoomStatus> roomStatuses = statusMap.get(key);
            for (RoomStatus roomStatus : roomStatuses) {
                if (roomStatus.getDeviceName().equals(deviceName))
                    return (int) Math.ceil(roomStatus.getRemainingTime() / (60 * 1000.0));
            }
        }
        return 0;
    }

    private boolean minusSingleTopOffTime(int[] topOffTime) {
        if (topOffTime[5] <= 0) {
            return false;
        }
        topOffTime[5]--;
        topOffTime[6] = topOffTime[1] + topOffTime[2] * topOffTime[5];
        topOffTime[7] = topOffTime[3] + topOffTime[4] * topOffTime[5];
        return true;
    }

    @Override
    public void logout(@Nullable String logoutType) {
        super.logout(logoutType);
        if (null != ct) {
            ct.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("0099", "onStop: ");
        ifDialogShow = false;
    }

}
