package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.le.ScanCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {

    private String TAG = "robin";
    private String TAG1 = "btbt";
    private ScanCallback mScanCallback;
    private ScanCallback mScanCallback4Check;
    boolean mScanning;
    private String mDeviceName = "";
    boolean mProgressed = false;
    int tryTimes = 1;
    private String mDeviceSNO = "";
    private String mProductCode = "";
    private String mOldQrCode = "";

    private boolean ifDialogShow=false;

    private BluetoothLeService mBluetoothLeService;
    private boolean isStartInternet=true;

    private HashMap<String, ArrayList<String>> bgUploadMap;

    private String inputLabelId="";

    String pulseEnterMachineLabelId = "";

    ///////////////////////////////////////////////////////////////////////////
    // Bluetooth command
    ///////////////////////////////////////////////////////////////////////////

    private byte[] buildCheckValue(byte[] verifyBytes, boolean isQuantity) {

        byte[] prefix_CO = "CO".getBytes();

        int rlen = prefix_CO.length + verifyBytes.length + 1;

        byte[] quantity = new byte[rlen];
        System.arraycopy(prefix_CO, 0, quantity, 0, prefix_CO.length);
        System.arraycopy(verifyBytes, 0, quantity, prefix_CO.length, verifyBytes.length);

        if (!isQuantity) {
            quantity[rlen - 1] = 0x01;
        } else {
            quantity[rlen - 1] = 0x00;
        }

        byte[] cmdValue = null;
        try {
            cmdValue = mEncrypt.encryptData(quantity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmdValue;
    }

    private void saveUpdateToken(boolean offlineMode, String token) {
        Log.i(TAG, "saveOfflineToken1: canUpdate==" + offlineMode);
        Log.i(TAG, "saveOfflineToken1: mDeviceName==" + mDeviceName);
        Log.i(TAG, "saveOfflineToken1: tokenList==" + (token));
        ArrayList<String> list;
        if (!offlineMode) {
            if (bgUploadMap != null && bgUploadMap.get(mDeviceName) != null) {
                list = bgUploadMap.get(mDeviceName);
            } else {
                list = new ArrayList<>();
            }
            list.add(token);
            bgUploadMap.put(mDeviceName, list);
        } else {
            token = "UPDATE-" + token;
            if (bgUploadMap != null && bgUploadMap.get(mDeviceName) != null) {
                list = bgUploadMap.get(mDeviceName);
            } else {
                list = new ArrayList<>();
            }
            Log.e(TAG, "saveUpdateToken: size==" + list.size());

            if (list.size() != 0) {
                // Only one UPDATE- entry is kept per device; replace it if present.
                boolean isContainsUpdate = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).startsWith("UPDATE-")) {
                        list.set(i, token);
                        isContainsUpdate = true;
                        break;
                    }
                }
                if (!isContainsUpdate) {
                    list.add(token);
                }

            } else {
                list.add(token);
            }
            Log.e(TAG, "saveUpdateToken: list2==" + list);
            bgUploadMap.put(mDeviceName, list);
        }
        Utils.writeStringToFile(gson.toJson(bgUploadMap));
    }


    @SuppressLint("StringFormatMatches")
    private void showRatingDialog() {
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_rating, null);
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setView(dialog_view).setCancelable(false).create();
        final AlertDialog mDialog = build.show();
        TextView dialog_title = dialog_view.findViewById(R.id.tv_dialog_title);
        dialog_title.setText(String.format(getString(R.string.rating_dialog_title,getString(R.string.app_name))));
        View likeText = dialog_view.findViewById(R.id.btn_rate_now);
        likeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConfigManager.saveSuccTimes(-1);
                mDialog.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Uri uri = Uri.parse("https://market.android.com/details?id="
                            + mContext.getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            }
        });
        View later = dialog_view.findViewById(R.id.btn_remind_me_later);
        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConfigManager.saveNeedShowDialog(true);
                ConfigManager.saveSuccTimes(0);
                mDialog.dismiss();
            }
        });
    }

    @SuppressLint("StringFormatMatches")
    private void showRatingDialogNew() {
            CommonDialog.openDialog(this, getString(R.string.dig_btn_home_yes1), "", getString(R.string.dig_btn_home_no1), "",
                    String.format(getString(R.string.dig_msg_home_1),getString(R.string.app_name)), -1, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ConfigManager.saveNeedShowDialog(true);
                            if (ConfigManager.getSuccTimes() > 32) {
                                CommonDialog.openDialog(MainActivity.this, getString(R.string.dig_btn_home_yes3),
                                        getString(R.string.dig_btn_home_neutral), getString(R.string.dig_btn_home_no2), getString(R.string.dig_title_home_3), "", R.mipmap.launcher, false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ConfigManager.saveSuccTimes(-1);

                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Uri uri = Uri.parse("https://market.android.com/details?id="
                                                            + mContext.getPackageName());
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(it);
                                                }
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ConfigManager.saveSuccTimes(-1);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, null);
                            } else {
                                CommonDialog.openDialog(MainActivity.this, getString(R.string.dig_btn_home_yes3), "",
                                        getString(R.string.dig_btn_home_no2), getString(R.string.dig_title_home_3), "",R.mipmap.launcher, false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ConfigManager.saveSuccTimes(-1);
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Uri uri = Uri.parse("https://market.android.com/details?id="
                                                            + mContext.getPackageName());
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(it);
                                                }
                                            }
                                        }, null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, null);
                            }
                        }
                    }, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ConfigManager.saveNeedShowDialog(true);
                    CommonDialog.openDialog(MainActivity.this, getString(R.string.dig_btn_home_yes2), "",
                            getString(R.string.dig_btn_home_no2), "",String.format(getString(R.string.dig_msg_home_2),getString(R.string.app_name)), -1, false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                                    startActivity(intent);
                                }
                            }, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null);
                }
            }, null);

    }

    private byte[] sendVI() {
        byte[] cmd = new byte[AppConfig.VENDOR_ID.length() + 4];

        byte[] prefix_VI = AppConfig.VENDOR_ID.getBytes();

        byte[] mVendorID = "TTI".getBytes();

        System.arraycopy(prefix_VI, 0, cmd, 0, prefix_VI.length);
        System.arraycopy(mVendorID, 0, cmd, prefix_VI.length, mVendorID.length);

        cmd[prefix_VI.length + mVendorID.length] = (byte) 0x9D;

        return cmd;
    }

    @Override
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.dialog_privacy_cancel:
                logout(null);
                break;
            case R.id.dialog_privacy_ok:
                AppConfig.SHOW_PIRVACY="0";
                ConfigManager.savePrivacy("0");
                Log.w("----","USER_ID"+ AppConfig.USER_ID);
                ConfigManager.savePrivacyList(AppConfig.USER_ID);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("cycleNotification".equals(intent.getStringExtra("fromWhat"))) {
            CommonDialog.openSingleDialog(MainActivity.this, intent.getStringExtra("title"), intent.getStringExtra("content"),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MyApplication.CycleFinishedInfo = "";
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Bluetooth enable request
                if (resultCode == Activity.RESULT_OK) {
                    mBluetoothLeService.leScanInit();
                    startScan();
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.unable_use_bt),
                            getString(R.string.turn_on_bt));
                    progressBarOff();
                }
                break;
            case 333:
                // Location permission request
                if (resultCode == Activity.RESULT_OK) {
                    mBluetoothLeService.leScanInit();
                    startScan();
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.unable_use_bt),
                            getString(R.string.location_permission));
                    progressBarOff();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    mBluetoothLeService.leScanInit();
                    openInputVendor();
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.unable_use_bt),
                            getString(R.string.turn_on_bt));
                    progressBarOff();
                }
                break;
            case 3:
                mBluetoothLeService.leScanInit();
                startScanSrc();
                break;
            case IntentIntegrator.REQUEST_CODE:
                IntentResult tmp_result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (tmp_result.getContents() != null) {
                    String qrcode = tmp_result.getContents();
                    Pattern p = Pattern.compile("<(.*?)>");
                    Matcher m = p.matcher(qrcode);

                    while (m.find()) {

                        String tag = m.group(1); // label id

                        if (tag.length() == 3) {

                            mOldQrCode = tag;
                            pulseEnterMachineLabelId = tag;
                            inputLabelId = tag;
                            mDeviceName = tag;

                        } else if (tag.length() == 18 && tag.startsWith("TTI")) {
                            mDeviceSNO = tag.substring(12, 18);
                            mDeviceName = tag;

                        } else if (tag.length() == 16) {

                            mDeviceSNO = tag.substring(10, 16);
                            mProductCode = tag.substring(8, 10);
                            mDeviceName = mDeviceSNO;
                            pulseEnterMachineLabelId = "";
                        }
                    }
                } else {
                    mDeviceName = "";
                    if (progressBar.isShown()) progressBarOff();
                    dismissProgressDialog();
                }

                if (mScanning) {
                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                    mScanning = false;
                }

                // Find a proper device from the QR code, so start
                // connecting it.
                if (("".equals(mDeviceName)) || (resultCode != Activity.RESULT_OK) || (data == null)) {
                    if (("".equals(mDeviceName)) && (resultCode == Activity.RESULT_OK) && (data != null)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.invalid_qr_code),
                                getString(R.string.scan_valid_qr_code));
                    }
                } else {
                    if (isNetworkAvailable()) {
                        getToken(2);
                    } else {
                        if ("0".equals(AppConfig.OFFLINE)) {
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                                    getString(R.string.err_refill_msg));
                        } else {
                            openProgressDialog(getString(R.string.washboard_process_popup));
                            scanLeDevice(true, 1);
                        }
                    }
                }

                break;
            case 101:
                if (resultCode == 102) {
                    mainName = data.getStringExtra("mainName");
                    mainId = data.getStringExtra("mainId");
                    isStartInternet=false;
                    getSubAccountList(true);
                }
                break;
            default:
                break;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Bluetooth connection
    ///////////////////////////////////////////////////////////////////////////


    Timer mTimer;
    private Handler mHandler;

    private void scanLeDevice(boolean enable, int ftype) {

        ifDialogShow=true;
        if (enable) {

            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;

                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                        if (tryTimes == 1) uploadCheckMachine();
                        Log.i(TAG1, "run: 结束扫描,map大小：" + checkMachineMap.size() + "  \nmap==" + checkMachineMap);
                        checkMachineMap.clear();
                        mBluetoothLeService.stopScan(mScanCallback4Check, mLeScanCallback4Check);

                    }
                    invalidateOptionsMenu();
                }
            }, 10000);


            try {
                mTimer = new java.util.Timer();
                mTimer.schedule(
                        new java.util.TimerTask() {
                            @Override
                            public void run() {

                                final Handler uiHandler = new Handler(Looper.getMainLooper());

                                // Retry the scan up to 5 times unless a connection has progressed.
                                if (!mProgressed) uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tryTimes != 5) {
                                            tryTimes = tryTimes + 1;
                                            ifDialogShow=true;
                                            scanLeDevice(true, ftype);
                                        } else {

                                            tryTimes = 1;
                                            ifDialogShow=false;
                                            dismissProgressDialog();
                                            if (ftype == 1) {
                                                CommonDialog.openSingleDialog(mContext, getString(R.string.machine_not_found),
                                                        getString(R.string.please_scan_again));
                                            } else {
                                                CommonDialog.openSingleDialog(mContext, getString(R.string.machine_not_found),
                                                        getString(R.string.check_machine_number));
                                            }
                                        }
                                    }
                                });
                            }
                        }, 10000
                );
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(TAG, "Timer was canceled");
            }


            mScanning = true;

            if (mBluetoothLeService != null) {

                mBluetoothLeService.startScan(mScanCallback, mLeScanCallback);

                Log.i(TAG1, "run: 开始扫描");
                checkMachineMap=new HashMap<>();
                mBluetoothLeService.startScan(mScanCallback4Check,mLeScanCallback4Check);
            }


        } else {

            mScanning = false;

            if (!(mBluetoothLeService == null)) {
                mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
            }
        }

        invalidateOptionsMenu();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Scan QR codes.
    ///////////////////////////////////////////////////////////////////////////

    private void startScan() {

        mProgressed = false;

        IntentIntegrator intentIntegrator = new IntentIntegrator(this);

        intentIntegrator.setCaptureActivity(AnyOrientationCaptureActivity.class);

        intentIntegrator.setPrompt(getString(R.string.qr_code_viewfinder));
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.initiateScan();
    }


    HashMap<String, CheckMachine> checkMachineMap;

    Gson gson;


    private retrofit2.Callback<CoinCollectionResponse> coinCollectionCallback = new retrofit2.Callback<CoinCollectionResponse>() {
        @Override
        public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {
        }

        @Override
        public void onFailure(Call<CoinCollectionResponse> call, Throwable throwable) {
        }
    };

    private void sendCoinCollectResult(byte[] data) {

        // Drop the 3-byte header and 2-byte trailer, then the 2 leading bytes of the payload.
        byte[] rData = new byte[data.length - 5];
        System.arraycopy(data, 3, rData, 0, rData.length);
        byte[] rQuantity = new byte[rData.length - 2];
        System.arraycopy(rData, 2, rQuantity, 0, rQuantity.length);

        String quantity = ByteUtils.byteArrayToHexString(rQuantity);
        WbApiModule.doCoinCollection(coinCollectionCallback, quantity);
    }

}
