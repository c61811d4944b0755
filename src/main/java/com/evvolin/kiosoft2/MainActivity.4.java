package com.evvolin.kiosoft2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {


    @BindView(R.id.user_id)
    TextView userIdView;

    @BindView(R.id.balance_credit)
    TextView creditBalance;

    @BindView(R.id.balance_bonus)
    TextView bonusBalace;

    @BindView(R.id.bonus_bal_container)
    LinearLayout bonusBalContainer;

    @BindView(R.id.ll_refill)
    LinearLayout ll_refill;

    private BluetoothLeService mBluetoothLeService;

    private String TAG = "robin";

    byte[] mToken;
    int tokenOnCreate;
    boolean tokenApiCalled = false;
    private boolean isStartInternet =  true;

    public String lastMainId = "";
    public String lastMainName = "";
    private retrofit2.Callback<TokenResponse> tokenCallback = new retrofit2.Callback<TokenResponse>() {

        @Override
        public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
            tokenApiCalled = false;
            isStartInternet =  true;
            dismissProgressDialogGetToken();
            Log.w("Okhttp-----","msg==="+ Utils.getErrorFromResponse(response));
            int status = response.code();
            if (status == 200) {
                AppConfig.VALUE_TOKEN = response.body().getToken();
                AppConfig.SHELL_KEY = "56000132303230303232373039353031313733";
                mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);

                AppConfig.ACNT_BALANCE = Utils.getBalanceFromValue(mToken, false);
                Log.e("mmm1", "---" + AppConfig.ACNT_BALANCE);
                if(!TextUtils.isEmpty(mainId)) {
                    creditBalance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
                }

                if (tokenOnCreate == 1) {
                    lastMainId = mainId;
                    lastMainName = mainName;
                    if (TextUtils.isEmpty(mainId)){
                        WbApiModule.getCreditBalance(creditBalanceCallback);
                        userIdView.setText(AppConfig.USER_NAME);
                        AppConfig.OFFLINE = getSharedPreferences("com.evvolin.kiosoft.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getString("offline", "1");
                        creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
                        ll_refill.setVisibility(View.VISIBLE);
                    } else {
                        progressBarOff();
                        userIdView.setText(mainName);
                        AppConfig.OFFLINE = "0";
                        creditBalance.setText("" + Utils.formatMoney(AppConfig.ACNT_BALANCE));
                        ll_refill.setVisibility(View.GONE);
                    }
                    if(TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)){
                        bonusBalContainer.setVisibility(View.VISIBLE);
                        bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                    } else {
                        bonusBalContainer.setVisibility(View.GONE);
                    }
                } else if (tokenOnCreate == 2) {
                    openProgressDialog(getString(R.string.washboard_process_popup));
                    scanLeDevice(true, 1);
                } else if (tokenOnCreate == 3) {
                    openProgressDialog(getString(R.string.washboard_process_popup));
                    scanLeDevice(true, 2);
                } else if (tokenOnCreate == 4) {
                    disconnectBt();
                } else if (tokenOnCreate == 5) {
                    progressBarOn1();
                    // GP payload: token bytes 6..9
                    byte[] tempGpData = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        if (ByteUtils.isEmpty(mToken)) {
                            tempGpData[i] = 0;
                        } else {
                            tempGpData[i] = mToken[i + 6];
                        }
                    }
                    gpData = new byte[4];
                    gpData = tempGpData;
                    if ("[0, 0, 0, 0]".equals(Arrays.toString(gpData))) {
                        ui_dialog_refill_account();
                        disconnectBt();
                    } else if (mBluetoothLeService.sendData(gpData, "GP")) {
                        timeout = System.currentTimeMillis() + 1 * 60 * 1000;
                        currentProcess = 2;
                    } else {
                        ui_dialog_start_fail();
                        disconnectBt();
                    }
                } else if (tokenOnCreate == 6) {
                    lastMainId = mainId;
                    lastMainName = mainName;
                    userIdView.setText(mainName);
                    if (TextUtils.isEmpty(mainId)){
                        AppConfig.OFFLINE = getSharedPreferences("com.evvolin.kiosoft.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getString("offline", "1");
                        creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
                        ll_refill.setVisibility(View.VISIBLE);
                    } else {
                        AppConfig.OFFLINE = "0";
                        creditBalance.setText("" + Utils.formatMoney(AppConfig.ACNT_BALANCE));
                        ll_refill.setVisibility(View.GONE);
                    }
                    if(TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)){
                        bonusBalContainer.setVisibility(View.VISIBLE);
                        bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                    } else {
                        bonusBalContainer.setVisibility(View.GONE);
                    }
                }

            } else {
                progressBarOff();
                mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                if (!ByteUtils.isEmpty(mToken)) {
                    ConfigManager.saveAcntBalance(Utils.getBalanceFromValue(mToken, false));
                    mainId = lastMainId;
                    mainName = lastMainName;
                    if (TextUtils.isEmpty(mainId)){
                        creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
                    } else {
                        creditBalance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
                    }
                    Log.w("----tokenCallback", "AppConfig.CREDIT_BALANCE====="+AppConfig.CREDIT_BALANCE);
                    if ("0".equals(AppConfig.BONUS_BALANCE)) {
                        bonusBalContainer.setVisibility(View.GONE);
                    } else {
                        bonusBalContainer.setVisibility(View.VISIBLE);
                        bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                    }
                    if (status == 401) {
                        if (tokenOnCreate == 2 || tokenOnCreate == 3) {
                            dismissProgressDialog();
                        }
                        else if (tokenOnCreate == 4) {
                            disconnectBt();
                        }
                    } else if (status == 504) {
                        if (tokenOnCreate == 2 || tokenOnCreate == 3) {
                            dismissProgressDialog();
                        }
                        else if (tokenOnCreate == 4) {
                            disconnectBt();
                        }
                    } else {
                        if (tokenOnCreate == 2) {
                            if ("0".equals(AppConfig.OFFLINE)) {
                                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                                scanLeDevice(true, 1);
                            }
                        } else if (tokenOnCreate == 3) {
                            if ("0".equals(AppConfig.OFFLINE)) {
                                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                                scanLeDevice(true, 2);
                            }
                        } else if (tokenOnCreate == 4) {
                            disconnectBt();
                        }
                    }
                } else {
                    dismissProgressDialog();
                }

                disconnectBt();
                if (status == 401) {
                    logout(getString(R.string.err_session_expired_msg));
                } else if (status == 504) {
                    if (progressBar.isShown()) {
                        progressBarOff();
                    }
                }
            }
            dismissProgressDialogGetToken();
        }

        @Override
        public void onFailure(Call<TokenResponse> call, Throwable t) {
            dismissProgressDialogGetToken();
            tokenApiCalled = false;
            isStartInternet =  true;
            if (progressBar.isShown()) {
                progressBarOff();
            }
            mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
            if (!ByteUtils.isEmpty(mToken)) {
                ConfigManager.saveAcntBalance(Utils.getBalanceFromValue(mToken, false));
                if (TextUtils.isEmpty(mainId)){
                    creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
                } else {
                    creditBalance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
                }
                if(TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)){
                    bonusBalContainer.setVisibility(View.VISIBLE);
                    bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                } else {
                    bonusBalContainer.setVisibility(View.GONE);
                }
                Log.w("----onFailure", "AppConfig.CREDIT_BALANCE====="+AppConfig.CREDIT_BALANCE);
                if (tokenOnCreate == 2) {
                    if ("0".equals(AppConfig.OFFLINE)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                    } else {
                        openProgressDialog(getString(R.string.washboard_process_popup));
                        scanLeDevice(true, 1);
                    }
                } else if (tokenOnCreate == 3) {
                    if ("0".equals(AppConfig.OFFLINE)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                    } else {
                        openProgressDialog(getString(R.string.washboard_process_popup));
                        scanLeDevice(true, 2);
                    }
                } else if (tokenOnCreate == 4) {
                    disconnectBt();
                } else if (tokenOnCreate == 6) {
                    mainId = lastMainId;
                    mainName = lastMainName;
                    if (TextUtils.isEmpty(mainId)){
                        AppConfig.OFFLINE = getSharedPreferences("com.evvolin.kiosoft.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getString("offline", "1");
                        creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
                        ll_refill.setVisibility(View.VISIBLE);
                    } else {
                        AppConfig.OFFLINE = "0";
                        creditBalance.setText("" + Utils.formatMoney(AppConfig.ACNT_BALANCE));
                        ll_refill.setVisibility(View.GONE);
                    }
                    if(TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)){
                        bonusBalContainer.setVisibility(View.VISIBLE);
                        bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                    } else {
                        bonusBalContainer.setVisibility(View.GONE);
                    }
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                }
            } else {
                dismissProgressDialog();
                Log.e(TAG, "2579onFailure: ");
                CommonDialog.openSingleDialog(mContext, getString(R.string.network_too_low), getString(R.string.refresh_and_try_again));
            }
            t.printStackTrace();
            if (tokenOnCreate == 5) {
                progressBarOn1();
                // GP payload: token bytes 6..9
                byte[] tempGpData = new byte[4];
                for (int i = 0; i < 4; i++) {
                    if (ByteUtils.isEmpty(mToken)) {
                        tempGpData[i] = 0;
                    } else {
                        tempGpData[i] = mToken[i + 6];
                    }
                }
                gpData = new byte[4];
                gpData = tempGpData;
                if ("[0, 0, 0, 0]".equals(Arrays.toString(gpData))) {

                    ui_dialog_refill_account();

                    disconnectBt();
                } else {

                    if (mBluetoothLeService.sendData(gpData, "GP")) {
                        timeout = System.currentTimeMillis() + 1 * 60 * 1000;
                        currentProcess = 2;
                    } else {
                        ui_dialog_start_fail();
                        disconnectBt();
                    }

                }
            }
        }
    };

    private HashMap<String,ArrayList<String>> bgUploadMap;
    Gson gson;
    long timeout;
    byte[] gpData;
    String targetDeviceName = "";
    String targetDeviceNameToken = "";
    private retrofit2.Callback<NormalResponse> shellKeyCallback = new retrofit2.Callback<NormalResponse>() {

        @Override
        public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {


            int status = response.code();
            Log.e("sdfsdf", "status = " + status);
            Log.e("sdfsdf", "msg = " + Utils.getErrorFromResponse(response));
            if (status == 200) {
                AppConfig.SHELL_KEY = response.body().getMessage();
                Log.e("sdfsdf", "AppConfig.SHELL_KEY received");
            }else {
                AppConfig.SHELL_KEY = "";
            }

        }

        @Override
        public void onFailure(Call<NormalResponse> call, Throwable t) {
            Log.e("sdfsdf", "onFailure");
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
        }
    };
    private retrofit2.Callback<VerifyTokenResponse> verifyToken4bgCallback = new retrofit2.Callback<VerifyTokenResponse>() {
        @Override
        public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
            String bgUploadData = Utils.readStringFromFile();
            if(!TextUtils.isEmpty(bgUploadData)){
                bgUploadMap = gson.fromJson(bgUploadData, new TypeToken<HashMap<String,ArrayList<String>>>(){}.getType());
                if(bgUploadMap!=null){

                    ArrayList<String> deviceTokenList = bgUploadMap.get(targetDeviceName);
                    if(deviceTokenList!=null){
                        if(deviceTokenList.contains(targetDeviceNameToken)){
                            deviceTokenList.remove(targetDeviceNameToken);
                            Utils.writeStringToFile(gson.toJson(bgUploadMap));
                            if(deviceTokenList.size() <= 0){
                                progressBarOff();
                                bgUploadMap.remove(targetDeviceName);
                                Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                Iterator<String> keyIterator = bgUploadMap.keySet().iterator();
                                while (keyIterator.hasNext()) {
                                    String key = keyIterator.next();
                                    Log.i("robin1", "onReceive: key= " + key + "  value= " + bgUploadMap.get(key));

                                    ArrayList<String> tokenList = bgUploadMap.get(key);
                                    if(tokenList!=null && tokenList.size()>0){
                                        targetDeviceName = key;
                                        targetDeviceNameToken = tokenList.get(0);
                                        WbApiModule.verifyTokenBackground(verifyToken4bgCallback, tokenList.get(0).replace("UPDATE-",""));
                                        break;
                                    } else {
                                        keyIterator.remove();
                                        Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                    }
                                }
                            } else {
                                targetDeviceNameToken = deviceTokenList.get(0);
                                WbApiModule.verifyTokenBackground(verifyToken4bgCallback, deviceTokenList.get(0).replace("UPDATE-",""));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {
            progressBarOff();
        }
    };
    int currentProcess = 0;

}
