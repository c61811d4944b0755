package com.evvolin.kiosoft2;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.adapters.MachineStatusAdapter;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.LogToFile;
import com.evvolin.kiosoft2.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {

    public static BaseActivity.MyCountDownTimer ct;
    private static List<RoomStatus> childrenList = new ArrayList<>();
    //key: 房间名,LabelID
    private static HashMap<String, BaseActivity.MyCountDownTimer> machineTimerMap = new HashMap<>();
    private HashMap<String, ArrayList<String>> bgUploadMap;

    private String TAG="robin";
    int gpCount = 0;

    private IBTMainPresenter btPresenter;
    private BluetoothLeService mBluetoothLeService;
    private ScanCallback mScanCallback;
    private RoomStatus mStatus;
    private String mDeviceName = "";//蓝牙设备名
    boolean mProgressed = false;//蓝牙是否连接指令

    boolean BOTTOM_SHEET_OPEN = true;
    boolean BOTTOM_SHEET_CLOSE = false;

    boolean isStack = false;

    //蓝牙的运行指令
    int currentProcess = 0;
    byte[] mToken;//蓝牙通讯所使用的Token
    private boolean isSupportNewTopOff;
    Gson gson;

    byte[] mVendPrice; //机器返回的价格
    byte[] gpData;//GP指令所用的vendor id
    Timer mTimer; //控制蓝牙连接时间的timer
    long timeout;//GP重发的截止时间

    //三种收费方式的参考代码
    byte[] magTagCode = {(byte) 0xFF, (byte) 0xFF};
    byte[] pulsesCode = {(byte) 0x07};
    String pulseMoney;//硬币VIN的价格

    byte[] machineType;//机器类型

    private boolean isTimeOut = false;//标记是否蓝牙超时
    private boolean isStartSucc = false;//标记是否洗衣机启动成功
    private MachineStatusAdapter mAdapter;//周期状态的适配器
    public String room_name_or_number = "Room";

    //bottom sheet 参数
    TextView bottomSheetMoney;//底部弹窗的价格
    @BindView(R.id.balance_credit)
    TextView creditBalance; //信用点
    TextView bottomSheetToStart;//底部弹窗的start按钮
    TextView bottomSheetInst;//底部弹窗的提示语
    TextView bottomSheetLabelId;//底部弹窗的机器ID

    ProgressDialog progressDialog;

    boolean startButtonEnable = false;//硬件的按钮可否使用
    boolean startButtonPressed = false;//硬件的按钮是否被按下
    boolean canDoTopOff = false;//是否可以拨量
    boolean canDoSuperCycle = false;//是否可以超强洗涤
    int topOffShowTimes = 0;
    String topOffMoneyNeeded = "";//拨量所需的金额
    String topOffTime = "";//可以拨量的时间

    int startMachineTimes = 0;//启动洗衣机的次数

    int currentCount; //启动周期的总次数
    Dialog cycleDialog; //显示周期状态的Dialog
    private String inputLabelId = ""; //手动输入的ID

    StringBuffer responseBuf;//数据返回的buffer
    StringBuffer responseBuf1;

    boolean canUpdate = false;
    String savedToken = "";//待上传的Token
    String stackLable;//叠机时显示的LabelID
    private boolean bBleStartCycle = false;

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evvolin.kiosoft.ACTION_GATT_CONNECTED".equals(action)) {
                isStartSucc = false; //蓝牙已连接时，设置为false，表示这次任务未结束。对应startsucc应为还未调用
                mProgressed = true;
                invalidateOptionsMenu();
                String jsonStr = Utils.readStringFromFile();
                if (TextUtils.isEmpty(jsonStr)) {
                    bgUploadMap = new HashMap<>();
                } else {
                    bgUploadMap = gson.fromJson(jsonStr, new TypeToken<HashMap<String, ArrayList<String>>>() {
                    }.getType());
                }

                Log.d(TAG, "Connected==" + jsonStr + "    bgUploadMap==" + bgUploadMap);
            } else if ("com.evvolin.kiosoft.ACTION_GATT_DISCONNECTED".equals(action)) {
                topOffShowTimes = 0;//每次蓝牙断开后，需初始化设置topoff次数，下次还要打开dialog和拨量机会
                startMachineTimes = 0;
                dismissBottomDialog();
                dismissProgressDialog();
                if (isTimeOut) {

                    CommonDialog.openSingleDialog(MainActivity.this, "", getString(R.string.connection_terminated), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent i = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    });
                }
                isTimeOut = false;
                Log.d(TAG, "Disconnected");
                invalidateOptionsMenu();

                //弹出评级分
                if (isStartSucc && currentCount >= 32) {
                    if (currentCount % 32 == 0 && Utils.isNetworkAvailable(mContext)) {
                        isStartSucc = false;
                        if (2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                            showRatingDialog();
                        } else {
                            showRatingDialogNew();
                        }
                    }
                }

                progressBarOff();//关闭蓝牙连接的圆圈等
                progressBarOff1();
            } else if ("com.evvolin.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT".equals(action)) {
                Log.d(TAG, "onReceive: UNEXPECTED_DISCONNECT");
                topOffShowTimes = 0;
                startMachineTimes = 0;
                dismissBottomDialog();
                toggleBottomSheet(BOTTOM_SHEET_CLOSE);
                dismissProgressDialog();

                if (isTimeOut) {
                    CommonDialog.openSingleDialog(MainActivity.this, "", getString(R.string.connection_terminated), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent i = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    });
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_unexpected_disconnect_title), getString(R.string.err_unexpected_disconnect_msg));
                }

                isTimeOut = false;
                progressBarOff();
                progressBarOff1();
                currentProcess = 0;
                if (mTimer != null)
                    mTimer.cancel();
            } else if ("com.evvolin.kiosoft.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "onReceive: SERVICES_DISCOVERED");
                mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);

                mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);

                if (mTimer != null)
                    mTimer.cancel();
                // ----- Check token! -----
                if (ByteUtils.isEmpty(mToken)) {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.invalid_token), getString(R.string.token_not_valid), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissProgressDialog();
                            Log.d("Disconnect", "in token data not valid");
                            mBluetoothLeService.disconnect();
                        }
                    });

                } else {
                    // ----- Start Communication -----
                    Log.i(TAG, "onReceive: ");
                    if (mBluetoothLeService.sendData(sendVI(), "VI")) {
                        currentProcess = 1;
                        progressBarOff();
                    } else {
                        Log.w(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                        ui_dialog_start_fail();
                        disconnectBt();
                    }
                }
            } else if ("com.evvolin.kiosoft.ACTION_GATT_SERVICES_ERROR".equals(action)) {
                Log.d(TAG, "onReceive: SERVICES_ERROR");
                CommonDialog.openSingleDialog(mContext, getString(R.string.uuid_not_match), String.format(getString(R.string.bts_uuid_not_match), "0000ffe0-0000-1000-8000-00805f9b34fb"), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        disconnectBt();
                    }
                });
            } else if ("com.evvolin.kiosoft.ACTION_GATT_CHARACTERISTIC_ERROR".equals(action)) {
                Log.d(TAG, "onReceive: CHARACTERISTIC_ERROR");
                CommonDialog.openSingleDialog(mContext, getString(R.string.uuid_not_match), String.format(getString(R.string.btc_uuid_not_match), "0000ffe1-0000-1000-8000-00805f9b34fb"), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        disconnectBt();
                    }
                });
            } else if ("com.evvolin.kiosoft.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "onReceive: DATA_AVAILABLE,currentProcess==" + currentProcess);
                isTimeOut = false;

            } else if ("com.evvolin.kiosoft.ACTION_DATA_RETURNED".equals(action)) {
                Log.d(TAG, "onReceive: DATA_RETURNED");
                responseBuf.append(intent.getStringExtra("com.evvolin.kiosoft.EXTRA_DATA"));
                responseBuf1.append(intent.getStringExtra("com.evvolin.kiosoft.EXTRA_DATA"));
                Log.i(TAG, "onReceive: responseBuf.toString()==" + responseBuf.toString());
                byte[] tmpByte = ByteUtils.hexStringToByteArray(responseBuf.toString().replace(" ", ""));
                Log.i(TAG, "onReceive: tmpByte==" + Arrays.toString(tmpByte));

                // waiting for the whole packet
                if (tmpByte.length - 5 == Utils.getLengthFromToken(tmpByte)) {
                    byte[] b = EncryptionFilter.get().decrypt(tmpByte);
                    btPresenter.onBtDataReturned(b);

                    int i;
                    byte[] vendorId = new byte[4];
                    byte[] myTopOffMoney = new byte[2];
                    byte[] myTopOffTime = new byte[1];
                    responseBuf.setLength(0);
                    if (currentProcess != 5) {//GV阶段不清空
                        responseBuf1.setLength(0);
                    }

                    if (!Utils.checkErrorcode(mContext, b, isTimeOut, true)) {
                        Log.d("Disconnect", "in check error code");
                        disconnectBt();
                    } else {

                        Utils.printByteAsHex(b, getString(R.string.packet_from_device));

                        switch (currentProcess) {
                            case 2: // GP
                                Log.d(TAG, "Get Price");

                                if (b.length < 9) {
                                    ui_dialog_start_fail();
                                    disconnectBt();
                                    break;
                                }

                                isTimeOut = true;
                                mVendPrice = new byte[2];
                                byte[] text = new byte[1];

                                System.arraycopy(b, 6, mVendPrice, 0, 2);//获取VendPrice
                                System.arraycopy(b, 8, text, 0, 1);//获取按钮状态

                                byte firstByte = text[0];
                                Utils.printByteAsHex(mVendPrice, getString(R.string.get_price));
                                pulseMoney = Utils.getPriceFromValue(b);
                                Utils.printByteAsHex(mVendPrice);
                                Log.w(TAG, "mVendPrice" + ByteUtils.byteArrayToHexString(mVendPrice));
                                Log.w(TAG, "b & 2" + ((int) firstByte & 2));
                                String buttonStr = Integer.toBinaryString(Integer.parseInt(ByteUtils.byteArrayToHexString(text), 16));

                                String tmp = "";
                                for (i = 0; i < 8 - buttonStr.length(); i++) {
                                    tmp = "0" + tmp;
                                }
                                buttonStr = tmp + buttonStr;
                                startButtonEnable = "1".equals(buttonStr.substring(5, 6));
                                startButtonPressed = "1".equals(buttonStr.substring(4, 5));
                                canDoTopOff = "1".equals(buttonStr.substring(3, 4));
                                canDoSuperCycle = "1".equals(buttonStr.substring(2, 3));

                                if ((canDoTopOff || canDoSuperCycle) && b.length >= 12) {
                                    System.arraycopy(b, 9, myTopOffMoney, 0, 2);
                                    System.arraycopy(b, 11, myTopOffTime, 0, 1);
                                }
                                topOffMoneyNeeded = Utils.formatMoney(Utils.getPriceFromValue(b, 9));
                                topOffTime = String.valueOf(myTopOffTime[0]);


                                Log.i(TAG, "onReceive: canDoTopOff==" + canDoTopOff + "   canDoSuperCycle==" + canDoSuperCycle);
                                //新版本的步骤，弹出带有拨量和超强洗涤的dialog
                                if (isSupportNewTopOff) {
                                    if (cycleDialog != null && cycleDialog.isShowing()) {
                                        cycleDialog.dismiss();
                                    }
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, pulseMoney)) {
                                        openSingleTopOffDialog(mContext, mDeviceName, b);
                                    } else {
                                        isTimeOut = false;
                                        ui_dialog_refill_account();
                                        disconnectBt();
                                    }

                                    break;

                                }

                                //新的刷卡方式
                                if (Arrays.equals(magTagCode, mVendPrice) && (firstByte & 2) != 0) {
                                    Log.w(TAG, "---------new");
                                    if (cycleDialog == null || !cycleDialog.isShowing())
                                        openCycleDialog(mContext, vendorId);

                                    Log.d(TAG, "magTagCode");

                                    long currentTime2 = System.currentTimeMillis();
                                    Log.w(TAG, "currentTime2==" + currentTime2);
                                    if (currentTime2 < timeout) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBluetoothLeService.sendData(vendorId, "GP");
                                                gpCount += 1;
                                            }
                                        }, 2000L);

                                    } else {
                                        disconnectBt();
                                        cycleDialog.dismiss();
                                    }
                                    //老的刷卡方式
                                } else if (Arrays.equals(magTagCode, mVendPrice)) {
                                    Log.w(TAG, "---------old");
                                    LogToFile.w(TAG, "magTagCode");
                                    openConfirmCycleDialog(vendorId);
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                } else if (Arrays.equals(pulsesCode, machineType)) {
                                    if (cycleDialog != null && cycleDialog.isShowing()) {
                                        cycleDialog.dismiss();
                                    }

                                    if (topOffShowTimes == 0) {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        Log.w(TAG, "AppConfig.ACNT_BALANCE==" + AppConfig.ACNT_BALANCE);
                                        Log.w(TAG, "pulseMoney==" + pulseMoney);

                                        if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, pulseMoney)) {
                                            openPulseDialog(mContext, mDeviceName);
                                        } else {//余额不足
                                            isTimeOut = false;
                                            ui_dialog_refill_account();
                                            disconnectBt();
                                        }
                                    } else {//拨量之后
                                        progressBarOn1();
                                        if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, pulseMoney)) {
                                            byte[] combinedData = new byte[mVendPrice.length + mToken.length];
                                            System.arraycopy(mVendPrice, 0, combinedData, 0, mVendPrice.length);
                                            System.arraycopy(mToken, 0, combinedData, mVendPrice.length, mToken.length);
                                            // ----- Start Cycle Extend -----
                                            if (mBluetoothLeService.sendData(combinedData, "SE")) {
                                                currentProcess = 3;
                                            } else {
                                                ui_dialog_start_fail();
                                                disconnectBt();
                                            }
                                        } else {
                                            isTimeOut = false;
                                            ui_dialog_refill_account();
                                            disconnectBt();
                                        }


                                    }
                                } else {
                                    if (cycleDialog != null && cycleDialog.isShowing())
                                        cycleDialog.dismiss();

                                    if (topOffShowTimes != 0 && (canDoTopOff || canDoSuperCycle)) {
                                        progressBarOn1();
                                        if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, pulseMoney)) {
                                            byte[] combinedData = new byte[mVendPrice.length + mToken.length];
                                            System.arraycopy(mVendPrice, 0, combinedData, 0, mVendPrice.length);
                                            System.arraycopy(mToken, 0, combinedData, mVendPrice.length, mToken.length);
                                            // ----- Start Cycle Extend -----
                                            if (mBluetoothLeService.sendData(combinedData, "SE")) {
                                                currentProcess = 3;
                                            } else {
                                                ui_dialog_start_fail();
                                                disconnectBt();
                                            }
                                        } else {
                                            isTimeOut = false;
                                            ui_dialog_refill_account();
                                            disconnectBt();
                                        }
                                    } else {
                                        Log.d(TAG, "bottomSheetMoney");
                                        LogToFile.w(TAG, "bottomSheetMoney");
                                        bottomSheetMoney.setVisibility(View.VISIBLE);//显示底部的start cycle按钮
                                        bottomSheetToStart.setVisibility(View.VISIBLE);
                                        bottomSheetMoney.setText(Utils.formatMoney(pulseMoney));
                                        bottomSheetInst.setText(R.string.bottomsheet_youpay);
                                        String deviceId = mDeviceName;
                                        if (mDeviceName.length() > 3) {
                                            deviceId = mDeviceName.substring(mDeviceName.length() - 3);
                                        }

                                        if (isStack)
                                            bottomSheetLabelId.setText(getString(R.string.bottomsheet_machineid, stackLable));
                                        else if (!TextUtils.isEmpty(inputLabelId))
                                            bottomSheetLabelId.setText(getString(R.string.bottomsheet_machineid, inputLabelId));
                                        else
                                            bottomSheetLabelId.setText(getString(R.string.bottomsheet_machineid, deviceId));

                                        //判断余额是否够这次洗涤
                                        if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, pulseMoney)) {
                                            Log.w(TAG, "toggleBottomSheet1");
                                            toggleBottomSheet(BOTTOM_SHEET_OPEN);
                                        } else {
                                            isTimeOut = false;
                                            ui_dialog_refill_account();
                                            disconnectBt();
                                        }
                                    }
                                }
                                break;

                            case 3: // SE
                                isTimeOut = false;
                                toggleBottomSheet(BOTTOM_SHEET_CLOSE);
                                Log.d(TAG, "Start Cycle Extend");


                                // ----- Replace MyT with MyTs -----
                                byte[] verifiedToken = Utils.packVerify(b);

                                // ----- Check if price mismatched -----
                                if (!Utils.priceMismached(b)) {
                                    ConfigManager.saveValueToken(Utils.getMyTFromTs(verifiedToken));
                                    mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                                    String acntBal = Utils.getBalanceFromValue(mToken, false);
                                    Log.d(TAG, "acntBal===" + acntBal);
                                    ConfigManager.saveAcntBalance(acntBal);
                                    if (TextUtils.isEmpty(mainId)) {
                                        calculateBalance(acntBal);
                                    } else {
                                        ConfigManager.saveAcntBalance(acntBal);
                                        creditBalance.setText(Utils.formatMoney(String.valueOf(acntBal)));
                                    }
                                    String tokenString = ByteUtils.byteArrayToHexString(verifiedToken);

                                    ConfigManager.saveTokenList(tokenString);
                                    Log.e(TAG, "onReceive: 收到的数据是：" + Arrays.toString(b));
                                    Log.e(TAG, "onReceive: 准备上传的Token是：" + ByteUtils.byteArrayToHexString(verifiedToken));

                                    savedToken = tokenString;
                                    Log.e(TAG, "onReceive: tmpByte[5]==" + b[5]);
                                    canUpdate = b.length > 6 && b[5] != 0x11;
                                    if (isNetworkAvailable()) {
                                        bBleStartCycle = true;
                                        verifyToken();
                                        ConfigManager.saveNeedShowDialog(true);
                                    } else {
                                        saveUpdateToken(canUpdate, savedToken);
                                        ConfigManager.saveNeedShowDialog(false);
                                        if (mBluetoothLeService.sendData(null, "GV")) {
                                            currentProcess = 5;

                                            progressBarOff();
                                        }else {//获取周期出错
                                            ui_dialog_get_noInfo();
                                            disconnectBt();
                                        }
                                    }
                                } else {
                                    System.arraycopy(b, 6, mVendPrice, 0, 2);
                                    String tmpPrice = Utils.getPriceFromValue(b);
                                    bottomSheetMoney.setText(Utils.formatMoney(tmpPrice));
                                    if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, tmpPrice)) {
                                        Log.w(TAG, "toggleBottomSheet2");
                                        toggleBottomSheet(BOTTOM_SHEET_OPEN);
                                    } else {
                                        isTimeOut = false;
                                        ui_dialog_refill_account();
                                        refreshBlance();
                                        disconnectBt();
                                    }
                                }
                                isSupportNewTopOff = false;

                                break;

                            case 4: // EC
                                // clear timeout status
                                isTimeOut = false;
                                Log.i(TAG, "onReceive: END_CYCLE");
                                if (mBluetoothLeService.sendData(null, "GV")) {
                                    currentProcess = 5;

                                    progressBarOff();
                                }else{//获取周期出错
                                    ui_dialog_get_noInfo();
                                    disconnectBt();
                                }
                                break;

                            case 5: // GV
                                //获取FW信息
                                try {
                                    Log.i(TAG, "onReceive: GET_FIRMWARES_VERSION");

                                    mStatus = new RoomStatus();
                                    mStatus.setDeviceName(mDeviceName);
                                    mStatus.setSaveTimeLanguage(AppConfig.CURRENT_LANGUAGE);
                                    //每一项：类型(1字节) + 长度(1字节) + 内容
                                    int position = 7;

                                    int subLength1 = 0;
                                    for (int j = 0; j < b[6]; j++) {
                                        position += subLength1;

                                        subLength1 = b[position + 1];
                                        Log.i(TAG, "onReceive: position==" + position + "  subCount==" + subLength1);

                                        if (String.valueOf(b[position]).equals("2")) {
                                            StringBuffer stringBuffer = new StringBuffer();
                                            for (int index = 1; index <= subLength1; ++index) {
                                                if (b[position + index + 1] != 0) {
                                                    stringBuffer.append((char) Integer.parseInt(String.valueOf(b[position + index + 1])));
                                                }
                                            }

                                            String readerRoomId = stringBuffer.toString();
                                            Log.i("robin1", "onReceive: readerRoomId==" + readerRoomId);
                                            try {
                                                List<LocationResponse.Room> list = ConfigManager.getRoomList();
                                                Log.i("robin1", "onReceive: list==" + list);
                                                if (list != null && list.size() > 0) {
                                                    for (int i1 = 0; i1 < list.size(); i1 += 1) {
                                                        LocationResponse.Room room = list.get(i1);

                                                        if (room == null)
                                                            continue;
                                                        if (readerRoomId.equals(room.getRoomIdTrue())) {
                                                            room_name_or_number = getString(R.string.room_name_);
                                                            mStatus.setRoomName(room_name_or_number + room.getRoomName());
                                                            mStatus.setShowName(true);
                                                            break;
                                                        } else {
                                                            room_name_or_number = getString(R.string.room_number_);
                                                            mStatus.setRoomName(room_name_or_number + readerRoomId);
                                                            mStatus.setShowName(false);
                                                        }
                                                    }
                                                } else {
                                                    room_name_or_number = getString(R.string.room_number_);
                                                    mStatus.setRoomName(room_name_or_number + readerRoomId);
                                                    mStatus.setShowName(false);
                                                }
                                            } catch (Exception e) {
                                                room_name_or_number = getString(R.string.room_number_);
                                                mStatus.setRoomName(room_name_or_number + readerRoomId);
                                                mStatus.setShowName(false);
                                                Log.i("robin1", "onReceive: catch==" + e.getMessage());
                                                e.printStackTrace();
                                            }

                                        }
                                        if (String.valueOf(b[position]).equals("4")) {
                                            StringBuffer stringBuffer = new StringBuffer();
                                            for (int index = 1; index <= subLength1; ++index) {
                                                if (b[position + index + 1] != 0) {
                                                    stringBuffer.append((char) Integer.parseInt(String.valueOf(b[position + index + 1])));
                                                }
                                            }
                                            mStatus.setLabelId(stringBuffer.toString());
                                        }

                                        position += 2;

                                    }
                                    if (mBluetoothLeService.sendData(new byte[]{0x00}, "GI")) {
                                        currentProcess = 6;

                                        progressBarOff();
                                    } else {
                                        ui_dialog_get_noInfo();
                                        disconnectBt();
                                    }

                                } catch (Exception e) {
                                    ui_dialog_get_noInfo();
                                    disconnectBt();
                                }

                                break;
                            case 6: // GI 剩余时间
                                Log.i(TAG, "onReceive: GET_INFORMATION_REMANIN_TIME");

                                if(b.length>=8&&b[5]==0&&b[6]==0){
                                    mStatus.setRemainingTime(Long.parseLong(String.valueOf(b[7])) * 1000 * 60);
                                }

                                if (mBluetoothLeService.sendData(new byte[]{0x01}, "GI")) {
                                    currentProcess = 7;

                                    progressBarOff();
                                }else {
                                    ui_dialog_get_noInfo();
                                    disconnectBt();
                                }



                                break;
                            case 7: // GI 机器类型
                                Log.i(TAG, "onReceive: GET_INFORMATION_MACHINE_TYPE");
                                if (b.length >= 8 && b[5] == 0 && b[6] == 1) {
                                    mStatus.setMachineType(String.valueOf(Integer.parseInt(String.valueOf(b[7]))));
                                    if ("0".equals(mStatus.getMachineType())) {
                                        mStatus.setMachineType(getString(R.string.sr2_fragment_dryer));
                                        mStatus.setDryer(true);
                                    } else if ("1".equals(mStatus.getMachineType())) {
                                        mStatus.setMachineType(getString(R.string.sr2_fragment_washer));
                                        mStatus.setDryer(false);
                                    }
                                }
                                if (mBluetoothLeService.sendData(new byte[]{0x02}, "GI")) {
                                    currentProcess = 8;

                                    progressBarOff();
                                }else {
                                    ui_dialog_get_noInfo();
                                    disconnectBt();
                                }

                                break;
                            case 8: // GI 机器状态
                                Log.i(TAG, "onReceive: GET_INFORMATION_MACHINE_STATUS");
                                if (b.length >= 8 && b[5] == 0 && b[6] == 2) {
                                    mStatus.setMachineStatus(String.valueOf(Integer.parseInt(String.valueOf(b[7]))));
                                }
                                // fall through
                            default:
                                if (mStatus != null && mStatus.getRemainingTime() != 0) {
                                    Log.i("robin1", "onReceive: mStatus==" + mStatus.toString());



                                    if (statusMap != null) {

                                        //统计和计算部分
                                        if (parentList != null && !parentList.contains(mStatus.getRoomName())) {
                                            parentList.add(mStatus.getRoomName());
                                        }


                                        boolean isHaisMap = false;

                                        if (statusMap.isEmpty()) {
                                            childrenList.add(mStatus);
                                        } else if (statusMap.keySet().contains(mStatus.getRoomName())) {

                                            childrenList = statusMap.get(mStatus.getRoomName());
                                            boolean isContain = false;
                                            for (i = 0; i < childrenList.size(); i += 1) {
                                                if (mStatus.getLabelId()!=null&&mStatus.getLabelId().equals(childrenList.get(i).getLabelId())) {
                                                    childrenList.get(i).setRemainingTime(mStatus.getRemainingTime());
                                                    isContain = true;
                                                    isHaisMap = true;
                                                }
                                            }
                                            if (!isContain) {

                                                childrenList.add(mStatus);

                                            }

                                        } else {

                                            childrenList = new ArrayList<>();

                                            childrenList.add(mStatus);
                                        }
                                        Log.e(TAG, "statusMap: ");
                                        statusMap.put(mStatus.getRoomName(), childrenList);

                                        elv_cycleStatus.setAdapter(mAdapter);
                                        if (isHaisMap){
                                            ct = machineTimerMap.get(mStatus.getRoomName() + "," + mStatus.getLabelId());
                                            if (ct != null) {
                                                ct.cancel();
                                            }
                                            ct = new MyCountDownTimer(mStatus.getRemainingTime(), 60000, statusMap, parentList,mStatus);
                                            ct.start();
                                            machineTimerMap.put(mStatus.getRoomName() + "," + mStatus.getLabelId(), ct);

                                        }else{
                                            ct = new MyCountDownTimer(mStatus.getRemainingTime(), 60000, statusMap, parentList,mStatus);
                                            ct.start();
                                            machineTimerMap.put(mStatus.getRoomName() + "," + mStatus.getLabelId(), ct);

                                        }

                                        for (String key : statusMap.keySet()) {
                                            Log.i("robin1", "onReceive: key= " + key + "  value= " + statusMap.get(key));
                                        }


                                    }


                                }

                                ConfigManager.saveCycleStatus(gson.toJson(statusMap) + "/=0=/" + new Date().getTime());

                                Log.d(TAG, "default");
                                Toast.makeText(MainActivity.this, getString(R.string.start_success), Toast.LENGTH_LONG).show();

                                currentCount = ConfigManager.getSuccTimes();
                                isStartSucc = true; //对应disconnect应该是已启动
                                if (currentCount != -1 && topOffShowTimes == 0) {
                                    currentCount += 1;
                                    ConfigManager.saveSuccTimes(currentCount);
                                }
                                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED) && Utils.isNetworkAvailable(mContext)) {
                                    setReferredMark();
                                }
                                ConfigManager.saveSuccTimes4Normal(ConfigManager.getSuccTimes4Normal() + 1);

                                //发送CO指令
                                if (mBluetoothLeService.sendData(sendCO(), "CO")) {
                                    currentProcess = 9;

                                    progressBarOff();
                                } else {
                                    disconnectBt();
                                }

                                break;

                            case 9: // CO
                                startMachineTimes += 1;
                                Log.i(TAG, "onReceive: ###################################DO_COIN_COLLECTION");
                                if (Utils.isNetworkAvailable(mContext) && b.length >= 6 && b[5] == 0) {
                                    sendCoinCollectResult(b);
                                }
                                if (canDoTopOff && startMachineTimes > 0 || canDoSuperCycle && topOffShowTimes == 0) {
                                    openTopOffDialog();
                                } else {
                                    disconnectBt();
                                }
                                break;

                            case 22: // AR
                                Log.d(TAG, "Activate RSA");
                                if (ByteUtils.isCommand(ByteUtils.subByteArray(b, 3, 5), "AR") && b[5] == 0x00) {
                                    EncryptionFilter.get().setRSAEncryptAbility(true);
                                    Log.d(TAG, "加密激活");
                                    for (i = 0; i < 4; i++) {
                                        if (ByteUtils.isEmpty(mToken)) {
                                            vendorId[i] = 0x00;
                                        } else {
                                            vendorId[i] = mToken[i + 6];
                                        }
                                    }

                                    // ----- Get Price -----
                                    if (mBluetoothLeService.sendData(vendorId, "GP")) {
                                        long currentTime = System.currentTimeMillis();
                                        timeout = currentTime + 60 * 1000;
                                        currentProcess = 2;
                                    } else {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    }
                                } else {
                                    EncryptionFilter.get().setRSAEncryptAbility(false);
                                    ui_dialog_start_fail();
                                    disconnectBt();
                                }
                                break;

                            // shellkey
                            case 21: // CS
                                Log.d(TAG, "Check ShellKey");
                                // Check if shell key correct and store
                                if (ByteUtils.isCommand(ByteUtils.subByteArray(b, 3, 5), "CS") && b[5] == 0x00) {
                                    AppConfig.SHELL_KEY = ByteUtils.byteArrayToHexString(ByteUtils.subByteArray(b, 6, 25));
                                    String customizedPart = AppConfig.SHELL_KEY.length() > 6 ? AppConfig.SHELL_KEY.substring(6) : "";
                                    String randomNum = ByteUtils.byteArrayToHexString(ByteUtils.subByteArray(b, 25, 41));
                                    if (randomNum.length() == 32 && EncryptionFilter.get().initShellKeyEncrypt(customizedPart)) {
                                        byte[] randomHex = ByteUtils.hexStringToByteArray(randomNum);
                                        String generatedRandom32 = EncryptionFilter.get().getRandom(16);
                                        byte[] generatedRandomHex = ByteUtils.hexStringToByteArray(generatedRandom32);
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                                        String time = dateFormat.format(new Date());

                                        byte[] timeHex = ByteUtils.hexStringToByteArray(time);
                                        if (randomHex.length != 16 || generatedRandomHex.length != 16 || timeHex.length != 7) {
                                            ui_dialog_start_fail();
                                            disconnectBt();
                                            break;
                                        }

                                        if (mBluetoothLeService.sendData(ByteUtils.joinByteArray(randomHex, generatedRandomHex, timeHex), "AR") && EncryptionFilter.get().initRandomNumEncrypt(generatedRandom32)) {
                                            currentProcess = 22;
                                        } else {
                                            ui_dialog_start_fail();
                                            disconnectBt();
                                        }
                                    } else {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    }
                                } else {
                                    ui_dialog_start_fail();
                                    disconnectBt();
                                }
                                break;
                            case 1: // VI
                                Log.d(TAG, "Check Vendor Id");

                                // vendor id from token
                                for (i = 0; i < 4; i++) {
                                    if (ByteUtils.isEmpty(mToken)) {
                                        vendorId[i] = 0x00;
                                    } else {
                                        vendorId[i] = mToken[i + 6];
                                    }
                                }

                                gpData = new byte[4];
                                gpData = vendorId;

                                Log.w(TAG, "tmpByte.length==" + b.length);
                                if (b.length > 9) {
                                    machineType = new byte[1];
                                    System.arraycopy(b, 9, machineType, 0, 1);
                                }

                                isSupportNewTopOff = ByteUtils.getSupportNewTopOff(b);

                                if (EncryptionFilter.get().isSupportRSA(b)) {
                                    if (AppConfig.SHELL_KEY == null || AppConfig.SHELL_KEY.length() != 38) {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    } else if (mBluetoothLeService.sendData(ByteUtils.hexStringToByteArray(AppConfig.SHELL_KEY), "CS")) {
                                        currentProcess = 21;
                                    } else {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    }
                                } else {
                                    // ----- Get Price -----
                                    if (mBluetoothLeService.sendData(vendorId, "GP")) {
                                        long currentTime = System.currentTimeMillis();
                                        timeout = currentTime + 60 * 1000;
                                        currentProcess = 2;
                                    } else {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    }
                                }
                                break;

                        }
                    }
                }
            }
        }
    };



}
