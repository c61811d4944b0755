package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.adapters.MachineStatusAdapter;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.models.MachineTimerEvent;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.models.SendProblemResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.LogoutResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.subaccount.MangeSubAccountActivity;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.StatusBarUtils;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public DrawerLayout drawer;
    protected ImageView mMenuBtn;
    protected TextView mSaveBtn;
    protected NavigationView mNavigationView;
    protected ImageView mTitleImg;
    protected TextView mTitle;
    protected ExpandableListView elv_cycleStatus;
    protected boolean isRunning;
    protected boolean isConnecting = false;
    protected boolean progressIsOn;
    protected Encrypt mEncrypt;
    public RelativeLayout progressBar;
    public RelativeLayout progressBar1;
    protected Toolbar toolbar;
    Context mContext;
    Activity mActivity;
    WbApiModule wbApiModule;
    public static String mainId = "";
    public static String mainName = "";
    private Intent i;
    private HomeWatcherReceiver mHomeWatcherReceiver;
    private static MainActivity mainActivity;
    public static ArrayList<String> parentList;
    public static HashMap<String, List<RoomStatus>> statusMap;
    public final int What_Cycle_Finish = 5;
    private static final String TAG = "robin";
    private Timer mTimer;
    String targetDeviceName = "";
    String targetDeviceNameToken = "";
    HashMap<String, ArrayList<String>> bgUploadMap;
    private TokenTask mTask;
    private Timer mTimer1;
    private MyRequestServiceTask mTask1;
    Gson gson;
    String rsParams = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EventBus.getDefault().register(this);
        StatusBarUtils.adapterStatusBar(this, R.color.col_State_Main_M, R.color.col_State_Main_Low);
        progressIsOn = false;
        if (isNetworkAvailable()) {
            checkForUpdates();
        }
        wbApiModule = WbApiModule.getInstance();
        toolbar = findViewById(R.id.toolbar);
        mContext = this;
        mActivity = this;
        progressBar = findViewById(R.id.progress_bar);
        progressBar1 = findViewById(R.id.progress_bar1);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        mNavigationView = findViewById(R.id.nav_view);

        mMenuBtn = findViewById(R.id.actionbar_menu_icon);
        mSaveBtn = findViewById(R.id.save_btn);
        mSaveBtn.setVisibility(View.GONE);

        mTitleImg = findViewById(R.id.title_bar_img);
        mTitleImg.setVisibility(View.GONE);

        elv_cycleStatus = findViewById(R.id.elv_cycleStatus);
        if (statusMap == null) {
            statusMap = new HashMap<>();
        }
        if (parentList == null) {
            parentList = new ArrayList<>();
        }
        if ("empty".equals(AppConfig.NO_ROOMS)) {
            mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setVisible(false);
        }
        if (2100 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)
                && !"0".equals(AppConfig.REFERRAL_Ability)) {

        } else {
            mNavigationView.getMenu().findItem(R.id.nav_refer).setVisible(false);
        }
        Log.i(TAG, "onCreate: AppConfig.IS_GET_BONUS==" + AppConfig.IS_GET_BONUS);

        if ((2100 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)
                && !"1".equals(AppConfig.HIDE_REFUND) && !AppDict.isPILIP())) {
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(false);
        }

        if (2100 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {

        } else {
            mNavigationView.getMenu().findItem(R.id.nav_announcement).setVisible(false);
        }

        if (2760 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) && !AppDict.isALS()) {

        } else {
            mNavigationView.getMenu().findItem(R.id.nav_peak_time_graph).setVisible(false);
        }

        if (2100 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_service_request).setVisible(false);
        }

        if (2100 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_my_account).setVisible(false);
        }

        if (2380 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_help).setVisible(false);
        }

        if (2380 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_feedback).setVisible(false);
        }

        if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) < 2420) {
            mNavigationView.getMenu().findItem(R.id.manage_sub).setVisible(false);
        }

        if (AppDict.isALS() && ConfigManager.getIfHaveLC()) {
            mNavigationView.getMenu().findItem(R.id.nav_cycle).setVisible(false);
        }

        mTitle = findViewById(R.id.main_toolbar_title);

        try {
            mEncrypt = new Encrypt(getString(R.string.des_key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMenuBtn.setOnClickListener(menuBtnListener);
        mNavigationView.setNavigationItemSelectedListener(this);
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        Log.i(TAG, "onCreate: :" + getClass().getSimpleName());
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeWatcherReceiver, intentFilter);

        if (AppDict.isHercules() || AppDict.isCeclaundrypay() || AppDict.isALS() || AppDict.isPILIP() || AppDict.isNAL() || AppDict.isJLSPay() || AppDict.isWASHCOPay()) {
            mNavigationView.getMenu().findItem(R.id.nav_settings).setVisible(false);
        }

        // keep the logo below the status bar
        View headerView = mNavigationView.getHeaderView(0);
        View logoParentPanel = headerView.findViewById(R.id.logoParentPanel);
        logoParentPanel.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void DrawableCanClose() {
        mMenuBtn.setClickable(false);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void DrawableCanOpen() {
        mMenuBtn.setClickable(true);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * 此時Activity正在顯示中..
     * 執行Cycle到時訊息彈窗。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(MachineTimerEvent event) {
        Log.e(TAG, "Base EventBus, tag=" + event.getTag());
        if (event.getTag() == 3) {
            if (getClass().getSimpleName().equals(getCurrentShowActivity())) {
                String[] CycleInfoArr = MyApplication.CycleFinishedInfo.split("&#&");
                if (CycleInfoArr != null && CycleInfoArr.length != 0) {

                    if (CycleInfoArr.length == 1 && "".equals(CycleInfoArr[0])) {
                        // Close
                    } else {
                        // Open Dialog
                        Log.e(TAG, "Base_On_Event(MachineTimerEvent). Cycle Dialog to show... \nArray:" + Arrays.toString(CycleInfoArr));

                        for (int j = 0; j < CycleInfoArr.length; j++) {
                            String str = CycleInfoArr[j];
                            if (!"".equals(str)) {
                                Message msg = Message.obtain();
                                msg.obj = str;
                                msg.what = What_Cycle_Finish;
                                mHandler.sendMessageDelayed(msg, j * 200);
                            }
                        }
                    }
                }
            }
        } else if (elv_cycleStatus.getExpandableListAdapter() instanceof MachineStatusAdapter) {
            ((MachineStatusAdapter) elv_cycleStatus.getExpandableListAdapter()).updateAdapter(statusMap, parentList);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == What_Cycle_Finish) {
                String displayStr = (String) msg.obj;

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.laundry_cycle_finished));
                builder.setMessage(displayStr);
                builder.setPositiveButton(R.string.dialog_ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                try {
                    Log.i(TAG, "AlertDialog.Builder builder.show();");
                    packCycleMsg(displayStr);
                    builder.show();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    };

    private void packCycleMsg(String currentMsg) {
        String[] CycleInfoArr = MyApplication.CycleFinishedInfo.split("&#&");
        MyApplication.CycleFinishedInfo = "";
        for (String m : CycleInfoArr) {
            if (!m.equals(currentMsg)) {
                MyApplication.CycleFinishedInfo += m + "&#&";
            }
        }
        Log.i(TAG, "Result:" + MyApplication.CycleFinishedInfo);
    }

    private String getCurrentShowActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Log.e(TAG, "getSimpleName:" + getClass().getSimpleName());
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            ComponentName cn = runningTasks.get(0).topActivity;
            Log.e(TAG, "Current Page:" + cn.getShortClassName());
            return cn.getShortClassName().length() > 1 ? cn.getShortClassName().substring(1) : cn.getShortClassName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Test Home key !!
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i(TAG, "baseactivity点击了 =" + reason);
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    String str = Utils.readStringFromFile();
                    if (!TextUtils.isEmpty(str) && !"{}".equals(str)) {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (mTask != null) {
                            mTask.cancel();
                        }
                        mTask = new TokenTask();
                        mTimer = new Timer();
                        mTimer.schedule(mTask, 60000L, 60000L);
                    } else {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (mTask != null) {
                            mTask.cancel();
                        }
                    }


                    String myRequestService = ConfigManager.getMyRequestService();
                    String[] requestArr = myRequestService.split("/=0=/");
                    Log.i(TAG, "111requestArr: " + Arrays.toString(requestArr));
                    if (requestArr.length > 0) {
                        String params = requestArr[0];
                        String[] paramsArr = params.split(":::");

                        if (paramsArr.length == 6) {
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                            }
                            if (mTask1 != null) {
                                mTask1.cancel();
                            }
                            mTask1 = new MyRequestServiceTask();
                            mTimer1 = new Timer();
                            mTimer1.schedule(mTask1, 6000L, 60000L);
                        } else {
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                            }
                            if (mTask1 != null) {
                                mTask1.cancel();
                            }
                        }
                    }


                }
            }
        }

    }


    /**
     * 设置语言后杀死之前的界面重新启动
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(SettingsActivity.EventSwitchLanguage event) {
        Log.e("setting_base_listen", this.getClass().getSimpleName());
        startActivity(new Intent(mActivity, getClass()));
        // no animation, so kill activity itself after new activity started
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Utils.attachBaseContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!"".equals(MyApplication.CycleFinishedInfo) && !"cycleNotification".equals(getIntent().getStringExtra("fromWhat"))) {
            String[] CycleInfoArr = MyApplication.CycleFinishedInfo.split("&#&");
            Log.e(TAG, "Base_OnResume Cycle Dialog to show... \nArray:" + Arrays.toString(CycleInfoArr));
            for (String str : CycleInfoArr) {
                if (!"".equals(str)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.laundry_cycle_finished));
                    builder.setMessage(str);
                    builder.setPositiveButton(R.string.dialog_ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    try {
                        Log.i(TAG, "AlertDialog.Builder builder.show();");
                        packCycleMsg(str);
                        builder.show();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        } else {
            Log.e(TAG, "Base Resume not show !! " + getIntent().getStringExtra("fromWhat") + " AppStr:" + MyApplication.CycleFinishedInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: " + getClass().getSimpleName());
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTask != null) {
            mTask.cancel();
        }
        if (mTimer1 != null) {
            mTimer1.cancel();
        }
        if (mTask1 != null) {
            mTask1.cancel();
        }
        if (mHomeWatcherReceiver != null) {
            unregisterReceiver(mHomeWatcherReceiver);
        }
        EventBus.getDefault().unregister(this);
        unregisterManagers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = MyApplication.sharedPref.edit();
        editor.putLong("lastLogin", new Date().getTime());
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_back).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer;
        int id = menuItem.getItemId();
        drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        if (id == R.id.nav_home) {
            i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_history) {
            if (isNetworkAvailable()) {
                i = new Intent(this, HistoryActivity.class);
                startActivity(i);
                finish();
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                return false;
            }
        } else if (id == R.id.nav_refund) {
            i = new Intent(this, RefundActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_roomstatus) {
            if (isNetworkAvailable()) {
                if (2100 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                    i = new Intent();
                    i.setClass(this, RoomWebActivity.class);
                    startActivity(i);
                } else {
                    i = new Intent(this, RoomsActivity.class);
                    startActivity(i);
                    finish();
                }
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.room_not_available));
                return false;
            }
        } else if (id == R.id.nav_service_request) {
            if (isNetworkAvailable()) {
                i = new Intent(this, MyServiceRequestActivity.class);
                startActivity(i);
                finish();
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
        } else if (id == R.id.nav_about) {
            i = new Intent(this, AboutActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_announcement) {
            if (isNetworkAvailable()) {
                i = new Intent(this, AnnouncementsActivity.class);
                startActivity(i);
                finish();
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
        } else if (id == R.id.nav_peak_time_graph) {
            if (isNetworkAvailable()) {
                i = new Intent(this, PeakTimeGraphWebActivity.class);
                startActivity(i);
                finish();
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
        } else if (id == R.id.nav_refer) {
            i = new Intent(this, ReferWebActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_cycle) {
            // Cycle Status Clicked
            i = new Intent(this, CycleStatusActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_feedback) {
            if (isNetworkAvailable()) {
                i = new Intent(this, FeedbackActivity.class);
                startActivity(i);
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
        } else if (id == R.id.nav_help) {
            if (isNetworkAvailable()) {
                i = new Intent(this, HelpWebActivity.class);
                startActivity(i);
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
        } else if (id == R.id.nav_settings) {
            i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_my_account) {
            if (isNetworkAvailable()) {
                i = new Intent(this, MyAccountWebActivity.class);
                startActivity(i);
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                return false;
            }
        } else if (id == R.id.manage_sub) {
            if (isNetworkAvailable()) {
                i = new Intent(this, MangeSubAccountActivity.class);
                startActivity(i);
                finish();
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                return false;
            }
        } else if (id == R.id.nav_signout) {
            logout(null);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isRunning) {
            progressBarOff();
        } else if (isConnecting) {
            progressBarOff();
        } else {
            super.onBackPressed();
        }
    }

    public void logout(@Nullable String subject) {
        LoginManager.getInstance().logOut();
        MyApplication.CycleFinishedInfo = "";
        if (!"".equals(AppConfig.USER_TOKEN)) {
            // if we are signed in, sign out
            final Call<LogoutResponse> logoutCall = wbApiModule.getRetrofit().create(ApiInterface.class).logout(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN);
            if (subject != null) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_session_expired_title), subject, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressBarOn();
                        logoutCall.enqueue(logoutCallback);
                    }
                });
            } else {
                progressBarOn();
                logoutCall.enqueue(logoutCallback);
            }
        } else {
            ConfigManager.removeUserInfo();
            mainId = "";
            mainName = "";
            Intent i;
            i = new Intent(this, SigninActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    public void logout(String title, String subject) {
        Log.i(TAG, "logout: " + subject);
        LoginManager.getInstance().logOut();
        if (!"".equals(AppConfig.USER_TOKEN)) {
            // if we are signed in, sign out
            final Call<LogoutResponse> logoutCall = wbApiModule.getRetrofit().create(ApiInterface.class).logout(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN);
            if (subject != null) {
                CommonDialog.openSingleDialog(mContext, title, subject, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressBarOn();
                        logoutCall.enqueue(logoutCallback);
                    }
                });
            } else {
                progressBarOn();
                logoutCall.enqueue(logoutCallback);
            }
        } else {
            ConfigManager.removeUserInfo();
            mainId = "";
            mainName = "";
            Utils.changeActivity(this, SigninActivity.class);
            finish();
        }
    }


    private Callback<LogoutResponse> logoutCallback = new Callback<LogoutResponse>() {
        @Override
        public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
            ConfigManager.removeUserInfo();
            mainId = "";
            mainName = "";
            Intent intent = new Intent(mActivity, SigninActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        public void onFailure(Call<LogoutResponse> call, Throwable t) {
            ConfigManager.removeUserInfo();
            mainId = "";
            mainName = "";
            Intent intent = new Intent(mActivity, SigninActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };


    private View.OnClickListener menuBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DrawerLayout drawer = BaseActivity.this.drawer;
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }

            if (progressBar.getVisibility() == View.VISIBLE
                    || progressBar1.getVisibility() == View.VISIBLE) {
                if (drawer != null) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            } else {
                if (drawer != null) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        }
    };

    protected void initFrame(int layoutId) {
        FrameLayout frame = findViewById(R.id.main_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child;
        frame.removeAllViews();
        child = inflater.inflate(layoutId, null, false);
        frame.addView(child);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    private void checkForUpdates() {
        // Remove this for store builds!
        UpdateManager.register(this);
    }

    private void unregisterManagers() {
        UpdateManager.unregister();
        // unregister other managers if necessary...
    }

    public void progressBarOn() {
        progressBar.setVisibility(View.VISIBLE);
        progressIsOn = true;
    }

    public void progressBarOff() {
        progressBar.setVisibility(View.GONE);
        progressIsOn = false;
    }

    public void progressBarOn1() {
        progressBar1.setVisibility(View.VISIBLE);
    }

    public void progressBarOff1() {
        progressBar1.setVisibility(View.GONE);
    }

    class MyCountDownTimer extends CountDownTimer {

        Map<String, List<RoomStatus>> dataSet;
        List<String> parentList;
        RoomStatus status;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, Map<String, List<RoomStatus>> dataSet, List<String> parentList, RoomStatus status) {
            super(millisInFuture, countDownInterval);
            this.dataSet = dataSet;
            this.parentList = parentList;
            this.status = status;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG, "onTick: 当前labelID==" + status.getLabelId()
                    + "  剩余时间：" + (millisUntilFinished / 1000) / 60 + "min");
            List<RoomStatus> roomStatusList = statusMap.get(status.getRoomName());
            if (roomStatusList != null) {
                for (int i = 0; i < roomStatusList.size(); i++) {
                    RoomStatus roomStatus = roomStatusList.get(i);
                    if (status.getLabelId().equals(roomStatus.getLabelId())) {
                        roomStatus.setRemainingTime(millisUntilFinished);
                    }
                }


                MachineTimerEvent event = new MachineTimerEvent(1, statusMap, parentList, status);
                // 使用EventBus发送一个事件
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish: ");
            Set<String> key = statusMap.keySet();
            Iterator<String> it = key.iterator();
            List<RoomStatus> list = null;
            String toRemoveKey = null;
            while (it.hasNext()) {
                String str = it.next();
                if (str != null && str.equals(status.getRoomName())) {
                    list = statusMap.get(str);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getLabelId().equals(status.getLabelId())) {
                            list.remove(i);
                        }
                    }
                    if (list.isEmpty()) {
                        toRemoveKey = str;
                    }
                }
            }

            if (list != null && list.isEmpty()) {
                if (toRemoveKey != null) {
                    statusMap.remove(toRemoveKey);
                    parentList.remove(toRemoveKey);
                }
            }

            String[] roomNameMachineType = getRoomNameMachineType(status);
            String p = roomNameMachineType[0];
            String n = roomNameMachineType[1];

            sendFinishCycleNotification(mainActivity.getString(R.string.laundry_cycle_finished), "\n" + p + "\n" + n + ": " + status.getLabelId());
            MyApplication.CycleFinishedInfo += "\n" + p + "\n" + n + ": " + status.getLabelId() + "&#&";
            // 使用EventBus发送一个事件
            EventBus.getDefault().post(new MachineTimerEvent(3, statusMap, parentList, status));
            EventBus.getDefault().post(new MachineTimerEvent(2, statusMap, parentList, status));
        }

    }

    private String[] getRoomNameMachineType(RoomStatus status) {
        String nameFinally = "", typeFinally = "";
        if (!status.getSaveTimeLanguage().equals(AppConfig.CURRENT_LANGUAGE)) {
            String[] arr = status.getRoomName().split(":");
            String t1 = "", t2 = "";
            if (status.isShowName()) {
                t1 = mainActivity.getString(R.string.room_item1) + ": " + arr[1];
            } else {
                t1 = mainActivity.getString(R.string.room_number) + ": " + arr[1];
            }
            if (status.isDryer()) {
                t2 = mainActivity.getString(R.string.sr2_fragment_dryer);
            } else {
                t2 = mainActivity.getString(R.string.sr2_fragment_washer);
            }
            nameFinally = t1;
            typeFinally = t2;
        } else {
            nameFinally = status.getRoomName();
            typeFinally = status.getMachineType();
        }
        return new String[]{nameFinally, typeFinally};
    }

    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    private static int PUSH_NOTIFICATION_ID = 1;

    /**
     * 发送Cycle完成通知
     *
     * @param title   通知标题
     * @param content 通知内容
     */
    public void sendFinishCycleNotification(String title, String content) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID);
        final Intent intent = new Intent(this, NotificationClickReceiver.class);
        intent.putExtra("fromWhat", "cycleNotification");
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        PendingIntent pi = PendingIntent.getBroadcast(this, PUSH_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(title)
                .setContentIntent(pi).setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.launcher)
                .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (manager != null) {
            manager.notify(PUSH_NOTIFICATION_ID++, notification);
        }
    }

    private Callback<VerifyTokenResponse> verifyToken4bgCallback = new Callback<VerifyTokenResponse>() {
        @Override
        public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
            String str = Utils.readStringFromFile();
            Log.e("okhttp", "onResponse: 这是上传本地token的回调==" + !TextUtils.isEmpty(str));
            if (response.code() == 200 && !TextUtils.isEmpty(str)) {
                bgUploadMap = gson.fromJson(str, new TypeToken<HashMap<String, ArrayList<String>>>() {
                }.getType());
                if (bgUploadMap != null) {
                    ArrayList<String> tokens = bgUploadMap.get(targetDeviceName);
                    if (tokens != null && tokens.contains(targetDeviceNameToken)) {
                        tokens.remove(targetDeviceNameToken);
                        Utils.writeStringToFile(gson.toJson(bgUploadMap));
                        if (tokens.size() > 0) {
                            targetDeviceNameToken = tokens.get(0);
                            WbApiModule.verifyTokenBackground(verifyToken4bgCallback, tokens.get(0).replace("UPDATE-", ""));
                        } else {
                            bgUploadMap.remove(targetDeviceName);
                            Utils.writeStringToFile(gson.toJson(bgUploadMap));
                            Set<String> key = bgUploadMap.keySet();
                            Iterator<String> it = key.iterator();
                            while (it.hasNext()) {
                                String deviceName = it.next();
                                Log.i("robin1", "onReceive: key= " + deviceName + "  value= " + bgUploadMap.get(deviceName));
                                ArrayList<String> list = bgUploadMap.get(deviceName);
                                if (list != null && list.size() > 0) {
                                    targetDeviceName = deviceName;
                                    targetDeviceNameToken = list.get(0);
                                    WbApiModule.verifyTokenBackground(verifyToken4bgCallback, list.get(0).replace("UPDATE-", ""));
                                    return;
                                } else {
                                    it.remove();
                                    Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {
        }
    };

    private class TokenTask extends TimerTask {
        @Override
        public void run() {
            String str = Utils.readStringFromFile();
            if (!TextUtils.isEmpty(str)) {
                gson = new Gson();
                bgUploadMap = gson.fromJson(str, new TypeToken<HashMap<String, ArrayList<String>>>() {
                }.getType());
                if (bgUploadMap != null && bgUploadMap.size() > 0) {
                    Set<String> key = bgUploadMap.keySet();
                    Iterator<String> it = key.iterator();
                    while (it.hasNext()) {
                        String deviceName = it.next();
                        Log.i("robin1", "onReceive: key= " + deviceName + "  value= " + bgUploadMap.get(deviceName));
                        ArrayList<String> list = bgUploadMap.get(deviceName);
                        if (list != null && list.size() > 0) {
                            targetDeviceName = deviceName;
                            targetDeviceNameToken = list.get(0);
                            WbApiModule.verifyTokenBackground(verifyToken4bgCallback, list.get(0).replace("UPDATE-", ""));
                            return;
                        } else {
                            it.remove();
                            Utils.writeStringToFile(gson.toJson(bgUploadMap));
                        }
                    }
                } else {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (mTask != null) {
                        mTask.cancel();
                    }
                }
            }
        }
    }


    private retrofit2.Callback<SendProblemResponse> rsCallBack = new retrofit2.Callback<SendProblemResponse>() {
        @Override
        public void onResponse(Call<SendProblemResponse> call, Response<SendProblemResponse> response) {
            if (response.code() != 200) {// not taken: it stays queued for the timer's next try
                return;
            }
            ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService().replace(rsParams + "/=0=/", ""));
            String myRequestService = ConfigManager.getMyRequestService();
            String[] requestArr = myRequestService.split("/=0=/");
            Log.e(TAG, "rsCallBack：requestArr: " + Arrays.toString(requestArr));
            if (requestArr.length > 0) {
                rsParams = requestArr[0];
                String[] paramsArr = rsParams.split(":::");
                if (paramsArr.length == 6) {
                    Log.e(TAG, "rsCallBack：paramsArr: " + Arrays.toString(paramsArr));
                    WbApiModule.sendProblem(BaseActivity.this, rsCallBack, paramsArr[5], paramsArr[0], paramsArr[1], paramsArr[2], paramsArr[3], paramsArr[4]);
                } else {
                    ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService().replace(rsParams + "/=0=/", ""));
                    if (mTimer1 != null) {
                        mTimer1.cancel();
                    }
                    if (mTask1 != null) {
                        mTask1.cancel();
                    }
                }
            } else {
                if (mTimer1 != null) {
                    mTimer1.cancel();
                }
                if (mTask1 != null) {
                    mTask1.cancel();
                }
            }
        }

        @Override
        public void onFailure(Call<SendProblemResponse> call, Throwable t) {
        }
    };

    private class MyRequestServiceTask extends TimerTask {
        @Override
        public void run() {
            String myRequestService = ConfigManager.getMyRequestService();
            String[] requestArr = myRequestService.split("/=0=/");
            Log.i(TAG, "requestArr: " + Arrays.toString(requestArr));
            if (requestArr.length > 0) {
                rsParams = requestArr[0];
                String[] paramsArr = rsParams.split(":::");
                if (paramsArr.length == 6) {
                    Log.i(TAG, "paramsArr: " + Arrays.toString(paramsArr));
                    WbApiModule.sendProblem(BaseActivity.this, rsCallBack, paramsArr[5], paramsArr[0], paramsArr[1], paramsArr[2], paramsArr[3], paramsArr[4]);
                } else {
                    ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService().replace(rsParams + "/=0=/", ""));
                    if (mTimer1 != null) {
                        mTimer1.cancel();
                    }
                    if (mTask1 != null) {
                        mTask1.cancel();
                    }
                }
            }
        }
    }

}
