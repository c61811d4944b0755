package com.evvolin.kiosoft2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.google.gson.Gson;
import com.evvolin.kiosoft2.adapters.MachineStatusAdapter;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainPresenter;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.subaccount.ChangeAccountActivity;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {
    static final int ACTIVATE_RSA = 22;
    static final int CHECK_SHELL_KEY = 21;
    static final int CHECK_VENDOR_ID = 1;
    static final int DO_COIN_COLLECTION = 9;
    static final int END_CYCLE = 4;
    static final int GET_FIRMWARES_VERSION = 5;
    static final int GET_INFORMATION_MACHINE_STATUS = 8;
    static final int GET_INFORMATION_MACHINE_TYPE = 7;
    static final int GET_INFORMATION_REMANIN_TIME = 6;
    static final int GET_PRICE = 2;
    static final int GET_TOKEN_ON_CA = 6;
    static final int GET_TOKEN_ON_CREATE = 1;
    static final int GET_TOKEN_ON_FC = 4;
    static final int GET_TOKEN_ON_INPUT = 3;
    static final int GET_TOKEN_ON_SCAN = 2;
    static final int GET_TOKEN_ON_TOP_OFF = 5;
    static final int MACHINE_IDLE = 0;
    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    private static HashMap<String, BaseActivity.MyCountDownTimer> machineTimerMap = new HashMap<>();
    static final int START_CYCLE_EXTEND = 3;
    static final int START_TIMES = 32;
    private static int PUSH_NOTIFICATION_ID = 1;
    @BindView(R.id.ll_room_status)
    LinearLayout ll_room_status;
    private HashMap<String, ArrayList<String>> bgUploadMap;
    @BindView(R.id.bonus_bal_container)
    LinearLayout bonusBalContainer;
    @BindView(R.id.balance_bonus)
    TextView bonusBalace;
    @BindView(R.id.bottomsheet_background)
    RelativeLayout bottomSheetBackground;
    TextView bottomSheetInst;
    TextView bottomSheetLabelId;
    TextView bottomSheetMoney;
    TextView bottomSheetToStart;
    private IBTMainPresenter btPresenter;
    @BindView(R.id.card_bal_container)
    LinearLayout cardBalContainer;
    @BindView(R.id.balance_card)
    TextView cardBalance;
    @BindView(R.id.card_id)
    TextView cardNoView;
    HashMap<String, CheckMachine> checkMachineMap;
    private AlertDialog commDialog;
    @BindView(R.id.credit_bal_container)
    LinearLayout creditBalContainer;
    @BindView(R.id.balance_credit)
    TextView creditBalance;
    @BindView(R.id.edit_credit_btn)
    LinearLayout creditBtn;
    int currentCount;
    Dialog cycleDialog;
    Dialog cycleDialogOld;
    String deviceAddress;
    byte[] gpData;
    Gson gson;

    private boolean isStartInternet = true;
    private boolean isStartSucc = false;
    private boolean isSupportNewTopOff;
    @BindView(R.id.ll_refill)
    LinearLayout ll_refill;
    private MachineStatusAdapter mAdapter;
    private BluetoothLeService mBluetoothLeService;
    private String mDeviceName = "";
    private Handler mHandler;
    private RoomStatus mStatus;
    Timer mTimer;
    byte[] mToken;
    byte[] mVendPrice;
    byte[] machineType;
    ProgressDialog pdialog;
    Dialog priceDialog;
    @BindView(R.id.start_btn)
    ImageView primaryBtn;
    private CenterDialog privacyDialog;
    ProgressDialog progressDialog;
    ProgressDialog progressDialogGetToken;
    String pulseMoney;
    Dialog pulsesDialog;
    @BindView(R.id.main_reload_btn)
    LinearLayout reloadBtn;
    StringBuffer responseBuf;
    StringBuffer responseBuf1;
    @BindView(R.id.manual_btn)
    TextView secondaryBtn;
    int status;
    long timeout;
    int tokenOnCreate;
    Dialog topOffDialog;
    @BindView(R.id.tv_or)
    TextView tv_or;
    @BindView(R.id.user_id)
    TextView userIdView;
    @BindView(R.id.view1)
    View view1;
    private ScanCallback mScanCallback;

    @BindView(R.id.text_washbard_src)
    TextView srcView;

    boolean mScanning;
    boolean mProgressed = false;
    static final long SCAN_PERIOD = 10000L;
    boolean deviceFound = false;
    boolean isStartCycle = false;
    private boolean ifDialogShow = false;
    int gpCount = 0;
    boolean BOTTOM_SHEET_OPEN = true;
    boolean BOTTOM_SHEET_CLOSE = false;
    boolean tokenApiCalled = false;
    boolean isStack = false;

    int currentProcess = 0;
    byte[] magTagCode = {-1, -1};
    byte[] pulsesCode = {7};
    byte[] singleType = {6};
    String stackLable;
    String srcSaved = "";
    HashSet<String> srcSet;
    boolean canUpdate = false;
    String savedToken = "";
    String pulseEnterMachineLabelId = "";
    private boolean bBleStartCycle = false;
    private boolean isShowDialog = true;
    byte[] removeCycleNew = {2};
    String newBTInputNum = ""; ///新蓝牙下输入的号码
    private String mDeviceSNO = "";
    private String mProductCode = "";
    private String mOldQrCode = "";
    private boolean isClick = false;
    private List<CheckInviteResponse.DataBean> beans = new ArrayList<>();
    private HomeWatcherReceiverMainAct mHomeWatcherReceiver;
    private String TAG = "robin";
    private String TAG1 = "btbt";
    private ScanCallback mScanCallback4Check;
    private ScanCallback mScanCallback4AutoDetect;
    private Handler mHandler1 = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 273) {
                MainActivity.this.pdialog.setProgress(MainActivity.this.status);
            }
        }
    };
    private boolean isTimeOut = false;
    // 定时器相关
    public static BaseActivity.MyCountDownTimer ct;
    private static List<RoomStatus> childrenList = new ArrayList<>();
    String targetDeviceName = "";
    String targetDeviceNameToken = "";
    private int singleTopOffTotalMoney;
    public String room_name_or_number = "Room";
    int pulses = 1;
    boolean startButtonEnable = false;
    boolean startButtonPressed = false;
    // TopOff相关
    boolean canDoTopOff = false;
    boolean canDoSuperCycle = false;
    int topOffShowTimes = 0;
    String topOffMoneyNeeded = "";
    String topOffTime = "";
    int tryTimes = 1;
    int startMachineTimes = 0;
    private String inputLabelId = "";
    public String lastMainId = "";
    public String lastMainName = "";

    private int inviteTimes = 0;
    int deviceCount = 0;
    View.OnClickListener scanQrBtnListener = new View.OnClickListener() {
        public void onClick(View view) {
            Utils.preventCritClick(view, 500);
            if (!MainActivity.this.validateBalance()) {
                Log.i(MainActivity.this.TAG, "onClick: click QR account is <=0");
                MainActivity.this.ui_dialog_refill_account();
                MainActivity.this.disconnectBt();
            } else {
                Log.i(MainActivity.this.TAG, "onClick: click QR account is >0");
                if (!Utils.locationEnabled(MainActivity.this.mContext)) {
                    Utils.displayLocationSettingRequest(MainActivity.this.mContext, MainActivity.this.mActivity);
                } else if (MainActivity.this.mBluetoothLeService.turnOnBluetooth(MainActivity.this.mActivity, 1)) {
                    MainActivity.this.mBluetoothLeService.stopScan(MainActivity.this.mScanCallback, MainActivity.this.mLeScanCallback);
                    MainActivity.this.mDeviceName = "";
                    MainActivity.this.inputLabelId = "";
                    if (!TextUtils.isEmpty(BaseActivity.mainId)) {
                        if (MainActivity.this.isNetworkAvailable()) {
                            MainActivity.this.startScan();
                        } else {
                            CommonDialog.openSingleDialog(MainActivity.this.mContext, MainActivity.this.getString(R.string.err_title_server_new), MainActivity.this.getString(R.string.err_refill_msg));
                        }
                    } else {
                        MainActivity.this.startScan();
                    }
                }
            }
        }
    };
    View.OnClickListener manualInputBtnListener = new View.OnClickListener() {
        public void onClick(View view) {
            Utils.preventCritClick(view, 500);
            if (!MainActivity.this.validateBalance()) {
                MainActivity.this.ui_dialog_refill_account();
                MainActivity.this.disconnectBt();
            } else if (MainActivity.this.mBluetoothLeService.turnOnBluetooth(MainActivity.this.mActivity, 2)) {
                if (!TextUtils.isEmpty(BaseActivity.mainId)) {
                    if (MainActivity.this.isNetworkAvailable()) {
                        MainActivity.this.openInputVendor();
                    } else {
                        CommonDialog.openSingleDialog(MainActivity.this.mContext, MainActivity.this.getString(R.string.err_title_server_new), MainActivity.this.getString(R.string.err_refill_msg));
                    }
                } else {
                    MainActivity.this.openInputVendor();
                }
            }
        }
    };
    View.OnClickListener reloadBtnListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MainActivity.this.mProgressed) {
                Intent intent = new Intent();
                if (AppDict.isPILIP()) {
                    intent.setClass(MainActivity.this, QrCodeActivity.class);
                } else {
                    intent.setClass(MainActivity.this, RefillActivity.class);
                }
                MainActivity.this.startActivity(intent);
            }
        }
    };
    View.OnClickListener creditBtnListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MainActivity.this.mProgressed) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CreditActivity.class);
                MainActivity.this.startActivity(intent);
            }
        }
    };
    View.OnClickListener bottomSheetOkListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!Utils.isFastClick()) {
                //获取主子账号列表
                MainActivity.this.toggleBottomSheet(MainActivity.this.BOTTOM_SHEET_CLOSE);
                if (TextUtils.isEmpty(BaseActivity.mainId)) {
                    MainActivity.this.detailsOkButtom();
                    return;
                }
                if (MainActivity.this.isNetworkAvailable()) {
                    MainActivity.this.getSubAccountList(false);
                } else {
                    CommonDialog.openSingleDialog(MainActivity.this.mContext, MainActivity.this.getString(R.string.err_title_server_new), MainActivity.this.getString(R.string.err_refill_msg));
                }
            }
        }
    };
    boolean isHasMain = false;
    View.OnClickListener bottomSheetCancelListener = new View.OnClickListener() {
        public void onClick(View view) {
            MainActivity.this.isTimeOut = false;
            MainActivity.this.isStack = false;
            MainActivity.this.disconnectBt();
            MainActivity.this.toggleBottomSheet(MainActivity.this.BOTTOM_SHEET_CLOSE);
            MainActivity.this.pulseEnterMachineLabelId = "";
        }
    };
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (((NetworkInfo) intent.getParcelableExtra("networkInfo")).isConnected()) {
                if (ConfigManager.getSuccTimes() >= START_TIMES && ConfigManager.getSuccTimes() % START_TIMES == 0 && !ConfigManager.getNeedShowDialog()) {
                    if (2380L > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                        MainActivity.this.showRatingDialog();
                    } else {
                        MainActivity.this.showRatingDialogNew();
                    }
                }
                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED) && ConfigManager.getSuccTimes4Normal() > 0) {
                    MainActivity.this.setReferredMark();
                }
                MainActivity.this.progressBarOn();
                if (2100L < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                    WbApiModule.getAccountInfo(MainActivity.this.accountInfoCallback);
                }
                if (MainActivity.this.isStartInternet) {
                    MainActivity.this.refreshBlance();
                }
            }
        }
    };
    /**
     * 蓝牙服务
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!mBluetoothLeService.initialize(mActivity)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

            startScanSrc();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected: service 解绑了");
            mBluetoothLeService = null;
        }
    };
    View.OnClickListener changeAccountListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, ChangeAccountActivity.class);
            intent.putExtra("mainSub", userIdView.getText().toString().trim());
            startActivityForResult(intent, 101);
        }
    };

    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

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
}
