package com.evvolin.kiosoft2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.LogToFile;
import com.evvolin.kiosoft2.utils.Utils;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity  implements IBTMainView, CenterDialog.OnCenterItemClickListener {

    ProgressDialog progressDialog;
    Dialog pulsesDialog;
    Dialog cycleDialog;
    Dialog topOffDialog;

    private String TAG = "casey";

    byte[] mToken;

    private BluetoothLeService mBluetoothLeService;

    private ScanCallback mScanCallback4AutoDetect;

    boolean deviceFound = false;

    boolean isStack = false;

    int currentProcess = 0;

    HashSet<String> srcSet;
    Timer mTimer;
    String stackLable;
    int deviceCount=0;
    String srcSaved="";

    String pulseMoney;

    private boolean isSupportNewTopOff;

    private void startScanSrc() {
        deviceCount=0;
        srcSet = new HashSet<String>();
        mBluetoothLeService.startScan(mScanCallback4AutoDetect,mLeScanCallback4AutoDetect);

        try {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mBluetoothLeService!=null) {
                        mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
                    }
                    if (!deviceFound) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "run: 超时扫描，用默认src去getlocation");
                                WbApiModule.getLocation(locationCallback);
                            }
                        });
                    }
                }
            }, 5000L);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Timer was canceled");
        }
    }

    @Override
    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }

    private void openTopOffDialog(){
        //关闭超时Timer
        isTimeOut = true;
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        topOffShowTimes++;
        LogToFile.w(TAG,"openTopOffDialog");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout rl_pulse = (RelativeLayout) inflater.inflate(R.layout.bottomsheet_topoff, null);
        TextView tvInst = (TextView) rl_pulse.findViewById(R.id.tv_inst);
        TextView pulseTime = (TextView) rl_pulse.findViewById(R.id.bottomsheet_topoff_time);
        TextView pulseMoney = (TextView) rl_pulse.findViewById(R.id.bottomsheet_topoff_money);

        if (topOffShowTimes==1) tvInst.setText(getString(R.string.bottomsheet_topoff_1));
        else tvInst.setText(getString(R.string.bottomsheet_topoff_4));

        if ("0".equals(topOffTime)){
            pulseTime.setText("extra");
        }else {
            pulseTime.setText(topOffTime);
        }
        pulseMoney.setText(topOffMoneyNeeded);
        topOffDialog = new Dialog(mContext, R.style.dialog2);//R.style.dialog是在style里面编写的主题
        Window window = topOffDialog.getWindow();
        topOffDialog.setCancelable(false);
        topOffDialog.show();
        topOffDialog.getWindow().setContentView(rl_pulse);
        window.setGravity(Gravity.BOTTOM);//此处可以设置Dialog显示的位置
        WindowManager.LayoutParams lp = topOffDialog.getWindow()
                .getAttributes();

        DisplayMetrics dm2 = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int screenWidth2 = dm2.widthPixels;
        int screenHeight2 = dm2.heightPixels;
        int heightPx = (int)Utils.dp2px(400f, MainActivity.this);
        lp.width = screenWidth2;
        lp.height = heightPx;
        topOffDialog.getWindow().setAttributes(lp);//此处可以设置Dialog显示大小
        final Button btnCancel = rl_pulse.findViewById(R.id.btn_bottomsheet_cancel);
        btnCancel.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnCancel.setEnabled(true);
            }
        }, 2000L);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                isStack = false;
                canDoTopOff = false;
                canDoSuperCycle = false;
                bTopOffOking = true;
                topOffDialog.dismiss();
                disconnectBt();
            }
        });
        final Button btnOK = rl_pulse.findViewById(R.id.btn_bottomsheet_ok);
        btnOK.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnOK.setEnabled(true);
            }
        }, 2000L);
        bTopOffOking= false;
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TopOff
                getToken(5);
                topOffDialog.dismiss();
                //禁止左滑菜单
                if(drawer!=null) {
                    bTopOffOking = true;
                    drawer.setDrawerLockMode(1);
                }
            }
        });
    }

    String pulseEnterMachineLabelId ="";
    public void openPulseDialog(Context context,String deviceName) {
        pulses=1;
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout rl_pulse = (RelativeLayout) inflater.inflate(R.layout.bottomsheet_pulses, null);
        final TextView pulseMoney = (TextView) rl_pulse.findViewById(R.id.bottomsheet_pulse_money);
        final TextView pulseLabelId = (TextView) rl_pulse.findViewById(R.id.bottomsheet_pulse_labelid);
        Log.w(TAG, "deviceName==" + deviceName);
        if (TextUtils.isEmpty(pulseEnterMachineLabelId)) {
            pulseEnterMachineLabelId = deviceName.length()>3?deviceName.substring(deviceName.length() - 3):deviceName;
        }
        if(isStack){
            pulseLabelId.setText(getString(R.string.bottomsheet_machineid,stackLable));
        }else{
            pulseLabelId.setText(getString(R.string.bottomsheet_machineid,pulseEnterMachineLabelId));
        }
        pulseMoney.setText(Utils.formatMoney(MainActivity.this.pulseMoney));

        pulsesDialog = new Dialog(context, R.style.dialog);
        Window window = pulsesDialog.getWindow();
        pulsesDialog.setCancelable(false);
        pulsesDialog.show();
        pulsesDialog.getWindow().setContentView(rl_pulse);
        window.setGravity(Gravity.BOTTOM);//此处可以设置Dialog显示的位置
        WindowManager.LayoutParams lp = pulsesDialog.getWindow()
                .getAttributes();

        DisplayMetrics dm2 = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int screenWidth2 = dm2.widthPixels;
        int screenHeight2 = dm2.heightPixels;
        lp.width = screenWidth2;
        lp.height = screenHeight2/2;
        pulsesDialog.getWindow().setAttributes(lp);//此处可以设置Dialog显示大小

        ((ImageView) rl_pulse.findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pulses<30) {
                    pulses++;
                }
                pulseMoney.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(MainActivity.this.pulseMoney) * pulses)));
            }
        });

        ((ImageView) rl_pulse.findViewById(R.id.btn_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pulses > 1) {
                    pulses--;
                }
                pulseMoney.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(MainActivity.this.pulseMoney) * pulses)));
            }
        });

        ((Button)rl_pulse.findViewById(R.id.btn_pulse_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                isStack = false;
                disconnectBt();
                pulsesDialog.dismiss();
                pulseEnterMachineLabelId = "";
            }
        });

        ((Button)rl_pulse.findViewById(R.id.btn_pulse_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulseEnterMachineLabelId = "";

                String payTime = Integer.toHexString(Integer.parseInt(MainActivity.this.pulseMoney)*pulses);

                Log.w(TAG,"priceHex=="+payTime);
                if(payTime.length()<4){
                    String preZero="";
                    for(int i=0;i<4-payTime.length();i++){
                        preZero+="0";
                    }

                    payTime=preZero+payTime;
                }

                byte[] pricebyte= ByteUtils.hexStringToByteArray(payTime);
                byte[] sendData = new byte[pricebyte.length + mToken.length];
                System.arraycopy(pricebyte, 0, sendData, 0, pricebyte.length);
                System.arraycopy(mToken, 0, sendData, pricebyte.length, mToken.length);

                isStack = false;
                if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,String.valueOf(Integer.parseInt(MainActivity.this.pulseMoney)*pulses))) {  //有足够的钱
                    if (mBluetoothLeService.sendData(sendData,"SE")) {
                        currentProcess =3;
                        if(startButtonEnable){
                            if(startButtonPressed){
                                openProgressDialog(getString(R.string.washboard_process_popup2));
                            }else{
                                openProgressDialog(getString(R.string.washboard_process_popup));
                            }
                        }else{
                            openProgressDialog(getString(R.string.washboard_process_popup2));
                        }
                        pulsesDialog.dismiss();
                    } else {
                        MainActivity.this.ui_dialog_start_fail();
                        disconnectBt();
                        pulsesDialog.dismiss();
                    }
                } else {//money not enough
                    isTimeOut = false;
                    ui_dialog_refill_account();
                    refreshBlance();

                    //关闭蓝牙
                    disconnectBt();
                    pulsesDialog.dismiss();
                }
            }
        });
    }

    private int singleTopOffTotalMoney;
    private void openSingleTopOffDialog(final Context context,String deviceName,byte[] payload){
        ByteBuffer bbf = ByteBuffer.wrap(payload);
        byte checkbyte =bbf.get(8);
        //checkbit
        if((checkbyte&64)==0) {
            CommonDialog.openSingleDialog(context,getString(R.string.err_cannot_connect_title), getString(R.string.err_cannot_connect_msg));
            disconnectBt();
            return;
        }
        final int topoffInfo[] = new int[8];
        topoffInfo[0] = 99;
        topoffInfo[1] = bbf.getShort(6);
        topoffInfo[2] = bbf.getShort(12);
        topoffInfo[3] = bbf.get(15);
        topoffInfo[4] = bbf.get(14);
        topoffInfo[5] = 0;
        topoffInfo[6] = topoffInfo[1] + topoffInfo[5] * topoffInfo[2];
        topoffInfo[7] = topoffInfo[3] + topoffInfo[5] * topoffInfo[4];

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View layout = inflater.inflate(R.layout.bottomsheet_single_topoff, null);
        final TextView pulseMoney = layout.findViewById(R.id.bottomsheet_single_money);
        final TextView pulseLabelId = layout.findViewById(R.id.bottomsheet_single_labelid);
        pulseLabelId.setText(getString(R.string.bottomsheet_machineid,deviceName.length()>3?deviceName.substring(deviceName.length() - 3):deviceName));

        pulseMoney.setText(String.format(getString(R.string.pay_money_for_time),Utils.formatMoney(String.valueOf(topoffInfo[6])),String.valueOf(topoffInfo[7])));

        pulsesDialog = new Dialog(MainActivity.this, R.style.dialog);
        Window window = pulsesDialog.getWindow();
        pulsesDialog.setCancelable(false);
        pulsesDialog.show();
        pulsesDialog.getWindow().setContentView(layout);
        window.setGravity(Gravity.BOTTOM);//此处可以设置Dialog显示的位置
        WindowManager.LayoutParams lp = pulsesDialog.getWindow()
                .getAttributes();

        DisplayMetrics dm2 = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int screenWidth2 = dm2.widthPixels;
        int screenHeight2 = dm2.heightPixels;
        lp.width = screenWidth2;
        lp.height = screenHeight2/2;
        pulsesDialog.getWindow().setAttributes(lp);//此处可以设置Dialog显示大小

        ((ImageView) layout.findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.addSingleTopOffTime(topoffInfo, deviceName)) {
                    pulseMoney.setText(String.format(getString(R.string.pay_money_for_time), Utils.formatMoney(String.valueOf(topoffInfo[6])),String.valueOf(topoffInfo[7])));
                }

            }
        });

        ((ImageView) layout.findViewById(R.id.btn_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.minusSingleTopOffTime(topoffInfo)) {
                    pulseMoney.setText(String.format(getString(R.string.pay_money_for_time), Utils.formatMoney(String.valueOf(topoffInfo[6])),String.valueOf(topoffInfo[7])));
                }
            }
        });

        ((Button)layout.findViewById(R.id.btn_single_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                ifDialogShow = false;
                disconnectBt();
                pulsesDialog.dismiss();
                isSupportNewTopOff = false;
            }
        });

        ((Button)layout.findViewById(R.id.btn_single_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleTopOffTotalMoney = topoffInfo[6];
                String payTime = Integer.toHexString(topoffInfo[6]);
                Log.w(TAG,"priceHex=="+payTime);
                if(payTime.length()<4){
                    String preZero="";
                    for(int i=0;i<4-payTime.length();i++){
                        preZero+="0";
                    }

                    payTime=preZero+payTime;
                }

                byte[] pricebyte= ByteUtils.hexStringToByteArray(payTime);
                byte[] sendData = new byte[pricebyte.length + mToken.length];
                System.arraycopy(pricebyte, 0, sendData, 0, pricebyte.length);
                System.arraycopy(mToken, 0, sendData, pricebyte.length, mToken.length);
                if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,topoffInfo[6])) {  //有足够的钱
                    if (mBluetoothLeService.sendData(sendData, "SE")) {
                        currentProcess =3;
                        openProgressDialog(getString(R.string.washboard_process_popup));
                        pulsesDialog.dismiss();
                    } else {
                        CommonDialog.openSingleDialog(context,getString(R.string.err_cannot_connect_title), getString(R.string.err_cannot_connect_msg));
                        //关闭蓝牙
                        disconnectBt();
                        pulsesDialog.dismiss();
                    }
                } else {//金额不足
                    isTimeOut = false;
                    CommonDialog.openSingleDialog(context, getString(R.string.insufficient_funds), getString(R.string.refill_account));
                    refreshBlance();
                    //关闭蓝牙
                    disconnectBt();
                    pulsesDialog.dismiss();
                }
            }
        });

        final View space = layout.findViewById(R.id.space_minus_right);
        space.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (space.getWidth() <= 2) {
                    float textSize = pulseMoney.getTextSize()-1;
                    pulseMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    pulseLabelId.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        });
    }

    public void openCycleDialog(Context context,byte[] payload) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout rl_pulse = (RelativeLayout) inflater.inflate(R.layout.bottomsheet_cycle, null);

        cycleDialog = new Dialog(context, R.style.dialog);
        Window window = cycleDialog.getWindow();
        cycleDialog.setCancelable(false);
        cycleDialog.show();
        cycleDialog.getWindow().setContentView(rl_pulse);
        window.setGravity(Gravity.BOTTOM);//此处可以设置Dialog显示的位置
        WindowManager.LayoutParams lp = cycleDialog.getWindow()
                .getAttributes();

        DisplayMetrics dm2 = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int screenWidth2 = dm2.widthPixels;
        int screenHeight2 = dm2.heightPixels;
        lp.width = screenWidth2;
        lp.height = screenHeight2/2;
        cycleDialog.getWindow().setAttributes(lp);//此处可以设置Dialog显示大小
        cycleDialog.setCancelable(false);

        ((Button)rl_pulse.findViewById(R.id.btn_cycle_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                isStack = false;
                disconnectBt();
                cycleDialog.dismiss();
            }
        });

        progressBarOff();
        dismissProgressDialog();
    }

    private boolean isTimeOut = false;
    private boolean ifDialogShow = false;

    boolean startButtonEnable = false;  //do we need to use S1 button to manual start washboard
    boolean startButtonPressed = false; //if service need to press start button
    boolean canDoTopOff = false;
    boolean canDoSuperCycle = false;
    int topOffShowTimes=0;
    String topOffMoneyNeeded="";
    String topOffTime="";
    int pulses = 1;

    private boolean bTopOffOking = false;

    /**
     * Callback for BLE SCAN data capture
     * This method will be called on scanning for bluetooth
     */
    private void bleCallback(BluetoothDevice result) {
        if(result != null){
            String name = result.getName();
            if(name != null) {
                if (name.toUpperCase().startsWith("TTICRBT")) {
                    deviceFound = true;
                    mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
                    mTimer.cancel();
                    try {
                        srcSaved = name.substring(8, 15);
                        WbApiModule.getLocation(locationCallback, srcSaved);
                    } catch (Exception e) {
                        deviceFound = false;
                    }
                } else {
                    deviceFound = true;
                    mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
                    mTimer.cancel();
                    Log.e(TAG, "bleCallback: " + result.getName());
                    try {
                        srcSaved = name.substring(2, 9);
                        WbApiModule.getLocation(locationCallback, srcSaved);
                    } catch (Exception e) {
                        deviceFound = false;
                    }
                }
            }
        }
    }
}
