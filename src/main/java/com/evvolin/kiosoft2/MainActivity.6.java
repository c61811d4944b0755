package com.evvolin.kiosoft2;
import android.app.ProgressDialog;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.refactor.bt.impl.BTMainPresenter;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView , CenterDialog.OnCenterItemClickListener{
    private String TAG = "robin";
    private BluetoothLeService mBluetoothLeService;
    private IBTMainPresenter btPresenter;
    byte[] mToken;
    byte[] mVendPrice;
    boolean mProgressed = false;
    ProgressDialog progressDialog;
    ProgressDialog pdialog;
    ProgressDialog progressDialogGetToken;// 获得toke的progressDialog
    @BindView(R.id.balance_card)
    TextView cardBalance;
    @BindView(R.id.balance_credit)
    TextView creditBalance;
    @BindView(R.id.balance_bonus)
    TextView bonusBalace;
    @BindView(R.id.main_reload_btn)
    LinearLayout reloadBtn;
    @BindView(R.id.ll_refill)
    LinearLayout ll_refill;
    @BindView(R.id.edit_credit_btn)
    LinearLayout creditBtn;
    @BindView(R.id.card_bal_container)
    LinearLayout cardBalContainer;
    @BindView(R.id.bonus_bal_container)
    LinearLayout bonusBalContainer;
    @BindView(R.id.credit_bal_container)
    LinearLayout creditBalContainer;

    @BindView(R.id.text_washbard_src)
    TextView srcView;// 显示SRC
    @BindView(R.id.user_id)
    TextView userIdView;
    @BindView(R.id.card_id)
    TextView cardNoView;
    @BindView(R.id.ll_room_status)
    LinearLayout ll_room_status;

    Gson gson;
    boolean isStack = false;
    int tryTimes = 1;
    int currentProcess = 0;

    private Handler mHandler;
    private HomeWatcherReceiverMainAct mHomeWatcherReceiver;
    StringBuffer responseBuf;// 保存response数据
    StringBuffer responseBuf1;// 保存response数据 地址
    String srcSaved = "";
    private ScanCallback mScanCallback4AutoDetect;
    //是否弹出了dialog
    private boolean ifDialogShow = false;

    boolean startButtonEnable = false;

    boolean startButtonPressed = false;
    String pulseEnterMachineLabelId = "";

    private CenterDialog privacyDialog;

    View.OnClickListener creditBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mProgressed) {
                Intent i = new Intent();
                i.setClass(MainActivity.this, CreditActivity.class);
                startActivity(i);
            }
        }
    };

    boolean isHasMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_main);
        initPriceDialog();
        ButterKnife.bind(this);

        if ("".equals(AppConfig.SRC)) {// 如果src为空，跳转到注册
            Intent intent = new Intent(this, SrcActivity.class);
            startActivity(intent);
            finish();
        } else if (!"".equals(AppConfig.SRC) && "".equals(AppConfig.USER_ID)) {// 如果帐号为空
            // 跳转登陆
            Intent intent = new Intent(this, SigninActivity.class);
            startActivity(intent);
            finish();
        }

        Log.w("OkHttp-----", "MainActivity onCreate");
        if ("".equals(AppConfig.SRC))
            Utils.changeActivity(this, SrcActivity.class);

        setMainActivity(this);
        initScanType(AppConfig.MACHINE_METHOD);

        pdialog = new ProgressDialog(mContext, 0);
        pdialog.setProgressPercentFormat(null);
        pdialog.setProgressNumberFormat("");
        pdialog.setCancelable(true);
        pdialog.setMax(5);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 序列化
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        boolean showIt = true;
        List<String> PrivacyList = new ArrayList<String>();//PrivacyList 用于保存跳过Privacy页面的用户username
        PrivacyList = ConfigManager.getPrivacyList();
        if (PrivacyList != null) {
            for (int j = 0; j < PrivacyList.size(); j++) {
                if (AppConfig.USER_ID.equals(PrivacyList.get(j)))
                    showIt = false;
            }
        }
        if (("1".equals(AppConfig.SHOW_PIRVACY) || showIt)) {
            privacyDialog = new CenterDialog(MainActivity.this, R.layout.dialog_privacy, new int[]{R.id.dialog_privacy_cancel,
                    R.id.dialog_privacy_ok});

            privacyDialog.setOnCenterItemClickListener(this);
            privacyDialog.setCancelable(false);
            privacyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    logout(null);
                }
            });
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialogGetToken = new ProgressDialog(this);
        progressDialogGetToken.setCancelable(false);

        srcView.setText(AppConfig.SRC); // 显示SRC

        mTitleImg.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mHomeWatcherReceiver = new HomeWatcherReceiverMainAct();
        IntentFilter mHomeBtnFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(mHomeWatcherReceiver, mHomeBtnFilter);

        responseBuf = new StringBuffer();
        responseBuf1 = new StringBuffer();

        initScanCallback();

        restartCycleStatus();


        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

        DrawableCanClose();

        mHandler = new Handler();

        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);

        if (hasCardBalance()) {
            cardNoView.setText(getString(R.string.washboard_card_no, AppConfig.CARD_NO));
            cardBalance.setText(Utils.toCurrency(AppConfig.CARD_BALANCE));
        }

        reloadBtn.setOnClickListener(reloadBtnListener);
        creditBtn.setOnClickListener(creditBtnListener);

        // 是否显示充值按钮
        boolean isShow = false;
        String ver = AppConfig.LAUNDRY_PORTAL_VERSION;
        if (2100 > Utils.getNumberFromString(ver))
            isShow = true;
        if (isShow)
            creditBtn.setVisibility(View.GONE);

        if (hasCardBalance()) {
            cardBalContainer.setGravity(Gravity.CENTER);
            bonusBalContainer.setGravity(Gravity.CENTER);
            creditBalContainer.setGravity(Gravity.CENTER);
        } else {
            cardBalContainer.setVisibility(View.GONE);
            creditBalContainer.setGravity(Gravity.CENTER);
            bonusBalContainer.setGravity(Gravity.CENTER);
        }

        userIdView.setText(AppConfig.USER_NAME);// 显示用户名
        if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) >= 2420) {
            userIdView.setOnClickListener(changeAccountListener);
            userIdView.setBackground(getResources().getDrawable(R.drawable.btn_blue_frame));
        }

        if (!TextUtils.isEmpty(mainId)) {// 切换到子账号后,用户名变为子账号邮箱
            userIdView.setText(mainName);
            ll_refill.setVisibility(View.GONE);
        } else {
            userIdView.setText(AppConfig.USER_NAME);
            ll_refill.setVisibility(View.VISIBLE);
        }

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            CommonDialog.openSingleDialog(mContext, getString(R.string.bt_not_support),
                    getString(R.string.device_not_support_bt));
            finish();
        }

        if ("empty".equals(AppConfig.NO_ROOMS))
            ll_room_status.setVisibility(View.GONE);
        ll_room_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mProgressed) {
                    if (isNetworkAvailable()) {
                        if (2100 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION))
                        {
                            Intent intentRoom = new Intent(MainActivity.this, RoomsActivity.class);
                            startActivity(intentRoom);
                            finish();
                        } else {
                            Intent i = new Intent();
                            i.setClass(MainActivity.this, RoomWebActivity.class);
                            startActivity(i);
                        }
                    } else
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.room_not_available));
                }
            }
        });

        Log.i(TAG, "onCreate: RegistrationActivity.RECEIVE_CODE=="+RegistrationActivity.RECEIVE_CODE);

        if ("cycleNotification".equals(getIntent().getStringExtra("fromWhat"))) {
            CommonDialog.openSingleDialog(this, getIntent().getStringExtra("title"),
                    getIntent().getStringExtra("content"), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MyApplication.CycleFinishedInfo = "";
                        }
                    });
        }

        Log.e("Main_onCreate", "set default language");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", AppConfig.USER_ID);
        params.put("language", AppConfig.CURRENT_LANGUAGE.equals("en") ? "1" : "2");

        WbApiModule.selectLanguageRequest(selectLanguageResponseCallback, params);

        // 使用mvp方式规范化操作
        btPresenter = new BTMainPresenter<>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("0099", "onResume: ");
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (isNetworkAvailable()) {
            if (!progressDialog.isShowing() && !progressBar.isShown())
                progressBarOn();

            if(2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION))
            {
                WbApiModule.getAccountInfo(accountInfoCallback);
            }

            if ("-1".equals(ConfigManager.getUpdateTime()))
                WbApiModule.getNewMessage(messageResponseCallback, "1");
            else
                WbApiModule.getNewMessage(messageResponseCallback, ConfigManager.getUpdateTime());

            if (!hasCardBalance()) {
                refreshBlance();
            }
        } else {
            DrawableCanOpen();
            mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
            if (!ByteUtils.isEmpty(mToken)) {
                if (TextUtils.isEmpty(mainId)) {
                    creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
                } else {
                    AppConfig.ACNT_BALANCE = Utils.getBalanceFromValue(mToken, false);
                    creditBalance.setText("" + Utils.formatMoney(AppConfig.ACNT_BALANCE));
                }

                // 只有主账号下并且返回数据有奖励金额时才显示奖励金
                if (TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)) {
                    bonusBalContainer.setVisibility(View.VISIBLE);
                    bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                } else
                    bonusBalContainer.setVisibility(View.GONE);
            }

            if (ifDialogShow) {
                Log.e(TAG, "tryTimes: " + tryTimes);
                openProgressDialog(getString(R.string.washboard_process_popup));
            }
        }
    }

    @Override    protected void onPause() {

        super.onPause();
        Log.e("0099", "onPause: ");
        disconnectBt();
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mConnReceiver);
    }

    @Override    protected void onDestroy() {
        super.onDestroy();
        Log.e("0099", "onDestroy: ");
        if (mHomeWatcherReceiver != null)
            unregisterReceiver(mHomeWatcherReceiver);

        if (mBluetoothLeService != null) {
            mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
            mBluetoothLeService.disconnect();
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
        if (null != pdialog)
            pdialog.dismiss();
        // 销毁view和presenter
        if (null != btPresenter)
            btPresenter.onDestroy();
    }

    /**
     * 按下Home键或最近任务键时断开蓝牙
     */
    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i(TAG, "reason ="+reason);
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason) || TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {
                    disconnectBt();
                }
            }
        }
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (progressBar.isShown())
            progressBarOff();
        else {
            super.onBackPressed();
            finish();
        }
    }

    private void detailsOkButtom() {
        pulseEnterMachineLabelId = "";
        // 价格在前，token在后
        byte[] data = new byte[mVendPrice.length + mToken.length];
        System.arraycopy(mVendPrice, 0, data, 0, mVendPrice.length);
        System.arraycopy(mToken, 0, data, mVendPrice.length, mToken.length);
        isStack = false;
        if (mBluetoothLeService.sendData(data, "SE")) {
            currentProcess = 3;
            if (startButtonEnable) {
                if (startButtonPressed)
                    openProgressDialog(getString(R.string.washboard_process_popup2));
                else
                    openProgressDialog(getString(R.string.washboard_process_popup));
            } else {
                openProgressDialog(getString(R.string.washboard_process_popup2));
            }
        } else {
            Log.w(TAG, "bottomSheetOkListener");
            ui_dialog_start_fail();
            disconnectBt();
        }
    }

    public void getSubAccountList(boolean isForResult) {
        progressBarOn();
        WbApiModule.getMainAccount(new retrofit2.Callback<ChangeAccountResponse>() {
            @Override
            public void onResponse(Call<ChangeAccountResponse> call, Response<ChangeAccountResponse> response) {
                progressBarOff();
                if (response.code() == 200) {
                    List<ChangeAccountResponse.DataBean> data = response.body().getData();
                    if (data != null && data.size() > 0) {
                        for (ChangeAccountResponse.DataBean bean : data) {
                            if (bean.getEmail().equals(mainName)) {
                                isHasMain = true;
                                break;
                            }
                        }
                        if (isHasMain) {
                            if (isForResult) {
                                getToken(6);
                                return;
                            }
                            detailsOkButtom();
                            return;
                        }
                        detailMinaAccount();
                        return;
                    }
                    detailMinaAccount();
                } else if (isForResult) {
                    detailMinaAccount();
                } else {
                    detailsOkButtom();
                }
            }

            @Override
            public void onFailure(Call<ChangeAccountResponse> call, Throwable t) {
                progressBarOff();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                        getString(R.string.err_refill_msg));
            }
        });
    }

    private void detailMinaAccount() {
        // 子账号已失效，切回主账号
        mainId = "";
        mainName = "";
        userIdView.setText(AppConfig.USER_NAME);
        ll_refill.setVisibility(View.VISIBLE);
        refreshBlance();
        CommonDialog.openSingleDialog(mContext, getString(R.string.invalid_account), getString(R.string.check_and_try));
    }

    @Override
    public void ui_dialog_start_fail() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_connect_title),
                getString(R.string.err_cannot_connect_msg));
    }

    @Override
    public void ui_dialog_get_noInfo() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.err_cannot_get_information_title),
                getString(R.string.err_cannot_connect_msg));
    }

    @Override
    public void ui_dialog_refill_account() {
        CommonDialog.openSingleDialog(mContext, getString(R.string.insufficient_funds),
                getString(R.string.refill_account));
    }

    @Override
    public void progressBarOn() {
        super.progressBarOn();
    }

    @Override
    public void progressBarOff() {
        super.progressBarOff();
    }

    private byte[] sendCO() {
        byte[] baseData = "12345678".getBytes();
        byte[] checkValue = buildCheckValue(baseData, true);
        byte[] data = new byte[baseData.length + 1 + checkValue.length];
        System.arraycopy(baseData, 0, data, 0, baseData.length);
        data[baseData.length] = 0x00;
        System.arraycopy(checkValue, 0, data, baseData.length + 1, checkValue.length);
        return data;
    }

    private boolean bTopOffOking = false;

    /**
     * 获取搜索当前位置的结果
     */
    private retrofit2.Callback<LocationResponse> locationCallback = new retrofit2.Callback<LocationResponse>() {
        @Override
        public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
            progressBar.setVisibility(View.GONE);
            if (response.code() == 200) {
                String serviceOnly = response.body().getServiceOnly();
                Log.i(TAG, "onResponse: AppConfig.SERVICE_ONLY==" + AppConfig.SERVICE_ONLY + "--serviceOnly--" + serviceOnly);
                if (!TextUtils.isEmpty(serviceOnly) && !AppConfig.SERVICE_ONLY.equals(serviceOnly)) {//位置和当前的位置不同
                    if (!TextUtils.isEmpty(srcSaved))
                        ConfigManager.saveSrc(srcSaved);
                    logout("", getString(R.string.location_info_changed));
                    return;
                }
            }
        }

        @Override
        public void onFailure(Call<LocationResponse> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            t.printStackTrace();
        }
    };

    private retrofit2.Callback<SelectLanguageResponse> selectLanguageResponseCallback = new retrofit2.Callback<SelectLanguageResponse>() {
        @Override
        public void onResponse(Call<SelectLanguageResponse> call, Response<SelectLanguageResponse> response) {
            int code = response.code();
            Utils.getErrorFromResponse(response);
            if(code == 200) {
                String msg = response.body().getMessage();
                Log.e("Main_onCreate", "status:" + response.body().getStatus() + ", msg:" + msg);
            }
        }

        @Override
        public void onFailure(Call<SelectLanguageResponse> call, Throwable t) {
            t.printStackTrace();
        }
    };
}
