package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.CenterDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {
    @BindView(R.id.view1)
    View view1;

    private String TAG = "devtag";
    private String TAG1 = "btbt";
    private BluetoothLeService mBluetoothLeService;
    private String mDeviceName = "";
    String deviceAddress;
    boolean tokenApiCalled = false;
    private ScanCallback mScanCallback4AutoDetect;
    ProgressDialog pdialog;
    int status;
    boolean isStack = false;
    String stackLable;
    int deviceCount = 0;
    private ScanCallback mScanCallback;
    private ScanCallback mScanCallback4Check;
    private AlertDialog commDialog;
    private boolean isShowDialog = true;
    String newBTInputNum = "";
    private String mDeviceSNO = "";
    private String mProductCode = "";
    private String mOldQrCode = "";
    int tokenOnCreate;
    private int inviteTimes = 0;
    private List<CheckInviteResponse.DataBean> beans = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x111:
                    // 更新进度条的进度
                    pdialog.setProgress(status);
                    break;
            }
        }
    };


    @SuppressLint("NewApi")
    protected void initScanCallback() {
        //新的扫描方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScanCallback4AutoDetect = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    if (device != null) {
                        String name = device.getName();
                        if (name != null && name.length() == 18) {
                            String src = name.substring(2, 9);
                            if (!src.toUpperCase().equals("XXXXXXX") && !"DS".equals(src.substring(0,2).toUpperCase()) && !"BOX".equals(src.substring(0,3).toUpperCase())) {
                                deviceCount++;
                                Log.i(TAG, "onScanResult: deviceCount[0]==" + deviceCount +" "+ name);
                                mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
                                if (deviceCount == 1) {
                                    bleCallback(device);
                                }
                                srcSet.add(name);
                                    if (!src.equals(AppConfig.SRC)) {
                                        int count1 = 0;
                                        for (String string : srcSet) {
                                            if (src.equals(string.substring(2, 9))) {
                                                count1++;
                                            }
                                        }
                                        if (count1 >= 2) {
                                            deviceCount++;
                                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback4AutoDetect);
                                            if (deviceCount == 1) {
                                                bleCallback(device);
                                            }
                                        }
                                    } else {
                                        deviceCount++;
                                        mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback4AutoDetect);
                                        if (deviceCount == 1) {
                                            bleCallback(device);
                                        }
                                    }

                            }
                        }
                    }
                }
            };

            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BluetoothDevice device = null;
                        if (result.getDevice() != null) {
                            device = result.getDevice();
                        }
                        String sDeviceName;
                        if (device != null) {
                            if (mBluetoothLeService != null) {
                                sDeviceName = device.getName();
                                if (sDeviceName != null && sDeviceName.length() == 18) {
                                    Log.i("BTSCAN", "onScanResult: sDeviceName==" + sDeviceName);
                                }
                                if (sDeviceName != null && sDeviceName.length() == 18 && sDeviceName.substring(9, 15).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15, 18).equals(mDeviceName)) {

                                    mDeviceName = sDeviceName;
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    deviceAddress = device.getAddress();
                                    mBluetoothLeService.connect(deviceAddress);
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);

                                } else if (sDeviceName != null && sDeviceName.length() == 18 && sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15, 18).equals(newBTInputNum)) {
                                    //输入labelID
                                    mDeviceName = sDeviceName;
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    deviceAddress = device.getAddress();
                                    Log.i("BTSCAN", "onScanResult: 输入labelID  " + deviceAddress);
                                    mBluetoothLeService.connect(deviceAddress);
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    newBTInputNum = "";
                                } else if (sDeviceName != null && sDeviceName.length() == 18 && sDeviceName.substring(0, 2).equals(mProductCode) && sDeviceName.substring(9, 15).equals(mDeviceSNO)) {
                                    //二维码扫描
                                    Log.i("BTSCAN", "onScanResult: 扫描qrcode");
                                    mDeviceName = sDeviceName;
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    deviceAddress = device.getAddress();
                                    mBluetoothLeService.connect(deviceAddress);
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    mDeviceSNO = "";
                                    mProductCode = "";
                                } else if (sDeviceName != null && sDeviceName.length() == 18 && sDeviceName.substring(0, 2).equals("Nn")) {
                                    if (!sDeviceName.substring(15, 18).equalsIgnoreCase("xxx")) {
                                        String firstID = sDeviceName.substring(15, 18);
                                        String secondID = (Integer.parseInt(sDeviceName.substring(15, 18)) + 1) + "";
                                        if (secondID.length() == 1) {
                                            secondID = "00" + Integer.parseInt(secondID);
                                        } else if (secondID.length() == 2) {
                                            secondID = "0" + Integer.parseInt(secondID);
                                        }
                                        if ((sDeviceName.substring(9, 15)).equals(mDeviceSNO)) {
                                            //stack
                                            mDeviceName = sDeviceName;
                                            Log.i("devtag", "onScanResult: 扫描stack machine，mDeviceSNO==" + mDeviceSNO);
                                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                            deviceAddress = device.getAddress();
                                            mBluetoothLeService.connect(deviceAddress);
                                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                            mDeviceSNO = "";
                                            isStack = true;
                                            stackLable = firstID + "/#" + secondID;
                                        } else if ((sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && firstID.equals(newBTInputNum))
                                                || (sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && secondID.equals(newBTInputNum))
                                                || (sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && firstID.equals(mOldQrCode))
                                                || (sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && secondID.equals(mOldQrCode))
                                        ) {
                                            //输入labelID
                                            mDeviceName = sDeviceName;
                                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                            deviceAddress = device.getAddress();
                                            mBluetoothLeService.connect(deviceAddress);
                                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                            newBTInputNum = "";
                                            mOldQrCode = "";
                                        }
                                    }

                                } else if (sDeviceName != null && sDeviceName.length() == 18 && sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15, 18).equals(mOldQrCode)) {
                                    mDeviceName = sDeviceName;
                                    Log.i("devtag", "onScanResult: 扫描labelID");
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    deviceAddress = device.getAddress();
                                    mBluetoothLeService.connect(deviceAddress);
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    mOldQrCode = "";
                                } else if (sDeviceName != null && sDeviceName.length() == 18 && (sDeviceName.substring(9, 15)).equals(mDeviceSNO)) {
                                    Log.i("devtag", "onScanResult: 扫描老的qrcode");
                                    mDeviceName = sDeviceName;
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    deviceAddress = device.getAddress();
                                    mBluetoothLeService.connect(deviceAddress);
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    mOldQrCode = "";
                                }
                            }
                        }
                    }
                }
            };

            //checkmachine
            mScanCallback4Check = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    String tempName = device.getName();
                    String tempMac = device.getAddress();
                    if (TextUtils.isEmpty(tempName)) {
                        return;
                    }
                    if (tempName.toUpperCase().matches((MainActivity.this).getString(R.string.bt_name_matches))) {
                        Log.i(TAG1, "onScanResult: " + Thread.currentThread().getName() + "   name==" + tempName + "   mac==" + tempMac);
                        CheckMachine bt = new CheckMachine();
                        bt.setMachineName(tempName);
                        checkMachineMap.put(tempMac, bt);
                    }

                }
            };
        }
    }

    HashMap<String, CheckMachine> checkMachineMap;
    HashSet<String> srcSet;

    private void uploadCheckMachine() {
        //遍历集合
        StringBuffer problemLabelId = new StringBuffer();
        StringBuffer problemSerialNumber = new StringBuffer();
        StringBuffer problemSrc = new StringBuffer();
        StringBuffer problemNotSetup = new StringBuffer();
        for (String key : checkMachineMap.keySet()) {
            CheckMachine cm = checkMachineMap.get(key);
            if (cm.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX") || cm.getMachineName().substring(15).equalsIgnoreCase("XXX")) {
                cm.setXXXCheck(1);
                problemNotSetup.append(cm.getMachineName() + ",");
            } else {
                cm.setXXXCheck(0);
            }


            HashMap<String, CheckMachine> tempMap = new HashMap<>(checkMachineMap);
            tempMap.remove(key);
            for (String temKey : tempMap.keySet()) {
                if (cm.getMachineName().substring(9, 15).equals(tempMap.get(temKey).getMachineName().substring(9, 15))) {
                    cm.setSerialNumberCheck(1);
                    problemSerialNumber.append(cm.getMachineName() + ",");
                    break;
                } else {
                    cm.setSerialNumberCheck(0);
                }
            }
            for (String temKey : tempMap.keySet()) {
                if (!cm.getMachineName().substring(15).equalsIgnoreCase("XXX") && cm.getMachineName().substring(15).equals(tempMap.get(temKey).getMachineName().substring(15))) {
                    cm.setLabelIdCheck(1);
                    problemLabelId.append(cm.getMachineName() + ",");
                    break;
                } else {
                    cm.setLabelIdCheck(0);
                }
            }
            for (String temKey : tempMap.keySet()) {
                if ((cm.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX")) || (tempMap.get(temKey).getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX"))) {
                    cm.setSrcCheck(1);
                } else if (cm.getMachineName().substring(2, 9).equals(tempMap.get(temKey).getMachineName().substring(2, 9))) {
                    cm.setSrcCheck(1);
                } else {
                    cm.setSrcCheck(0);
                    problemSrc.append(cm.getMachineName() + ",");
                    break;
                }
            }
        }

        if (problemLabelId.toString().endsWith(",")) {
            problemLabelId.delete(problemLabelId.length() - 1, problemLabelId.length());
        }
        if (problemSerialNumber.toString().endsWith(",")) {
            problemSerialNumber.delete(problemSerialNumber.length() - 1, problemSerialNumber.length());
        }
        if (problemSrc.toString().endsWith(",")) {
            problemSrc.delete(problemSrc.length() - 1, problemSrc.length());
        }
        if (problemNotSetup.toString().endsWith(",")) {
            problemNotSetup.delete(problemNotSetup.length() - 1, problemNotSetup.length());
        }
        Log.w(TAG1, "check: problem_label_id==" + problemLabelId);
        Log.w(TAG1, "check: problem_serial_number==" + problemSerialNumber);
        Log.w(TAG1, "check: problem_src==" + problemSrc);
        Log.w(TAG1, "check: problem_XXX==" + problemNotSetup);

        Map<String, String> params = new HashMap<>();
        params.put("location_id", AppConfig.LOCATION_ID);
        params.put("problem_serial_number", problemSerialNumber.toString());
        params.put("problem_machine_number", problemLabelId.toString());
        params.put("problem_src", problemSrc.toString());
        params.put("problem_not_setup", problemNotSetup.toString());
        if (!TextUtils.isEmpty(problemSerialNumber.toString()) || !TextUtils.isEmpty(problemLabelId.toString())
                || !TextUtils.isEmpty(problemSrc.toString()) || !TextUtils.isEmpty(problemNotSetup.toString())) {
            WbApiModule.uploadCheckMachine(new retrofit2.Callback<NormalResponse>() {
                @Override
                public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
                }

                @Override
                public void onFailure(Call<NormalResponse> call, Throwable t) {
                }
            }, params);
        }

    }

    private void openProgressDialogGetToken(String message) {
        status = 0;
        if (!pdialog.isShowing()) {
            try {
                pdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openProgressDialog(String message) {
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    ProgressDialog progressDialog;

    private void getToken(int tokenOnCreate) {
        openProgressDialogGetToken(getString(R.string.getting_token));
        // 启动子线程来执行任务
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (status < 5) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    status++;
                    // 发送消息，通知界面修改进度条的进度
                    mHandler1.sendEmptyMessage(0x111);
                }
            }
        }.start();

        tokenApiCalled = true;
        if (tokenOnCreate == 1) {
            if (progressDialog.isShowing() || progressBar.isShown()) {
            } else {
                progressBarOn();
            }
        }
        this.tokenOnCreate = tokenOnCreate;
        WbApiModule.getToken(tokenCallback, mainId);
    }

    private void verifyToken() {
        tokenApiCalled = true;
        if (progressDialog.isShowing() || progressBar.isShown()) {
        } else {
            progressBarOn();
        }
        WbApiModule.verifyToken(verifyTokenCallback);
    }

    private synchronized void addInvite(List<CheckInviteResponse.DataBean> data) {
        for (CheckInviteResponse.DataBean bean : data) {
            if (!beans.contains(bean)) {
                beans.add(bean);
            }
        }
    }

    private void showInvitationDialog() {
        Log.i(TAG, "showInvitationDialog: 当前inviteTimes==" + inviteTimes);
        if (inviteTimes > beans.size() - 1) {
            return;
        }
        final String main_email = beans.get(inviteTimes).getMain_email();
        final String applyid = beans.get(inviteTimes).getApply_id();
        final View viewDialog = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_del, null);
        TextView alertMsgInfo = (TextView) viewDialog.findViewById(R.id.text_content);
        TextView alertMsgTitle = (TextView) viewDialog.findViewById(R.id.text_title);
        TextView alertTvDel = (TextView) viewDialog.findViewById(R.id.tv_Del);
        TextView alertTvCancel = (TextView) viewDialog.findViewById(R.id.tv_can);
        alertMsgInfo.setText(getString(R.string.invitation_from) + main_email + getString(R.string.if_accept));
        alertTvDel.setText(getString(R.string.declined));
        alertTvCancel.setText(getString(R.string.accept));
        alertTvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                isShowDialog = true;
                progressBarOn();
                WbApiModule.sendInviteOperation(sendInviteOperationCallback, applyid, "0");
            }
        });
        alertTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                isShowDialog = true;
                progressBarOn();
                WbApiModule.sendInviteOperation(sendInviteOperationCallback, applyid, "1");
            }
        });
        if (isShowDialog) {
            commDialog = new AlertDialog.Builder(MainActivity.this).setView(viewDialog).create();
            commDialog.setCancelable(false);
            commDialog.setTitle(getString(R.string.account_invitation_title));
            isShowDialog = false;
            commDialog.show();
        }
    }

}
