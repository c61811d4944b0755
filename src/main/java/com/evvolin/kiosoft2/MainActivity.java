/*
 * Runs the home screen where a user picks a washer or dryer, pays for a cycle over Bluetooth LE
 * and sees the cycle's remaining time. A QR scan or a typed label sets the target, and a token
 * fetch or verify against the server comes before a scan of up to five 10-second attempts. Once
 * connected, mGattUpdateReceiver runs a command chain keyed by currentProcess: VI, then CS and AR
 * for RSA machines, then GP, SE, either FC/EC or the offline path, GV, three GI reads, CO and an
 * optional top-off. Each reply is decrypted and checked, and it chooses the next command; a
 * failure calls disconnectBt, which resets the shared session fields. Retrofit callbacks keep
 * balances, queued token uploads, invitations and messages in step with the server.
 */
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
import android.content.DialogInterface;
import android.widget.Toast;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.LogToFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.responseModels.CardBalanceResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import java.util.Iterator;
import android.widget.ScrollView;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.responseModels.AutoRefillResponse;
import com.evvolin.kiosoft2.responseModels.BalanceResponse;
import com.evvolin.kiosoft2.responseModels.NewMessageResponse;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import butterknife.ButterKnife;
import com.google.gson.GsonBuilder;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;
import com.evvolin.kiosoft2.refactor.bt.impl.BTMainPresenter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import java.util.Map;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import com.evvolin.kiosoft2.utils.customview.VerificationCodeView;
import java.io.IOException;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Callback;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import java.nio.ByteBuffer;
import java.util.TimerTask;
import androidx.annotation.Nullable;

/**
 * Screen where a user picks a machine and pays for a cycle. The Bluetooth session is a chain of
 * broadcast-driven steps rather than blocking calls, so its progress is kept in fields such as
 * currentProcess, mToken, mVendPrice and the top-off counters, which receivers, dialogs and
 * callbacks all read and write; disconnectBt resets them. The presenter receives each decrypted
 * reply through btPresenter, and the privacy dialog reports its clicks through OnCenterItemClick.
 */
public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {
    /**
     * ACTIVATE_RSA through GET_PRICE, plus START_CYCLE_EXTEND, are the values stored in
     * currentProcess. Each one names the Bluetooth command whose reply the GATT receiver is
     * waiting for, so the switch there knows how to read the next packet. The value 0 (written as
     * a literal in disconnectBt and elsewhere) means no command is outstanding.
     */
    static final int ACTIVATE_RSA = 22;
    static final int CHECK_SHELL_KEY = 21;
    static final int CHECK_VENDOR_ID = 1;
    static final int DO_COIN_COLLECTION = 9;
    static final int END_CYCLE = 4;
    static final int GET_FIRMWARES_VERSION = 5;
    static final int GET_INFORMATION_MACHINE_STATUS = 8;
    static final int GET_INFORMATION_MACHINE_TYPE = 7;
    static final int GET_INFORMATION_REMAINING_TIME = 6;
    static final int GET_PRICE = 2;
    /**
     * The GET_TOKEN_ON_* codes are stored in tokenOnCreate, never in currentProcess. Their overlap
     * with the process codes (both sets use 1 to 6) does not clash, because tokenCallback compares
     * only tokenOnCreate against them.
     */
    static final int GET_TOKEN_ON_CA = 6;
    static final int GET_TOKEN_ON_CREATE = 1;
    static final int GET_TOKEN_ON_FC = 4;
    static final int GET_TOKEN_ON_INPUT = 3;
    static final int GET_TOKEN_ON_SCAN = 2;
    static final int GET_TOKEN_ON_TOP_OFF = 5;
    static final int MACHINE_IDLE = 0;
    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    //key: 房间名,LabelID
    private static HashMap<String, BaseActivity.MyCountDownTimer> machineTimerMap = new HashMap<>();
    static final int START_CYCLE_EXTEND = 3;
    /**
     * The rating prompt is tied to multiples of this count: a stored success count of 32, 64, 96
     * and so on qualifies, both when the network comes back and after a Bluetooth disconnect that
     * follows a successful start.
     */
    static final int START_TIMES = 32;
    private static int PUSH_NOTIFICATION_ID = 1;
    @BindView(R.id.ll_room_status)
    LinearLayout ll_room_status;
    /**
     * Per-device lists of tokens still to be uploaded to the server, keyed by device name. The map
     * is loaded from the token file on each GATT connect and rewritten to that file by
     * saveUpdateToken and by the background verify chain. Entries that begin with "UPDATE-" have
     * that prefix stripped before upload.
     */
    private HashMap<String, ArrayList<String>> bgUploadMap;
    @BindView(R.id.bonus_bal_container)
    LinearLayout bonusBalContainer;
    @BindView(R.id.balance_bonus)
    TextView bonusBalance;
    @BindView(R.id.bottomsheet_background)
    RelativeLayout bottomSheetBackground;
    /**
     * These four views are found by initPriceDialog inside the price sheet's own layout, not bound
     * by ButterKnife, so they stay null until initPriceDialog has run in onCreate. The GP reply
     * handler fills them before the sheet is shown.
     */
    TextView bottomSheetInst;//底部弹窗的提示语
    TextView bottomSheetLabelId;//底部弹窗的机器ID
    //bottom sheet 参数
    TextView bottomSheetMoney;//底部弹窗的价格
    TextView bottomSheetToStart;//底部弹窗的start按钮
    /**
     * Created at the end of onCreate. Every complete, decrypted reply packet reaches it before the
     * switch in the GATT receiver handles that packet, and onDestroy releases it.
     */
    private IBTMainPresenter btPresenter;
    @BindView(R.id.card_bal_container)
    LinearLayout cardBalContainer;
    @BindView(R.id.balance_card)
    TextView cardBalance;
    @BindView(R.id.card_id)
    TextView cardNoView;
    /**
     * Names of matching devices seen during a label scan, keyed by MAC address, so repeated
     * advertisements from one device collapse into one entry. The map is recreated when each scan
     * attempt starts and cleared when its period ends, after uploadCheckMachine has read it on the
     * first attempt.
     */
    HashMap<String, CheckMachine> checkMachineMap;
    private AlertDialog commDialog;
    @BindView(R.id.credit_bal_container)
    LinearLayout creditBalContainer;
    @BindView(R.id.balance_credit)
    TextView creditBalance; //信用点
    @BindView(R.id.edit_credit_btn)
    LinearLayout creditBtn;
    /**
     * Holds the stored success count read after a start; -1 means the user already went through
     * rating, and counting then stops.
     */
    int currentCount; //启动周期的总次数
    Dialog cycleDialog; //显示周期状态的Dialog
    Dialog cycleDialogOld;
    String deviceAddress;
    /**
     * Bytes 6 to 9 of the token. They are reused for every GP re-send: the 2-second card-swipe
     * loop, the old confirm dialog and the price request that starts a top-off.
     */
    byte[] gpData;//GP指令所用的vendor id
    Gson gson;

    /**
     * Lowered while an account switch from ChangeAccountActivity is in progress, so the
     * connectivity receiver does not refresh balances for the old account. Both paths of
     * tokenCallback raise it again.
     */
    private boolean isStartInternet = true;
    private boolean isStartSucc = false;//标记是否洗衣机启动成功
    /**
     * Read from the VI reply. When true, the GP reply opens the combined price and time dialog
     * instead of the pulse or price sheets, and calculateBalance charges singleTopOffTotalMoney.
     * It is cleared after the SE reply and when that dialog is cancelled.
     */
    private boolean isSupportNewTopOff;
    @BindView(R.id.ll_refill)
    LinearLayout ll_refill;
    private MachineStatusAdapter mAdapter;//周期状态的适配器
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected or onDestroy. The listeners
     * and callbacks that call it directly expect the binding started in onCreate to have
     * completed.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * First holds the typed or scanned target (a 3-character label, a serial, or a full tag). Once
     * a scan matches, it holds the full 18-character advertised name, which is the key in
     * bgUploadMap and the source of the label shown on the sheets.
     */
    private String mDeviceName = "";//蓝牙设备名
    private Handler mHandler;
    /**
     * Built fresh from the GV reply and filled by the three GI replies that follow; the default
     * branch then merges it into statusMap.
     */
    private RoomStatus mStatus;
    /**
     * Shared by the retry timer in scanLeDevice and the 5-second timer in startScanSrc. The latest
     * assignment wins, and both services discovery and bleCallback cancel whichever timer it holds
     * at that moment.
     */
    Timer mTimer; //控制蓝牙连接时间的timer
    /**
     * Decoded from the hex string in AppConfig.VALUE_TOKEN. Bytes 6 to 9 give the vendor id sent
     * with GP, and the whole token is appended after the price in every SE payload.
     */
    byte[] mToken;//蓝牙通讯所使用的Token
    /**
     * Bytes 6 and 7 of the GP reply. When they equal magTagCode ({0xFF, 0xFF}) the card-swipe
     * branches run; otherwise this is the price placed at the front of SE.
     */
    byte[] mVendPrice; //机器返回的价格
    /**
     * Byte 9 of the VI reply, set only when the reply is longer than 9 bytes. Matching pulsesCode
     * selects the pulse dialog and the pulse-based balance calculation.
     */
    byte[] machineType;//机器类型
    ProgressDialog pdialog;
    Dialog priceDialog;
    @BindView(R.id.start_btn)
    ImageView primaryBtn;
    private CenterDialog privacyDialog;
    ProgressDialog progressDialog;
    ProgressDialog progressDialogGetToken;// 获得toke的progressDialog
    String pulseMoney;//硬币VIN的价格
    Dialog pulsesDialog;
    @BindView(R.id.main_reload_btn)
    LinearLayout reloadBtn;
    /**
     * Collects hex text from DATA_RETURNED broadcasts until a whole packet has arrived, and is
     * then emptied. responseBuf1 gets the same text but is kept while the GV reply is awaited.
     */
    StringBuffer responseBuf;// 保存response数据
    StringBuffer responseBuf1;// 保存response数据 地址
    @BindView(R.id.manual_btn)
    TextView secondaryBtn;
    /**
     * Progress counter for pdialog. openProgressDialogGetToken resets it to 0, and the worker
     * thread in getToken raises it once a second up to 5.
     */
    int status;
    /**
     * Set to the current time plus 60 seconds whenever GP is sent. The card-swipe branch keeps
     * re-sending GP every 2 seconds only while the clock is still before it.
     */
    long timeout;//GP重发的截止时间
    /**
     * Records which flow asked for a token, as a GET_TOKEN_ON_* code. tokenCallback branches on it
     * to decide whether to refresh the screen, start a scan, send GP for a top-off, or finish an
     * account switch.
     */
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
    TextView srcView;// 显示SRC

    /**
     * True from the start of a label scan attempt until its scheduled stop, or until
     * onActivityResult stops the scan after a QR result.
     */
    boolean mScanning;
    boolean mProgressed = false;//蓝牙是否连接指令
    static final long SCAN_PERIOD = 10000L;
    boolean deviceFound = false;
    boolean isStartCycle = false;
    //是否弹出了dialog
    private boolean ifDialogShow = false;
    /**
     * Counts GP re-sends in the card-swipe loop; with a 2-second gap inside a 60-second window
     * that comes to roughly 30 at most.
     */
    int gpCount = 0;
    /**
     * Passed to toggleBottomSheet: OPEN shows priceDialog and CLOSE dismisses it if it is showing.
     */
    boolean BOTTOM_SHEET_OPEN = true;
    boolean BOTTOM_SHEET_CLOSE = false;
    /**
     * True while a getToken or verifyToken request is outstanding. refreshBalance checks it so
     * that a second request is not stacked on the first, and both token callbacks reset it.
     */
    boolean tokenApiCalled = false;
    /**
     * Set when the matched device advertises a stacked pair. The sheets then show stackLabel, such
     * as "041/#042", instead of a single label; disconnectBt and the cancel buttons clear it.
     */
    boolean isStack = false;

    //蓝牙的运行指令
    int currentProcess = 0;
    //三种收费方式的参考代码
    byte[] magTagCode = {(byte) 0xFF, (byte) 0xFF};
    /**
     * Compared with machineType: a VI byte 9 equal to 7 selects the pulse dialog, where the user
     * picks 1 to 30 pulses.
     */
    byte[] pulsesCode = {(byte) 0x07};
    byte[] singleType = {6};
    String stackLabel;//叠机时显示的LabelID
    /**
     * The 7-character src cut from the auto-detected device name in bleCallback. It becomes the
     * stored src only if locationCallback reports that the location changed.
     */
    String srcSaved = "";
    /**
     * Full names of the devices seen by the auto-detect scan, recreated by startScanSrc.
     */
    HashSet<String> srcSet;
    /**
     * Computed from the SE reply as "longer than 6 bytes and byte 5 not 0x11". It is passed to
     * saveUpdateToken, where true stores the token as this device's "UPDATE-" entry.
     */
    boolean canUpdate = false;
    String savedToken = "";//待上传的Token
    /**
     * Label typed or scanned by the user and shown in the pulse dialog. When it is empty the
     * dialog uses the last three characters of the device name. It is cleared when the sheet is
     * confirmed or cancelled.
     */
    String pulseEnterMachineLabelId = "";
    /**
     * Set just before verifyToken after an SE reply, so verifyTokenCallback knows that its token
     * must be forwarded to the machine as FC. It is cleared once FC has been sent.
     */
    private boolean bBleStartCycle = false;
    /**
     * Gate for showInvitationDialog: false while an invitation dialog is open, and set true again
     * by that dialog's buttons so the next invitation can open.
     */
    private boolean isShowDialog = true;
    byte[] removeCycleNew = {2};
    /**
     * Compared with characters 15 to 17 of advertised names, or with the second label of a stacked
     * pair, and cleared once a device matches.
     */
    String newBTInputNum = ""; ///新蓝牙下输入的号码
    /**
     * Serial taken from a QR code, compared with characters 9 to 14 of each advertised name and
     * cleared on a match.
     */
    private String mDeviceSNO = "";
    /**
     * Two-character code taken from characters 8 and 9 of a 16-character QR tag, compared with
     * characters 0 and 1 of advertised names.
     */
    private String mProductCode = "";
    /**
     * Three-character label taken from a QR tag, compared with characters 15 to 17 of advertised
     * names or with either half of a stacked pair.
     */
    private String mOldQrCode = "";
    private boolean isClick = false;
    /**
     * Invitations collected from checkInviteCallback, with duplicates skipped by addInvite;
     * showInvitationDialog walks them in order using inviteTimes as the index.
     */
    private List<CheckInviteResponse.DataBean> beans = new ArrayList<>();
    private HomeWatcherReceiverMainAct mHomeWatcherReceiver;
    private String TAG = "robin";
    private String TAG1 = "btbt";
    private ScanCallback mScanCallback4Check;
    private ScanCallback mScanCallback4AutoDetect;
    /**
     * Runs on the main thread and applies the counter status to pdialog each time getToken's
     * worker thread posts message 0x111, so the worker never touches the dialog itself.
     */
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
    /**
     * While true, a GATT disconnect shows the connection-terminated dialog, which restarts this
     * activity. User-driven cancels and insufficient-funds paths clear it before disconnecting, so
     * those disconnects skip that dialog.
     */
    private boolean isTimeOut = false;//标记是否蓝牙超时
    // 定时器相关
    public static BaseActivity.MyCountDownTimer ct;
    /**
     * Scratch list for the room being updated in the default branch. It is reassigned to the
     * room's own list from statusMap, so adding to it changes that map entry directly.
     */
    private static List<RoomStatus> childrenList = new ArrayList<>();
    /**
     * Device key and token of the upload currently in flight in the background verify chain;
     * verifyToken4bgCallback removes exactly this token from the file when the server accepts it.
     */
    String targetDeviceName = "";
    String targetDeviceNameToken = "";
    /**
     * Total price chosen in the single top-off dialog; calculateBalance charges it when
     * isSupportNewTopOff is set.
     */
    private int singleTopOffTotalMoney;
    /**
     * Prefix shown before the room in the cycle list, switched between the room-name and
     * room-number strings by the GV handler.
     */
    public String room_name_or_number = "Room";
    /**
     * Number of pulses chosen in the pulse dialog, kept between 1 and 30 and reset to 1 each time
     * the dialog opens.
     */
    int pulses = 1;
    boolean startButtonEnable = false;  //do we need to use S1 button to manual start washboard
    boolean startButtonPressed = false; //if service need to press start button
    // TopOff相关
    boolean canDoTopOff = false;//是否可以拨量
    boolean canDoSuperCycle = false;//是否可以超强洗涤
    /**
     * How many times the top-off sheet has been shown on this connection. At 0, the next GP reply
     * is the first and opens the normal sheet; above 0, a GP reply sends SE straight away. Every
     * disconnect broadcast resets it.
     */
    int topOffShowTimes = 0;
    String topOffMoneyNeeded = "";//拨量所需的金额
    String topOffTime = "";//可以拨量的时间
    /**
     * Attempt number of the current label scan, from 1 to 5. It is reset to 1 on connect or after
     * the fifth attempt fails.
     */
    int tryTimes = 1;
    /**
     * Raised on each CO reply and reset on each disconnect broadcast.
     */
    int startMachineTimes = 0;//启动洗衣机的次数
    /**
     * Label typed in openInputVendor or scanned from a 3-character QR tag; shown on the price
     * sheet when there is no stack label.
     */
    private String inputLabelId = ""; //手动输入的ID
    /**
     * Account id and name in force after the last successful token fetch. Failed fetches restore
     * mainId and mainName from them, so the screen returns to the account that last worked.
     */
    public String lastMainId = "";
    public String lastMainName = "";

    /**
     * Index of the next invitation to show; sendInviteOperationCallback advances it after each
     * answer.
     */
    private int inviteTimes = 0;
    /**
     * Counts qualifying advertisements in the auto-detect scan; startScanSrc resets it to 0, and
     * bleCallback runs only when it reaches exactly 1.
     */
    int deviceCount = 0; // Device Count
    /**
     * QR entry button. It checks the stored balance first; with funds, it needs location services
     * and Bluetooth on, then clears any earlier target and opens the QR scanner. When mainId is
     * set, the network is also required before scanning. Request code 1 given to turnOnBluetooth
     * is answered in onActivityResult, which opens the scanner once Bluetooth has been enabled.
     */
    View.OnClickListener scanQrBtnListener = new View.OnClickListener() {
        public void onClick(View view) {
            Utils.preventCritClick(view, 500);
            // validateBalance shows its own toast when the balance cannot be read; that case and a
            // zero balance both lead to the refill dialog, and disconnectBt clears any state left
            // from an earlier attempt.
            if (!MainActivity.this.validateBalance()) {
                Log.i(MainActivity.this.TAG, "onClick: click QR account is <=0");
                MainActivity.this.ui_dialog_refill_account();
                MainActivity.this.disconnectBt();
            } else {
                Log.i(MainActivity.this.TAG, "onClick: click QR account is >0");
                // When location is off the user is only asked to turn it on, and the scanner does
                // not open on this tap.
                if (!Utils.locationEnabled(MainActivity.this.mContext)) {
                    Utils.displayLocationSettingRequest(MainActivity.this.mContext, MainActivity.this.mActivity);
                } else if (MainActivity.this.mBluetoothLeService.turnOnBluetooth(MainActivity.this.mActivity, 1)) {
                    // Stops any label scan still running before the target fields are cleared for
                    // a new choice.
                    MainActivity.this.mBluetoothLeService.stopScan(MainActivity.this.mScanCallback, MainActivity.this.mLeScanCallback);
                    MainActivity.this.mDeviceName = "";
                    MainActivity.this.inputLabelId = "";
                    // With mainId set, the token has to come from the server, so an offline phone
                    // gets the server error instead of the scanner.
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
    /**
     * Label entry button, with the same balance and Bluetooth checks as the QR button. It opens
     * openInputVendor instead of the scanner, and request code 2 brings the user back to
     * openInputVendor after enabling Bluetooth.
     */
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
    /**
     * Ignored while a Bluetooth session is in progress (mProgressed); otherwise it opens the
     * refill screen, or QrCodeActivity when AppDict.isPILIP() is true.
     */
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
    /**
     * Opens CreditActivity, again only while no Bluetooth session is in progress.
     */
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
    /**
     * Confirms the price sheet. With no mainId it sends SE at once through detailsOkButton;
     * otherwise it first checks with the server that the chosen account is still listed
     * (getSubAccountList(false)), and that callback then calls detailsOkButton or falls back to
     * the main account. isFastClick drops repeated taps.
     */
    View.OnClickListener bottomSheetOkListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!Utils.isFastClick()) {
                //获取主子账号列表
                MainActivity.this.toggleBottomSheet(MainActivity.this.BOTTOM_SHEET_CLOSE);
                if (TextUtils.isEmpty(BaseActivity.mainId)) {
                    MainActivity.this.detailsOkButton();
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
    private boolean mServiceBound = false;
    /**
     * Cancel on the price sheet: isTimeOut is cleared before disconnecting, so the disconnect
     * broadcast does not show the connection-terminated dialog.
     */
    View.OnClickListener bottomSheetCancelListener = new View.OnClickListener() {
        public void onClick(View view) {
            MainActivity.this.isTimeOut = false;
            MainActivity.this.isStack = false;
            MainActivity.this.disconnectBt();
            MainActivity.this.toggleBottomSheet(MainActivity.this.BOTTOM_SHEET_CLOSE);
            MainActivity.this.pulseEnterMachineLabelId = "";
        }
    };
    /**
     * Registered in onResume for connectivity changes; it acts only when the delivered network
     * info reports a connection.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (((NetworkInfo) intent.getParcelableExtra("networkInfo")).isConnected()) {
                // Offers the rating dialog when the stored success count is a positive multiple of
                // 32 (32, 64, ...) and getNeedShowDialog is false; a count of -1, stored after
                // rating, never qualifies. A portal version number below 2380 selects the older
                // dialog.
                if (ConfigManager.getSuccTimes() >= START_TIMES && ConfigManager.getSuccTimes() % START_TIMES == 0 && !ConfigManager.getNeedShowDialog()) {
                    if (2380L > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                        MainActivity.this.showRatingDialog();
                    } else {
                        MainActivity.this.showRatingDialogNew();
                    }
                }
                // Marks the referral once the user was referred, the referral amount is still "0"
                // and at least one normal start has been recorded.
                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED) && ConfigManager.getSuccTimes4Normal() > 0) {
                    MainActivity.this.setReferredMark();
                }
                MainActivity.this.progressBarOn();
                // Account info is fetched only when the portal version number is above 2100.
                if (2100L < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                    WbApiModule.getAccountInfo(MainActivity.this.accountInfoCallback);
                }
                // Skipped during an account switch (see isStartInternet).
                if (MainActivity.this.isStartInternet) {
                    MainActivity.this.refreshBalance();
                }
            }
        }
    };
    /**
     * 蓝牙服务
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The service must initialize before any scan; on failure the activity finishes. On
        // success, startScanSrc begins the 5-second auto-detect that looks up this location from a
        // nearby device.
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!mBluetoothLeService.initialize(mActivity)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

            startScanSrc();
        }

        // Clearing the field here makes the null checks in onDestroy and the timers skip the gone
        // service.
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected: service 解绑了");
            mBluetoothLeService = null;
        }
    };
    /**
     * Opens the account picker with the current name. Its result, request 101 with result code
     * 102, is handled in onActivityResult.
     */
    View.OnClickListener changeAccountListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, ChangeAccountActivity.class);
            intent.putExtra("mainSub", userIdView.getText().toString().trim());
            startActivityForResult(intent, 101);
        }
    };

    /**
     * 按下Home键或最近任务键时断开蓝牙
     */
    public class HomeWatcherReceiverMainAct extends BroadcastReceiver {
        /**
         * Values the system places in the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS; only the
         * home-key and recent-apps reasons lead to a disconnect. The receiver is registered in
         * onCreate and unregistered in onDestroy.
         */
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

    /**
     * Receives the service's broadcasts while the activity is resumed and acts as the state
     * machine for a machine session. Each complete reply packet is matched against currentProcess,
     * which names the command last sent; the handler sends the next command and advances
     * currentProcess, or calls disconnectBt. Connection-state broadcasts reset the per-connection
     * counters and dialogs.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evvolin.kiosoft.ACTION_GATT_CONNECTED".equals(action)) {
                isStartSucc = false; //蓝牙已连接时，设置为false，表示这次任务未结束。对应startsucc应为还未调用
                mProgressed = true;
                tryTimes = 1;// found: the next search has its five tries again
                invalidateOptionsMenu();
                // Reloads pending uploads from the token file, so that saveUpdateToken later in
                // this session appends to what is already stored; an empty file starts with an
                // empty map.
                String jsonStr = Utils.readStringFromFile();
                if (TextUtils.isEmpty(jsonStr)) {
                    bgUploadMap = new HashMap<>();
                } else {
                    // The TypeToken keeps the generic map type at runtime, so Gson builds lists of
                    // strings rather than untyped maps.
                    bgUploadMap = gson.fromJson(jsonStr, new TypeToken<HashMap<String, ArrayList<String>>>() {
                    }.getType());
                }

                Log.d(TAG, "Connected==" + jsonStr + "    bgUploadMap==" + bgUploadMap);
            } else if ("com.evvolin.kiosoft.ACTION_GATT_DISCONNECTED".equals(action)) {
                topOffShowTimes = 0;//每次蓝牙断开后，需初始化设置topoff次数，下次还要打开dialog和拨量机会
                startMachineTimes = 0;
                // Closes whatever top-off sheet or progress dialog this session left open.
                dismissBottomDialog();
                dismissProgressDialog();
                // A disconnect while isTimeOut is set means the session ended without the user
                // backing out. Dismissing the dialog restarts this activity with no animation.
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
                if (isStartSucc && currentCount >= START_TIMES) {
                    // The rating prompt after a start needs the success count to have just reached
                    // a multiple of 32 and the network to be up; isStartSucc is cleared so it
                    // fires only once per start.
                    if (currentCount % START_TIMES == 0 && Utils.isNetworkAvailable(mContext)) {
                        isStartSucc = false;
                        if (2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                            showRatingDialog();
                        } else {
                            showRatingDialogNew();
                        }
                    }
                }

                // Hides both the main and the secondary progress indicators that the session may
                // have shown.
                progressBarOff();//关闭蓝牙连接的圆圈等
                progressBarOff1();
            } else if ("com.evvolin.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT".equals(action)) {
                Log.d(TAG, "onReceive: UNEXPECTED_DISCONNECT");
                // Unlike a normal disconnect, this case always tells the user: the restart dialog
                // when isTimeOut is set, otherwise the unexpected-disconnect message. It also
                // resets currentProcess and cancels the scan timer itself, since disconnectBt is
                // not called here.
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
                // The link is ready, so scanning stops; cancelling mTimer below also keeps the
                // retry timer from starting another scan attempt.
                mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);

                // Reloaded because a token fetch may have replaced AppConfig.VALUE_TOKEN since
                // mToken was last read.
                mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);

                if (mTimer != null)
                    mTimer.cancel();
                // ----- Check token! -----
                if (ByteUtils.isEmpty(mToken)) {
                    // With no token, VI is never sent; dismissing the message drops the link.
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
                    // VI opens the exchange; its reply is handled under CHECK_VENDOR_ID, and
                    // progressBarOff removes the search spinner.
                    if (mBluetoothLeService.sendData(sendVI(), "VI")) {
                        currentProcess = CHECK_VENDOR_ID;
                        progressBarOff();
                    } else {
                        Log.w(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                        ui_dialog_start_fail();
                        disconnectBt();
                    }
                }
            } else if ("com.evvolin.kiosoft.ACTION_GATT_SERVICES_ERROR".equals(action)) {
                Log.d(TAG, "onReceive: SERVICES_ERROR");
                // The expected service UUID is formatted into the message, and dismissing it ends
                // the session.
                CommonDialog.openSingleDialog(mContext, getString(R.string.uuid_not_match), String.format(getString(R.string.bts_uuid_not_match), "0000ffe0-0000-1000-8000-00805f9b34fb"), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        disconnectBt();
                    }
                });
            } else if ("com.evvolin.kiosoft.ACTION_GATT_CHARACTERISTIC_ERROR".equals(action)) {
                Log.d(TAG, "onReceive: CHARACTERISTIC_ERROR");
                // Same handling for a missing characteristic, naming the expected characteristic
                // UUID.
                CommonDialog.openSingleDialog(mContext, getString(R.string.uuid_not_match), String.format(getString(R.string.btc_uuid_not_match), "0000ffe1-0000-1000-8000-00805f9b34fb"), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        disconnectBt();
                    }
                });
            } else if ("com.evvolin.kiosoft.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "onReceive: DATA_AVAILABLE,currentProcess==" + currentProcess);
                // Any incoming data counts as activity, so the timeout flag is cleared.
                isTimeOut = false;

            } else if ("com.evvolin.kiosoft.ACTION_DATA_RETURNED".equals(action)) {
                Log.d(TAG, "onReceive: DATA_RETURNED");
                // Replies arrive as hex text in pieces; spaces are stripped before decoding, and
                // the buffer keeps growing until a whole packet is present.
                responseBuf.append(intent.getStringExtra("com.evvolin.kiosoft.EXTRA_DATA"));
                responseBuf1.append(intent.getStringExtra("com.evvolin.kiosoft.EXTRA_DATA"));
                Log.i(TAG, "onReceive: responseBuf.toString()==" + responseBuf.toString());
                byte[] tmpByte = ByteUtils.hexStringToByteArray(responseBuf.toString().replace(" ", ""));
                Log.i(TAG, "onReceive: tmpByte==" + Arrays.toString(tmpByte));

                // waiting for the whole packet
                if (tmpByte.length - 5 == Utils.getLengthFromToken(tmpByte)) {
                    // Reached only once the buffer holds a whole packet, which is when its byte
                    // count is exactly 5 more than the length Utils.getLengthFromToken reads from
                    // it: a reported length of 4 needs 9 bytes, and a shorter buffer waits for the
                    // next broadcast. EncryptionFilter holds the cipher state set up by the CS and
                    // AR steps, and the presenter sees the plain packet first.
                    byte[] b = EncryptionFilter.get().decrypt(tmpByte);
                    btPresenter.onBtDataReturned(b);

                    int i;
                    byte[] vendorId = new byte[4];
                    byte[] myTopOffMoney = new byte[2];
                    byte[] myTopOffTime = new byte[1];
                    responseBuf.setLength(0);
                    // Both buffers are emptied so the next reply starts clean, except responseBuf1
                    // while the GV reply is expected.
                    if (currentProcess != GET_FIRMWARES_VERSION) {//GV阶段不清空
                        responseBuf1.setLength(0);
                    }

                    // checkErrorcode shows its own message for a failed reply; the session is then
                    // dropped and no command-specific handling runs.
                    if (!Utils.checkErrorcode(mContext, b, isTimeOut, true)) {
                        Log.d("Disconnect", "in check error code");
                        disconnectBt();
                    } else {

                        Utils.printByteAsHex(b, getString(R.string.packet_from_device));

                        // currentProcess still names the command this packet answers. Every branch
                        // either sends the next command and updates it, or disconnects.
                        switch (currentProcess) {
                            case GET_PRICE: // GP
                                // GP reply: bytes 6 and 7 hold the price and byte 8 holds feature
                                // bits; machines offering top-off also carry an extra price and
                                // time in bytes 9 to 11. Replies shorter than 9 bytes cannot be
                                // read and end the session.
                                Log.d(TAG, "Get Price");

                                if (b.length < 9) {
                                    ui_dialog_start_fail();
                                    disconnectBt();
                                    break;
                                }

                                // From here on a disconnect counts as unexpected until the user
                                // confirms or cancels.
                                isTimeOut = true;
                                mVendPrice = new byte[2];
                                byte[] text = new byte[1];

                                // mVendPrice keeps the raw two bytes so they can be sent back
                                // unchanged at the front of SE.
                                System.arraycopy(b, 6, mVendPrice, 0, 2);//获取VendPrice
                                System.arraycopy(b, 8, text, 0, 1);//获取按钮状态

                                byte firstByte = text[0];
                                Utils.printByteAsHex(mVendPrice, getString(R.string.get_price));
                                // pulseMoney is the text form of the price from this reply; the
                                // pulse dialog multiplies it by the pulse count.
                                pulseMoney = Utils.getPriceFromValue(b);
                                Utils.printByteAsHex(mVendPrice);
                                Log.w(TAG, "mVendPrice" + ByteUtils.byteArrayToHexString(mVendPrice));
                                Log.w(TAG, "b & 2" + ((int) firstByte & 2));
                                // Byte 8 is written as an 8-character binary string, so index k
                                // reads bit 7-k: index 5 is bit 2 (start button enabled), 4 is bit
                                // 3 (start button must be pressed), 3 is bit 4 (top-off) and 2 is
                                // bit 5 (super cycle). For 0x1C the string is "00011100", which
                                // sets the first three flags and leaves super cycle off.
                                String buttonStr = Integer.toBinaryString(Integer.parseInt(ByteUtils.byteArrayToHexString(text), 16));

                                String tmp = "";
                                // Left-pads with zeros to 8 characters, so "11100" becomes
                                // "00011100" before the fixed indexes are read.
                                for (i = 0; i < 8 - buttonStr.length(); i++) {
                                    tmp = "0" + tmp;
                                }
                                buttonStr = tmp + buttonStr;
                                startButtonEnable = "1".equals(buttonStr.substring(5, 6));
                                startButtonPressed = "1".equals(buttonStr.substring(4, 5));
                                canDoTopOff = "1".equals(buttonStr.substring(3, 4));
                                canDoSuperCycle = "1".equals(buttonStr.substring(2, 3));

                                // The top-off price and time are copied only when one of those
                                // features is set and the reply reaches byte 11. Otherwise
                                // myTopOffTime stays 0, which openTopOffDialog shows as "extra".
                                if ((canDoTopOff || canDoSuperCycle) && b.length >= 12) {
                                    System.arraycopy(b, 9, myTopOffMoney, 0, 2);
                                    System.arraycopy(b, 11, myTopOffTime, 0, 1);
                                }
                                topOffMoneyNeeded = Utils.formatMoney(Utils.getPriceFromValue(b, 9));
                                topOffTime = String.valueOf(myTopOffTime[0]);


                                Log.i(TAG, "onReceive: canDoTopOff==" + canDoTopOff + "   canDoSuperCycle==" + canDoSuperCycle);
                                //新版本的步骤，弹出带有拨量和超强洗涤的dialog
                                if (isSupportNewTopOff) {
                                    // Machines that announced the newer top-off in VI skip every
                                    // branch below: the combined price and time dialog opens if
                                    // the balance covers the base price.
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
                                    // Price 0xFFFF with bit 1 of byte 8 set means the machine is
                                    // waiting for a card. A cancel-only sheet stays up and GP is
                                    // re-sent every 2 seconds until a real price arrives, which
                                    // dismisses the sheet in another branch, or until 60 seconds
                                    // after GP was first sent.
                                    Log.w(TAG, "---------new");
                                    if (cycleDialog == null || !cycleDialog.isShowing())
                                        openCycleDialog(mContext, vendorId);

                                    Log.d(TAG, "magTagCode");

                                    long currentTime2 = System.currentTimeMillis();
                                    Log.w(TAG, "currentTime2==" + currentTime2);
                                    // new Handler() here binds to the thread running onReceive,
                                    // the main thread, so the delayed re-send runs there too.
                                    if (currentTime2 < timeout) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBluetoothLeService.sendData(gpData, "GP");
                                                gpCount += 1;
                                            }
                                        }, 2000L);

                                    } else {
                                        // Past the 60-second window the session ends and the
                                        // waiting sheet closes.
                                        disconnectBt();
                                        cycleDialog.dismiss();
                                    }
                                    //老的刷卡方式
                                } else if (Arrays.equals(magTagCode, mVendPrice)) {
                                    // 0xFFFF without bit 1 uses the older swipe flow: the user
                                    // confirms on a sheet, and its OK button sends GP again.
                                    Log.w(TAG, "---------old");
                                    LogToFile.w(TAG, "magTagCode");
                                    openConfirmCycleDialog(vendorId);
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                } else if (Arrays.equals(pulsesCode, machineType)) {
                                    // Pulse machine. The first GP reply opens the pulse dialog; a
                                    // GP reply after a top-off (topOffShowTimes above 0) sends SE
                                    // straight away with the price the machine reported.
                                    if (cycleDialog != null && cycleDialog.isShowing()) {
                                        cycleDialog.dismiss();
                                    }

                                    // topOffShowTimes is 0 only before the first top-off sheet of
                                    // this connection.
                                    if (topOffShowTimes == 0) {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        Log.w(TAG, "AppConfig.ACNT_BALANCE==" + AppConfig.ACNT_BALANCE);
                                        Log.w(TAG, "pulseMoney==" + pulseMoney);

                                        // The balance must cover one pulse, which is the least the
                                        // dialog allows.
                                        if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, pulseMoney)) {
                                            openPulseDialog(mContext, mDeviceName);
                                        } else {//余额不足
                                            isTimeOut = false;
                                            ui_dialog_refill_account();
                                            disconnectBt();
                                        }
                                    } else {//拨量之后
                                        // Second GP after a top-off request: the secondary spinner
                                        // shows while SE goes out without asking again.
                                        progressBarOn1();
                                        if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, pulseMoney)) {
                                            // SE payload is the 2-byte price followed by the whole
                                            // token.
                                            byte[] combinedData = new byte[mVendPrice.length + mToken.length];
                                            System.arraycopy(mVendPrice, 0, combinedData, 0, mVendPrice.length);
                                            System.arraycopy(mToken, 0, combinedData, mVendPrice.length, mToken.length);
                                            // ----- Start Cycle Extend -----
                                            if (mBluetoothLeService.sendData(combinedData, "SE")) {
                                                currentProcess = START_CYCLE_EXTEND;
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
                                    // Fixed-price machine. After a top-off, with top-off or super
                                    // cycle allowed, SE is sent directly; otherwise the price
                                    // sheet is filled and shown.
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
                                                currentProcess = START_CYCLE_EXTEND;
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
                                        // Default label is the last three characters of the device
                                        // name, which for an 18-character name are characters 15
                                        // to 17.
                                        String deviceId = mDeviceName;
                                        if (mDeviceName.length() > 3) {
                                            deviceId = mDeviceName.substring(mDeviceName.length() - 3);
                                        }

                                        // Label precedence: the stacked pair first, then the typed
                                        // or scanned label, then the name suffix.
                                        if (isStack)
                                            bottomSheetLabelId.setText(getString(R.string.bottomsheet_machineid, stackLabel));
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

                            // SE reply: the machine returns a verified token. If the price still
                            // matches, the new token becomes the stored value token and sets the
                            // account balance, and its hex is queued for upload. Online,
                            // verifyToken reports it and its callback sends FC; offline, the token
                            // is saved for later upload and GV follows at once.
                            case START_CYCLE_EXTEND: // SE
                                isTimeOut = false;
                                // The price sheet closes whichever way this reply turns out.
                                toggleBottomSheet(BOTTOM_SHEET_CLOSE);
                                Log.d(TAG, "Start Cycle Extend");


                                // ----- Replace MyT with MyTs -----
                                byte[] verifiedToken = Utils.packVerify(b);

                                // ----- Check if price mismatched -----
                                if (!Utils.priceMismatched(b)) {
                                    // getMyTFromTs reduces the verified token to the plain form
                                    // kept in VALUE_TOKEN; mToken is reloaded from it so the next
                                    // SE carries the new balance.
                                    ConfigManager.saveValueToken(Utils.getMyTFromTs(verifiedToken));
                                    mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);
                                    String acntBal = Utils.getBalanceFromValue(mToken, false);
                                    Log.d(TAG, "acntBal===" + acntBal);
                                    ConfigManager.saveAcntBalance(acntBal);
                                    // With no mainId the bonus and credit balances are
                                    // recalculated locally; with one, only the displayed balance
                                    // changes.
                                    if (TextUtils.isEmpty(mainId)) {
                                        calculateBalance(acntBal);
                                    } else {
                                        ConfigManager.saveAcntBalance(acntBal);
                                        creditBalance.setText(Utils.formatMoney(String.valueOf(acntBal)));
                                    }
                                    String tokenString = ByteUtils.byteArrayToHexString(verifiedToken);

                                    // The verified token is also recorded in the stored token
                                    // list, which refreshBalance checks to decide between
                                    // verifyToken and getToken.
                                    ConfigManager.saveTokenList(tokenString);
                                    Log.e(TAG, "onReceive: 收到的数据是：" + Arrays.toString(b));
                                    Log.e(TAG, "onReceive: 准备上传的Token是：" + ByteUtils.byteArrayToHexString(verifiedToken));

                                    savedToken = tokenString;
                                    Log.e(TAG, "onReceive: tmpByte[5]==" + b[5]);
                                    // canUpdate decides how saveUpdateToken stores this token:
                                    // true (reply longer than 6 bytes and byte 5 not 0x11) keeps
                                    // it as the device's single "UPDATE-" entry, false appends it.
                                    canUpdate = b.length > 6 && b[5] != 0x11;
                                    if (isNetworkAvailable()) {
                                        bBleStartCycle = true;
                                        verifyToken();
                                        // NeedShowDialog is set true online and false offline;
                                        // mConnReceiver offers the rating prompt only while it is
                                        // false.
                                        ConfigManager.saveNeedShowDialog(true);
                                    } else {
                                        saveUpdateToken(canUpdate, savedToken);
                                        ConfigManager.saveNeedShowDialog(false);
                                        // GV with no payload starts the status reads that fill
                                        // mStatus.
                                        if (mBluetoothLeService.sendData(null, "GV")) {
                                            currentProcess = GET_FIRMWARES_VERSION;

                                            progressBarOff();
                                        }else {//获取周期出错
                                            ui_dialog_get_noInfo();
                                            disconnectBt();
                                        }
                                    }
                                } else {
                                    // The price changed between GP and SE: the sheet shows the
                                    // machine's new price from bytes 6 and 7 and asks again.
                                    // mVendPrice is updated so a second confirm sends the new
                                    // price.
                                    System.arraycopy(b, 6, mVendPrice, 0, 2);
                                    String tmpPrice = Utils.getPriceFromValue(b);
                                    bottomSheetMoney.setText(Utils.formatMoney(tmpPrice));
                                    if (Utils.enoughBalance(AppConfig.ACNT_BALANCE, tmpPrice)) {
                                        Log.w(TAG, "toggleBottomSheet2");
                                        toggleBottomSheet(BOTTOM_SHEET_OPEN);
                                    } else {
                                        isTimeOut = false;
                                        ui_dialog_refill_account();
                                        refreshBalance();
                                        disconnectBt();
                                    }
                                }
                                // The newer top-off mode applies to one SE only.
                                isSupportNewTopOff = false;

                                break;

                            // EC confirms the FC that verifyTokenCallback sent; the status reads
                            // then begin with GV.
                            case END_CYCLE: // EC
                                // clear timeout status
                                isTimeOut = false;
                                Log.i(TAG, "onReceive: END_CYCLE");
                                if (mBluetoothLeService.sendData(null, "GV")) {
                                    currentProcess = GET_FIRMWARES_VERSION;

                                    progressBarOff();
                                }else{//获取周期出错
                                    ui_dialog_get_noInfo();
                                    disconnectBt();
                                }
                                break;

                            // GV reply: byte 6 is the number of items and items start at byte 7,
                            // each as a type byte, a length byte and that many content bytes. Type
                            // 2 is the room id and type 4 the label id. Any index error lands in
                            // the catch and ends the session.
                            case GET_FIRMWARES_VERSION: // GV
                                //获取FW信息
                                try {
                                    Log.i(TAG, "onReceive: GET_FIRMWARES_VERSION");

                                    // A fresh RoomStatus for this machine, tagged with the device
                                    // name and the language in use.
                                    mStatus = new RoomStatus();
                                    mStatus.setDeviceName(mDeviceName);
                                    mStatus.setSaveTimeLanguage(AppConfig.CURRENT_LANGUAGE);
                                    //每一项：类型(1字节) + 长度(1字节) + 内容
                                    int position = 7;

                                    // Length of the previous item; adding it at the top of the
                                    // loop, plus the 2 header bytes added at the bottom, moves
                                    // position to the next item. Example: an item at 7 with length
                                    // 3 has content at 9 to 11, and the next item starts at 7 + 2
                                    // + 3 = 12.
                                    int subLength1 = 0;
                                    for (int j = 0; j < b[6]; j++) {
                                        position += subLength1;

                                        subLength1 = b[position + 1];
                                        Log.i(TAG, "onReceive: position==" + position + "  subCount==" + subLength1);

                                        // String.valueOf of the signed type byte is compared as
                                        // decimal text, so "2" means a type value of 2.
                                        if (String.valueOf(b[position]).equals("2")) {
                                            StringBuffer stringBuffer = new StringBuffer();
                                            for (int index = 1; index <= subLength1; ++index) {
                                                // Content byte number index sits at position + 1 +
                                                // index, so the first is position + 2; each non-zero
                                                // byte becomes one character and zero bytes are
                                                // skipped.
                                                if (b[position + index + 1] != 0) {
                                                    stringBuffer.append((char) Integer.parseInt(String.valueOf(b[position + index + 1])));
                                                }
                                            }

                                            String readerRoomId = stringBuffer.toString();
                                            Log.i("robin1", "onReceive: readerRoomId==" + readerRoomId);
                                            try {
                                                // The reader's room id is looked up in the stored
                                                // room list. A match shows the room name; any other
                                                // case shows the raw id with the room-number prefix.
                                                // The loop stops on the first match, so the values
                                                // set by earlier non-matches are overwritten by it.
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
                                        // Type 4 content becomes the label id, built the same way
                                        // as the room id.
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
                                    // GI with 0x00 asks for remaining time; 0x01 and 0x02 follow
                                    // for machine type and status.
                                    if (mBluetoothLeService.sendData(new byte[]{0x00}, "GI")) {
                                        currentProcess = GET_INFORMATION_REMAINING_TIME;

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
                            case GET_INFORMATION_REMAINING_TIME: // GI 剩余时间
                                Log.i(TAG, "onReceive: GET_INFORMATION_REMANIN_TIME");

                                // Accepted only when byte 5 is 0 and byte 6 echoes selector 0.
                                // Byte 7 is minutes, stored as milliseconds, so 45 becomes
                                // 2,700,000; the default branch records the machine only if this
                                // time is non-zero.
                                if(b.length>=8&&b[5]==0&&b[6]==0){
                                    mStatus.setRemainingTime(Long.parseLong(String.valueOf(b[7])) * 1000 * 60);
                                }

                                // The next GI is sent even when this reply was not accepted.
                                if (mBluetoothLeService.sendData(new byte[]{0x01}, "GI")) {
                                    currentProcess = GET_INFORMATION_MACHINE_TYPE;

                                    progressBarOff();
                                }else {
                                    ui_dialog_get_noInfo();
                                    disconnectBt();
                                }



                                break;
                            case GET_INFORMATION_MACHINE_TYPE: // GI 机器类型
                                Log.i(TAG, "onReceive: GET_INFORMATION_MACHINE_TYPE");
                                // Selector 1 echo: 0 becomes the dryer text with the dryer flag, 1
                                // the washer text; any other value stays as its number.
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
                                // Selector 2 asks for machine status, the last GI read.
                                if (mBluetoothLeService.sendData(new byte[]{0x02}, "GI")) {
                                    currentProcess = GET_INFORMATION_MACHINE_STATUS;

                                    progressBarOff();
                                }else {
                                    ui_dialog_get_noInfo();
                                    disconnectBt();
                                }

                                break;
                            case GET_INFORMATION_MACHINE_STATUS: // GI 机器状态
                                // Selector 2 echo stores the status number, then falls through so
                                // the default branch runs straight after this case.
                                Log.i(TAG, "onReceive: GET_INFORMATION_MACHINE_STATUS");
                                if (b.length >= 8 && b[5] == 0 && b[6] == 2) {
                                    mStatus.setMachineStatus(String.valueOf(Integer.parseInt(String.valueOf(b[7]))));
                                }
                                // fall through
                            default:
                                // Reached through the fall-through above. A machine with time left
                                // is merged into statusMap by room name: an existing label gets
                                // its time replaced and its timer restarted, a new label is
                                // appended, and a new room gets its own list.
                                if (mStatus != null && mStatus.getRemainingTime() != 0) {
                                    Log.i("robin1", "onReceive: mStatus==" + mStatus.toString());



                                    // statusMap and parentList feed the cycle-status list; nothing
                                    // is merged without them.
                                    if (statusMap != null) {

                                        //统计和计算部分
                                        if (parentList != null && !parentList.contains(mStatus.getRoomName())) {
                                            // Room names in parentList are the groups of the
                                            // expandable list, added once each.
                                            parentList.add(mStatus.getRoomName());
                                        }


                                        boolean isHasMap = false;

                                        // For an empty map, childrenList is still the shared
                                        // static list, and the put below stores it under this
                                        // room.
                                        if (statusMap.isEmpty()) {
                                            childrenList.add(mStatus);
                                        } else if (statusMap.keySet().contains(mStatus.getRoomName())) {

                                            // childrenList is now the map's own list, so the
                                            // updates below change statusMap in place.
                                            childrenList = statusMap.get(mStatus.getRoomName());
                                            boolean isContain = false;
                                            for (i = 0; i < childrenList.size(); i += 1) {
                                                if (mStatus.getLabelId()!=null&&mStatus.getLabelId().equals(childrenList.get(i).getLabelId())) {
                                                    childrenList.get(i).setRemainingTime(mStatus.getRemainingTime());
                                                    isContain = true;
                                                    isHasMap = true;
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

                                        // Setting the adapter again makes the expandable list
                                        // redraw with the merged data.
                                        elv_cycleStatus.setAdapter(mAdapter);
                                        if (isHasMap){
                                            // Timers are keyed "room,label". A running timer for
                                            // the same machine is cancelled before a new one with
                                            // the fresh remaining time replaces it; ticks come
                                            // every minute.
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

                                // Saved as "<json>/=0=/<milliseconds>", the format
                                // restartCycleStatus splits to age the timers later.
                                ConfigManager.saveCycleStatus(gson.toJson(statusMap) + "/=0=/" + new Date().getTime());

                                Log.d(TAG, "default");
                                // Shown once all status reads are done, just before coin
                                // collection.
                                Toast.makeText(MainActivity.this, getString(R.string.start_success), Toast.LENGTH_LONG).show();

                                // Counts this start for the rating prompt unless counting has
                                // stopped (-1) or the start was a top-off (topOffShowTimes above
                                // 0). The second counter, used by the referral check, always
                                // increases.
                                currentCount = ConfigManager.getSuccTimes();
                                isStartSucc = true; //对应disconnect应该是已启动
                                if (currentCount != -1 && topOffShowTimes == 0) {
                                    currentCount += 1;
                                    ConfigManager.saveSuccTimes(currentCount);
                                }
                                // The referral mark is sent as soon as the first qualifying start
                                // happens online.
                                if ("1".equals(AppConfig.REFERRED) && "0".equals(AppConfig.AMOUNT_REFERRED) && Utils.isNetworkAvailable(mContext)) {
                                    setReferredMark();
                                }
                                ConfigManager.saveSuccTimes4Normal(ConfigManager.getSuccTimes4Normal() + 1);

                                //发送CO指令
                                if (mBluetoothLeService.sendData(sendCO(), "CO")) {
                                    // CO carries a fixed 9-byte header plus an encrypted check
                                    // value (see sendCO).
                                    currentProcess = DO_COIN_COLLECTION;

                                    progressBarOff();
                                } else {
                                    disconnectBt();
                                }

                                break;

                            // CO reply. startMachineTimes has just been raised, so canDoTopOff
                            // alone opens the top-off sheet, while super cycle opens it only on
                            // its first showing. A reply with byte 5 equal to 0 is reported to the
                            // server when online.
                            case DO_COIN_COLLECTION: // CO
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

                            case ACTIVATE_RSA: // AR
                                // AR reply must echo "AR" in bytes 3 and 4 with status 0 in byte
                                // 5. RSA mode is then switched on and GP follows, exactly as in
                                // the non-RSA VI path.
                                Log.d(TAG, "Activate RSA");
                                if (ByteUtils.isCommand(ByteUtils.subByteArray(b, 3, 5), "AR") && b[5] == 0x00) {
                                    EncryptionFilter.get().setRSAEncryptAbility(true);
                                    Log.d(TAG, "加密激活");
                                    // Bytes 6 to 9 of the token form the vendor id; an empty token
                                    // gives four zero bytes.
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
                                        // GP opens the 60-second window used by the card-swipe
                                        // retry loop.
                                        timeout = currentTime + 60 * 1000;
                                        currentProcess = GET_PRICE;
                                    } else {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    }
                                } else {
                                    // A failed AR switches RSA mode off, so a later session does
                                    // not encrypt with half-set state.
                                    EncryptionFilter.get().setRSAEncryptAbility(false);
                                    ui_dialog_start_fail();
                                    disconnectBt();
                                }
                                break;

                            // shellkey
                            case CHECK_SHELL_KEY: // CS
                                // CS reply: bytes 6 to 24 form the 19-byte shell key (38 hex
                                // characters) and bytes 25 to 40 the machine's 16-byte random
                                // number. The key from hex character 6 onward seeds the shell-key
                                // cipher, and the app answers with AR carrying the machine random,
                                // its own 16-byte random and the current time, 39 bytes in all.
                                Log.d(TAG, "Check ShellKey");
                                // Check if shell key correct and store
                                if (ByteUtils.isCommand(ByteUtils.subByteArray(b, 3, 5), "CS") && b[5] == 0x00) {
                                    // The key returned by the machine replaces the one fetched
                                    // from the server.
                                    AppConfig.SHELL_KEY = ByteUtils.byteArrayToHexString(ByteUtils.subByteArray(b, 6, 25));
                                    String customizedPart = AppConfig.SHELL_KEY.length() > 6 ? AppConfig.SHELL_KEY.substring(6) : "";
                                    String randomNum = ByteUtils.byteArrayToHexString(ByteUtils.subByteArray(b, 25, 41));
                                    // A random of anything but 32 hex characters, or a cipher that
                                    // fails to initialize, ends the session.
                                    if (randomNum.length() == 32 && EncryptionFilter.get().initShellKeyEncrypt(customizedPart)) {
                                        byte[] randomHex = ByteUtils.hexStringToByteArray(randomNum);
                                        String generatedRandom32 = EncryptionFilter.get().getRandom(16);
                                        byte[] generatedRandomHex = ByteUtils.hexStringToByteArray(generatedRandom32);
                                        // yyyyMMddHHmmss gives 14 digits; read as hex pairs they
                                        // pack into 7 bytes, which the length check below
                                        // requires.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                                        String time = dateFormat.format(new Date());

                                        byte[] timeHex = ByteUtils.hexStringToByteArray(time);
                                        if (randomHex.length != 16 || generatedRandomHex.length != 16 || timeHex.length != 7) {
                                            ui_dialog_start_fail();
                                            disconnectBt();
                                            break;
                                        }

                                        // && short-circuits, so the app's random is installed in
                                        // EncryptionFilter only after AR was sent.
                                        if (mBluetoothLeService.sendData(ByteUtils.joinByteArray(randomHex, generatedRandomHex, timeHex), "AR") && EncryptionFilter.get().initRandomNumEncrypt(generatedRandom32)) {
                                            currentProcess = ACTIVATE_RSA;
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
                            case CHECK_VENDOR_ID: // VI
                                // VI reply: takes the vendor id from the token, the machine type
                                // from byte 9, and whether the machine uses RSA. RSA machines need
                                // a 38-character shell key from the server before CS can be sent;
                                // the others go straight to GP with a 60-second window.
                                Log.d(TAG, "Check Vendor Id");

                                // vendor id from token
                                for (i = 0; i < 4; i++) {
                                    // An empty token gives a zero vendor id, which GP still sends.
                                    if (ByteUtils.isEmpty(mToken)) {
                                        vendorId[i] = 0x00;
                                    } else {
                                        vendorId[i] = mToken[i + 6];
                                    }
                                }

                                gpData = new byte[4];
                                gpData = vendorId;

                                Log.w(TAG, "tmpByte.length==" + b.length);
                                // Only replies longer than 9 bytes carry a machine type; otherwise
                                // machineType keeps its value from an earlier session.
                                if (b.length > 9) {
                                    machineType = new byte[1];
                                    System.arraycopy(b, 9, machineType, 0, 1);
                                }

                                // Decides whether the GP reply will open the combined top-off
                                // dialog.
                                isSupportNewTopOff = ByteUtils.getSupportNewTopOff(b);

                                if (EncryptionFilter.get().isSupportRSA(b)) {
                                    // The shell key must be exactly 38 hex characters, as stored
                                    // by shellKeyCallback after each token fetch or by an earlier
                                    // CS reply.
                                    if (AppConfig.SHELL_KEY == null || AppConfig.SHELL_KEY.length() != 38) {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    } else if (mBluetoothLeService.sendData(ByteUtils.hexStringToByteArray(AppConfig.SHELL_KEY), "CS")) {
                                        currentProcess = CHECK_SHELL_KEY;
                                    } else {
                                        ui_dialog_start_fail();
                                        disconnectBt();
                                    }
                                } else {
                                    // ----- Get Price -----
                                    if (mBluetoothLeService.sendData(vendorId, "GP")) {
                                        long currentTime = System.currentTimeMillis();
                                        timeout = currentTime + 60 * 1000;
                                        currentProcess = GET_PRICE;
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

    /******************************************************************
     *   Machine Scanning
     ******************************************************************/




    private retrofit2.Callback<CoinCollectionResponse> coinCollectionCallback = new retrofit2.Callback<CoinCollectionResponse>() {
        // The coin collection upload is fire-and-forget: neither outcome changes any state.
        @Override
        public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {

        }

        @Override
        public void onFailure(Call<CoinCollectionResponse> call, Throwable t) {


        }
    };


    /**
     * Scan callback for the older API, used together with mScanCallback. It compares one
     * 18-character advertised name against the current target and connects on a match. The tests,
     * by character range: 9-14 against the src and 15-17 against mDeviceName; 2-8 against the src
     * and 15-17 against the typed label; 0-1 and 9-14 against the QR product code and serial; "Nn"
     * stacked pairs; 2-8 against the src with 15-17 against a QR label; and 9-14 against a QR
     * serial alone.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =new BluetoothAdapter.LeScanCallback() {



        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Reset for each advertisement; only a match below sets it.
            deviceFound = false;

            Utils.printByteAsHex(scanRecord,"scan record");

            // Advertisements can arrive after onDestroy has cleared the service, so those are
            // ignored.
            if (device == null || mBluetoothLeService==null){
                return;
            }

            String sDeviceName = device.getName();

            String labelID;
            if ((null != sDeviceName && sDeviceName.length() == 18)){
                Log.i("BTSCAN", "onScanResult: sDeviceName=="+sDeviceName);
            }
            // 兼容老的
            if(null != sDeviceName && sDeviceName.length()==18 && sDeviceName.substring(9, 15).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15,18).equals(mDeviceName)){

                // First test: src in characters 9 to 14 and mDeviceName in 15 to 17.
                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;

            }else if(null != sDeviceName && sDeviceName.length()==18 && sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15,18).equals(newBTInputNum)){
                // Typed label with the src in characters 2 to 8; the typed value is used once and
                // then cleared.
                Log.i("BTSCAN", "onScanResult: 输入labelID  " + device.getAddress());
                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                newBTInputNum = "";
            }else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(0, 2).equals(mProductCode) && sDeviceName.substring(9, 15).equals(mDeviceSNO)) { // 新的
                // QR product code and serial both match; the full advertised name becomes the
                // device name.
                mDeviceName = sDeviceName;

                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                mDeviceSNO = "";
                mProductCode = "";
            } else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(0, 2).equals("Nn") && !sDeviceName.substring(15, 18).equalsIgnoreCase("xxx")) { // 边扫描边绑定的时候，根据labelID（后3位）匹配
                // Stacked pair: the advertised label covers two machines, so the next number is
                // built with zero padding, e.g. "041" gives "042" and "099" gives "100". A serial
                // match connects and shows "041/#042"; otherwise a typed or QR label may equal
                // either half when the src matches.
                labelID = sDeviceName.substring(15, 18) + "";

                int next = Integer.parseInt(sDeviceName.substring(15, 18)) + 1;
                String nextLabelID = next + "";
                if (nextLabelID.length() == 1) {
                    nextLabelID = "00" + Integer.parseInt(nextLabelID);
                } else if (nextLabelID.length() == 2) {
                    nextLabelID = "0" + Integer.parseInt(nextLabelID);
                }


                // Serial match on a stacked device sets isStack, so the sheets show both labels.
                if (sDeviceName.substring(9, 15).equals(mDeviceSNO)) { // 新的

                    mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                    mDeviceName = sDeviceName;
                    mDeviceSNO = "";
                    deviceFound = true;
                    isStack = true;
                    stackLabel = labelID + "/#" + nextLabelID;
                } else if (sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && (labelID.equals(newBTInputNum) || nextLabelID.equals(newBTInputNum) || labelID.equals(mOldQrCode) || nextLabelID.equals(mOldQrCode))) { // 老的
                    // A typed or QR label that names either half of the pair selects this device.
                    mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                    mDeviceName = sDeviceName;
                    newBTInputNum = "";
                    mOldQrCode = "";
                    deviceFound = true;
                }

            } else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15, 18).equals(mOldQrCode)) { // 老的,扫描二维码关联设备

                // Old-style QR label with matching src.
                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                mOldQrCode = "";
            } else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(9, 15).equals(mDeviceSNO)) { // 新的，扫描二维码关联设备

                // Serial alone matches, for QR codes that carried no product code.
                mDeviceName = sDeviceName;

                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                mDeviceSNO = "";
            }


            // Only here does a match connect, using the name and address from this advertisement;
            // GATT_CONNECTED follows from the service.
            if(deviceFound) {

                mDeviceName = sDeviceName;

                deviceAddress = device.getAddress();

                mBluetoothLeService.connect(deviceAddress);
                mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
            }

        }



    };


    /**
     * Check scan for the older API: records every device whose uppercased name matches the
     * bt_name_matches pattern, keyed by MAC address, for uploadCheckMachine.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback4Check = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
            String deviceName = device.getName();
            String mac= device.getAddress();
            if(!TextUtils.isEmpty(deviceName)) {
                if(deviceName.toUpperCase().matches(getString(R.string.bt_name_matches))) {
                    Log.i(TAG1, "onScanResult: " + Thread.currentThread().getName()+ "   name=="+deviceName+"   mac=="+mac);
                    CheckMachine machine = new CheckMachine();
                    machine.setMachineName(deviceName);
                    checkMachineMap.put(mac,machine);
                }
            }
        }
    };


    private retrofit2.Callback<CardBalanceResponse> cardBalanceCallback = new retrofit2.Callback<CardBalanceResponse>() {
        // On 200 the card number and balance are stored and a fresh token is requested to fill the
        // rest of the screen; 401 logs out, and other codes show the server's message.
        @Override
        public void onResponse(Call<CardBalanceResponse> call, Response<CardBalanceResponse> response) {
            String msg = Utils.getErrorFromResponse(response);
            int code = response.code();
            switch (code) {
                case 200:
                    String card_number = response.body().getCard_number();
                    ConfigManager.saveCardInfo(response.body().getCard_balance(), card_number);
                    cardNoView.setText(getString(R.string.washboard_card_no, card_number));
                    getToken(GET_TOKEN_ON_CREATE);
                    break;

                case 401:
                    logout(getString(R.string.err_session_expired_msg));
                    break;

                default:
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_card_bal), msg);
                    break;
            }

        }

        @Override
        public void onFailure(Call<CardBalanceResponse> call, Throwable t) {
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };
    private retrofit2.Callback<TokenResponse> tokenCallback = new retrofit2.Callback<TokenResponse>() {

        @Override
        public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
            // Cleared first, so refreshBalance may issue a new request from here on.
            tokenApiCalled = false;
            isStartInternet =  true;
            dismissProgressDialogGetToken();
            Log.w("Okhttp-----","msg==="+ Utils.getErrorFromResponse(response));
            int status = response.code();
            if (status == 200) {
                AppConfig.VALUE_TOKEN = response.body().getToken();
                // Fetched with each new token, because a VI reply from an RSA machine needs it.
                WbApiModule.getShellKey(shellKeyCallback);
                mToken = ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN);

                // The account balance is carried inside the token, so it is read from there rather
                // than from a separate call.
                AppConfig.ACNT_BALANCE = Utils.getBalanceFromValue(mToken, false);
                Log.e("mmm1", "---" + AppConfig.ACNT_BALANCE);
                if(!TextUtils.isEmpty(mainId)) {
                    creditBalance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
                }

                // Screen refresh: without mainId the credit balance is fetched and shown with the
                // refill button; with mainId the token's balance is shown and refill is hidden.
                // The bonus row appears only for the main account with a non-zero bonus.
                if (tokenOnCreate == GET_TOKEN_ON_CREATE) {
                    lastMainId = mainId;
                    lastMainName = mainName;
                    if (TextUtils.isEmpty(mainId)){
                        WbApiModule.getCreditBalance(creditBalanceCallback);
                        userIdView.setText(AppConfig.USER_NAME);
                        // The stored offline flag defaults to "1"; with mainId set, OFFLINE is
                        // forced to "0", so offline scanning is refused for that account.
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
                        bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                    } else {
                        bonusBalContainer.setVisibility(View.GONE);
                    }
                } else if (tokenOnCreate == GET_TOKEN_ON_SCAN) {
                    // Scan and typed-label flows start the 5-attempt scan; ftype 1 or 2 only
                    // chooses the final not-found message.
                    openProgressDialog(getString(R.string.washboard_process_popup));
                    scanLeDevice(true, 1);
                } else if (tokenOnCreate == GET_TOKEN_ON_INPUT) {
                    openProgressDialog(getString(R.string.washboard_process_popup));
                    scanLeDevice(true, 2);
                } else if (tokenOnCreate == GET_TOKEN_ON_FC) {
                    disconnectBt();
                } else if (tokenOnCreate == GET_TOKEN_ON_TOP_OFF) {
                    // Top-off: with a fresh token, GP is sent with token bytes 6 to 9. All-zero
                    // bytes mean there is no usable token and are handled as insufficient funds.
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
                    // Arrays.toString of four zero bytes is "[0, 0, 0, 0]", so this string compare
                    // detects an all-zero vendor id.
                    if ("[0, 0, 0, 0]".equals(Arrays.toString(gpData))) {
                        ui_dialog_refill_account();
                        disconnectBt();
                    } else if (mBluetoothLeService.sendData(gpData, "GP")) {
                        timeout = System.currentTimeMillis() + 1 * 60 * 1000;
                        currentProcess = GET_PRICE;
                    } else {
                        ui_dialog_start_fail();
                        disconnectBt();
                    }
                } else if (tokenOnCreate == GET_TOKEN_ON_CA) {
                    // Account switch completed: the new account becomes the one to restore on
                    // later failures, and the screen switches between main and sub-account layout.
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
                        bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                    } else {
                        bonusBalContainer.setVisibility(View.GONE);
                    }
                }

            } else {
                // Error path: a stored token still gives a balance, and mainId and mainName go
                // back to the last account whose token was fetched.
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
                        bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                    }
                    // 401 and 504 only close a waiting search dialog here; the logout for 401
                    // follows below.
                    if (status == 401) {
                        if (tokenOnCreate == GET_TOKEN_ON_SCAN || tokenOnCreate == GET_TOKEN_ON_INPUT) {
                            dismissProgressDialog();
                        }
                        else if (tokenOnCreate == GET_TOKEN_ON_FC) {
                            disconnectBt();
                        }
                    } else if (status == 504) {
                        if (tokenOnCreate == GET_TOKEN_ON_SCAN || tokenOnCreate == GET_TOKEN_ON_INPUT) {
                            dismissProgressDialog();
                        }
                        else if (tokenOnCreate == GET_TOKEN_ON_FC) {
                            disconnectBt();
                        }
                    } else {
                        // Other errors still let a scan continue with the stored token, unless
                        // AppConfig.OFFLINE is "0".
                        if (tokenOnCreate == GET_TOKEN_ON_SCAN) {
                            if ("0".equals(AppConfig.OFFLINE)) {
                                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                                scanLeDevice(true, 1);
                            }
                        } else if (tokenOnCreate == GET_TOKEN_ON_INPUT) {
                            if ("0".equals(AppConfig.OFFLINE)) {
                                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                            } else {
                                openProgressDialog(getString(R.string.washboard_process_popup));
                                scanLeDevice(true, 2);
                            }
                        } else if (tokenOnCreate == GET_TOKEN_ON_FC) {
                            disconnectBt();
                        }
                    }
                } else {
                    dismissProgressDialog();
                }

                // Runs on every non-200 reply, after the branches above.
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
            // The balance shown afterwards comes from the token kept in AppConfig.VALUE_TOKEN.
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
                    bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                } else {
                    bonusBalContainer.setVisibility(View.GONE);
                }
                Log.w("----onFailure", "AppConfig.CREDIT_BALANCE====="+AppConfig.CREDIT_BALANCE);
                if (tokenOnCreate == GET_TOKEN_ON_SCAN) {
                    if ("0".equals(AppConfig.OFFLINE)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                    } else {
                        openProgressDialog(getString(R.string.washboard_process_popup));
                        scanLeDevice(true, 1);
                    }
                } else if (tokenOnCreate == GET_TOKEN_ON_INPUT) {
                    if ("0".equals(AppConfig.OFFLINE)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                    } else {
                        openProgressDialog(getString(R.string.washboard_process_popup));
                        scanLeDevice(true, 2);
                    }
                } else if (tokenOnCreate == GET_TOKEN_ON_FC) {
                    disconnectBt();
                } else if (tokenOnCreate == GET_TOKEN_ON_CA) {
                    // A failed account switch falls back to the previous account and says the
                    // server is unreachable.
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
                        bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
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
            // Runs after the other branches, so a top-off still sends GP when the token request
            // failed.
            if (tokenOnCreate == GET_TOKEN_ON_TOP_OFF) {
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
                        currentProcess = GET_PRICE;
                    } else {
                        ui_dialog_start_fail();
                        disconnectBt();
                    }

                }
            }
        }
    };
    private retrofit2.Callback<NormalResponse> shellKeyCallback = new retrofit2.Callback<NormalResponse>() {

        // Stores the shell key text from the message on 200, or an empty string otherwise, so a
        // later VI from an RSA machine fails the 38-character check instead of using an older key.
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
        // One step of the background upload chain started by verifyTokenCallback. On 200 the file
        // is re-read, the token just sent is removed and the file rewritten; then the next token
        // for the same device is sent, or, when that device's list is empty, the device is removed
        // and the first token of the next non-empty device goes out. A non-200 reply or a failure
        // ends the chain and leaves the remaining tokens on file.
        @Override
        public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
            String bgUploadData = Utils.readStringFromFile();
            // Example: {"A": ["t1", "t2"]} after t1 succeeds becomes {"A": ["t2"]} and t2 is sent;
            // after t2 succeeds, A is removed and the chain stops if no device remains.
            if(response.code() == 200 && !TextUtils.isEmpty(bgUploadData)){
                bgUploadMap = gson.fromJson(bgUploadData, new TypeToken<HashMap<String,ArrayList<String>>>(){}.getType());
                if(bgUploadMap!=null){

                    ArrayList<String> deviceTokenList = bgUploadMap.get(targetDeviceName);
                    if(deviceTokenList!=null){
                        if(deviceTokenList.contains(targetDeviceNameToken)){
                            deviceTokenList.remove(targetDeviceNameToken);
                            Utils.writeStringToFile(gson.toJson(bgUploadMap));
                            // The device's list is empty, so the device is dropped and the next
                            // device with tokens is looked for; empty devices met on the way are
                            // pruned from the file.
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
                                        // The "UPDATE-" marker lives only in the file; the server
                                        // receives the bare token.
                                        WbApiModule.verifyTokenBackground(verifyToken4bgCallback, tokenList.get(0).replace("UPDATE-",""));
                                        break;
                                    } else {
                                        keyIterator.remove();
                                        Utils.writeStringToFile(gson.toJson(bgUploadMap));
                                    }
                                }
                            } else {
                                // More tokens for this device: the next one is sent, and this
                                // callback runs again with it.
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

	private retrofit2.Callback<VerifyTokenResponse> verifyTokenCallback = new retrofit2.Callback<VerifyTokenResponse>() {
		// Result of verifyToken. On 200 during an SE session, it forwards the server's token to
		// the machine as FC, moves to END_CYCLE and refreshes the balance through auto-refill or
		// the credit call; when idle (currentProcess 0) it fetches a new token instead. It then
		// starts the background upload chain with the first stored token, if any. On an error or
		// failure during SE, the token is kept in the file and GV continues, so the start is still
		// recorded.
		@Override
		public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
			tokenApiCalled = false;
			if(progressBar.isShown()) progressBarOff();

			// The verify after an SE reply is over, whatever its outcome.
			isStartCycle = false;

			Utils.getErrorFromResponse(response);
			int code = response.code();

			if(code == 200) {
				String token = response.body().getToken();
				// bBleStartCycle limits FC to the verify started by an SE reply, not one started
				// by refreshBalance.
				if(currentProcess == START_CYCLE_EXTEND && bBleStartCycle) {
					if(mBluetoothLeService.sendDatabyString(token, "FC")) {
						bBleStartCycle = false;
						currentProcess = END_CYCLE;
						// With auto-refill on, the refill reply fetches a new token; otherwise the
						// main account's credit is reloaded.
						if("1".equals(AppConfig.AUTO_REFILL)){
							WbApiModule.getAutoRefill(autoRefillCallback);
						}else if(TextUtils.isEmpty(mainId)) {
							WbApiModule.getCreditBalance(creditBalanceCallback);
						}
					} else {
						Log.w(TAG, "verifyTokenCallback");
						ui_dialog_start_fail();
						disconnectBt();
					}
				} else if(currentProcess == 0) {
					getToken(GET_TOKEN_ON_CREATE);
				}

				String tokenFile = Utils.readStringFromFile();
				Log.i(TAG, "onResponse: tokenFile==" + tokenFile);
				Log.i(TAG, "onResponse: !TextUtils.isEmpty(tokenFile)==" + !TextUtils.isEmpty(tokenFile));


				// Walks the devices until one has a token; empty devices are removed from the file
				// on the way. return stops after launching one upload, and every later upload is
				// launched from verifyToken4bgCallback.
				if (!TextUtils.isEmpty(tokenFile)) {
					bgUploadMap = gson.fromJson(tokenFile, new TypeToken<HashMap<String, ArrayList<String>>>(){}.getType());

					if (bgUploadMap != null) {
						Iterator<String> keys = bgUploadMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							Log.i("robin1", "onReceive: key= " + key + "  value= " + bgUploadMap.get(key));
							ArrayList<String> listValue = bgUploadMap.get(key);
							if(listValue != null && listValue.size() > 0){
								targetDeviceName = key;
								targetDeviceNameToken = listValue.get(0);
								WbApiModule.verifyTokenBackground(verifyToken4bgCallback, listValue.get(0).replace("UPDATE-", ""));
								return;
							}else {
								keys.remove();
								Utils.writeStringToFile(gson.toJson(bgUploadMap));
							}
						}
					}
				}
			} else {
				progressBarOff();

				// 401 logs out, but an SE session still finishes below with the token saved for
				// later.
				if(code == 401) {
					logout(getString(R.string.err_session_expired_msg));
				}
				// Same fallback as the offline path: queue the token and continue with GV.
				if(currentProcess == START_CYCLE_EXTEND) {
					saveUpdateToken(canUpdate, savedToken);
					boolean returnFlag = mBluetoothLeService.sendData(null, "GV");
					if(returnFlag) {
						currentProcess = GET_FIRMWARES_VERSION;
						progressBarOff();
					} else {
						ui_dialog_get_noInfo();
						disconnectBt();
					}
				}
			}
		}

		@Override
		public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {
			// A failed verify still clears the flag so refreshBalance can try again.
			tokenApiCalled = false;
			progressBarOff();
			t.printStackTrace();

			if(TextUtils.isEmpty(mainId)) {
				creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
			} else {
				creditBalance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
			}
			Log.w("----verifyTokenCallback", "AppConfig.CREDIT_BALANCE=====" + AppConfig.CREDIT_BALANCE);

			if(TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)) {
				bonusBalContainer.setVisibility(View.VISIBLE);
				bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
			} else {
				bonusBalContainer.setVisibility(View.GONE);
			}

			// Without the network the start is still completed from the machine's side, and the
			// token waits in the file.
			if(currentProcess == START_CYCLE_EXTEND) {
				saveUpdateToken(canUpdate, savedToken);
				boolean returnFlag = mBluetoothLeService.sendData(null, "GV");
				if(returnFlag) {
					currentProcess = GET_FIRMWARES_VERSION;
					progressBarOff();
				} else {
					ui_dialog_get_noInfo();
					disconnectBt();
				}
			}
		}
	};

	/**
	 * 크레딧 잔액을 가져오기 위한 콜백함수
	 */
	private retrofit2.Callback<BalanceResponse> creditBalanceCallback = new retrofit2.Callback<BalanceResponse>() {
		@Override
		public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
			Utils.getErrorFromResponse(response);
			if(response.code() == 200) {
				String creditBal = response.body().getCreditBalance();
				ConfigManager.saveCreditBalance(creditBal);
				WbApiModule.getBonusBalance(bonusBalanceCallback);
			} else {
				if(progressBar.isShown()) progressBarOff();
				creditBalance.setText(getString(R.string.empty_money));
				bonusBalance.setText(getString(R.string.empty_money));
			}
		}

		@Override
		public void onFailure(Call<BalanceResponse> call, Throwable t) {
			CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
			progressBarOff();
			creditBalance.setText(getString(R.string.empty_money));
			bonusBalance.setText(getString(R.string.empty_money));
		}
	};

	/**
	 * 보너스 잔액을 가져오기 위한 콜백함수
	 */
	private retrofit2.Callback<BalanceResponse> bonusBalanceCallback = new retrofit2.Callback<BalanceResponse>() {
		@Override
		public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {

			if(progressBar.isShown()) progressBarOff();

			Utils.getErrorFromResponse(response);
			if(response.code() == 200) {
				String bonusBal = response.body().getBonusBalance();

				creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
				ConfigManager.saveBonusBalance(bonusBal);
				if("0".equals(bonusBal)) {
					bonusBalContainer.setVisibility(View.GONE);
				} else {
					bonusBalContainer.setVisibility(View.VISIBLE);
					bonusBalance.setText(Utils.formatMoney(bonusBal));
				}
				bonusBalance.setText(Utils.formatMoney(bonusBal));
				Log.w("----bonusBalance", "bonusBal=====" + bonusBal);
				if(hasCardBalance()) {
					cardBalance.setText(Utils.formatMoney(AppConfig.CARD_BALANCE));
				}
			} else {
				bonusBalance.setText(getString(R.string.empty_money));
			}
		}

		@Override
		public void onFailure(Call<BalanceResponse> call, Throwable t) {
			CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
			progressBarOff();
			bonusBalance.setText(getString(R.string.empty_money));
		}
	};

	/**
	 * 계정 정보 가져오기 위한 콜백함수
	 */
	private retrofit2.Callback<AccountInfoResponse> accountInfoCallback = new retrofit2.Callback<AccountInfoResponse>() {
		@Override
		public void onResponse(Call<AccountInfoResponse> call, Response<AccountInfoResponse> response) {
			if(progressBar.isShown()) progressBarOff();
			if(response.code() == 200) {
				AccountInfoResponse accResponse = response.body();

				AppConfig.HIDE_REFUND = accResponse.getHide_refund();
				AppConfig.REFERRING = accResponse.getReferring();
				AppConfig.AUTO_REFILL = accResponse.getAuto_refill();
				AppConfig.REFERRAL_Ability = accResponse.getReferral_ability();
				if("1".equals(AppConfig.HIDE_REFUND) || AppDict.isPILIP()) {
					mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(false);
				} else {
					mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(true);
				}
				if("0".equals(AppConfig.REFERRAL_Ability)) {
					mNavigationView.getMenu().findItem(R.id.nav_refer).setVisible(false);
				}

				if("1".equals(AppConfig.REFERRING)) {
					getReferring();
				}

				// MyApplication.IsCallingAutoRefillAPI stays true until autoRefillCallback ends,
				// so repeated account-info replies start only one refill request.
				if("1".equals(AppConfig.AUTO_REFILL) && !MyApplication.IsCallingAutoRefillAPI) {
					MyApplication.IsCallingAutoRefillAPI = true;
					WbApiModule.getAutoRefill(autoRefillCallback);
				}
				// Only accounts flagged for sub-accounts ask for pending invitations.
				if("1".equals(accResponse.getSubaccount())) {
					WbApiModule.checkInviteList(checkInviteCallback);
				}
			}
		}

		@Override
		public void onFailure(Call<AccountInfoResponse> call, Throwable t) {
			progressBarOff();
		}
	};

	/**
	 * 자동 충전 결과를 처리하기 위한 콜백함수
	 */
	private retrofit2.Callback<AutoRefillResponse> autoRefillCallback = new retrofit2.Callback<AutoRefillResponse>() {
		@Override
		public void onResponse(Call<AutoRefillResponse> call, Response<AutoRefillResponse> response) {
			if(progressBar.isShown()) progressBarOff();
			MyApplication.IsCallingAutoRefillAPI = false;
			Utils.getErrorFromResponse(response);
			if(response.code() == 200) {
				String refillAmount = response.body().getRefillAmount();
				String acntBalance = response.body().getAcntBalance();
				CommonDialog.openSingleDialog(mContext, "", String.format(getString(R.string.account_auto_refilled), Utils.formatMoney(refillAmount), Utils.formatMoney(acntBalance)));
				AppConfig.ACNT_BALANCE = response.body().getAcntBalance();
				getToken(GET_TOKEN_ON_CREATE);
			} else {
				progressBarOff();
			}
		}
		@Override
		public void onFailure(Call<AutoRefillResponse> call, Throwable t) {
			progressBarOff();
			bonusBalance.setText(getString(R.string.empty_money));
			MyApplication.IsCallingAutoRefillAPI = false;
			if(TextUtils.isEmpty(mainId))
				WbApiModule.getCreditBalance(creditBalanceCallback);
		}
	};

	private retrofit2.Callback<CheckInviteResponse> checkInviteCallback = new retrofit2.Callback<CheckInviteResponse>() {
		@Override
		public void onResponse(Call<CheckInviteResponse> call, Response<CheckInviteResponse> response) {
			if(response.code() == 200) {
				CheckInviteResponse invResult = response.body();
				if(invResult.getData() != null && invResult.getData().size() > 0) {// 초청리스트이있을때..
					addInvite(invResult.getData());
					showInvitationDialog();
				}
			} else {
				progressBarOff();
			}
		}

		@Override
		public void onFailure(Call<CheckInviteResponse> call, Throwable t) {
			progressBarOff();
		}
	};

	private retrofit2.Callback<ValidateUserResponse> sendInviteOperationCallback = new retrofit2.Callback<ValidateUserResponse>() {
		@Override
		public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {

			inviteTimes++;
			// The open dialog is dismissed again in case the buttons did not close it.
			commDialog.dismiss();
			showInvitationDialog();

			progressBarOff();
		}

		@Override
		public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
			progressBarOff();
		}
	};

	/**
	 * 새 메시지를 받아 하나씩 보여주는 콜백함수
	 */
	private retrofit2.Callback<NewMessageResponse> messageResponseCallback = new retrofit2.Callback<NewMessageResponse>() {
		@Override
		public void onResponse(Call<NewMessageResponse> call, Response<NewMessageResponse> response) {
			// The drawer is unlocked once the message check has answered.
			DrawableCanOpen();
			NewMessageResponse msgResponse = response.body();
			if(msgResponse != null) {
				ArrayList<NewMessageResponse.MsgsBean> msgs = msgResponse.getMsgs();
				if(msgResponse.getStatus() == 200 && msgs.size() > 0) {
					// 1-based number of the message currently shown
					final int[] index = {1};
					// The index lives in a one-element array because the click listener can only
					// capture effectively final locals.
					String title = msgs.get(0).getTitle();
					String body = msgs.get(0).getBody();
					ConfigManager.saveUpdateDate(msgs.get(0).getDatetime());

					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
					View dlgView = getLayoutInflater().inflate(R.layout.dialog_new_message, null);
					dlgBuilder.setView(dlgView);

					TextView tvOk = dlgView.findViewById(R.id.tv_ok);
					final TextView itemTitle = dlgView.findViewById(R.id.item_title);
					final ScrollView scrollView = dlgView.findViewById(R.id.sc_content);
					final TextView tvContent = dlgView.findViewById(R.id.tv_content);
					final TextView tvMessageNumber = dlgView.findViewById(R.id.tv_message_number);

					scrollView.scrollTo(0, 0);
					itemTitle.setText(title);
					tvContent.setText(body);
					tvMessageNumber.setText(String.format(getString(R.string.message_number), "1", "" + msgs.size()));
					// A single message hides the counter.
					if(msgs.size() == 1) {
						tvMessageNumber.setVisibility(View.GONE);
					} else {
						tvMessageNumber.setVisibility(View.VISIBLE);
					}

					final AlertDialog dialog = dlgBuilder.create();
					dialog.setCancelable(false);
					dialog.show();

					tvOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							index[0]++;
							// Messages are shown in list order, reading entry index - 1 for the
							// 1-based index.
							if(msgs.size() >= index[0]) {
								scrollView.fullScroll(View.FOCUS_UP);
								scrollView.scrollTo(0, 0);
								itemTitle.setText(msgs.get(index[0] - 1).getTitle());
								tvContent.setText(msgs.get(index[0] - 1).getBody());
								tvMessageNumber.setText(String.format(getString(R.string.message_number), "" + index[0], "" + msgs.size()));
							} else {
								dialog.cancel();
							}
						}
					});
				}
			}
		}

		@Override
		public void onFailure(Call<NewMessageResponse> call, Throwable t) {
			progressBarOff();
			CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
		}
	};

	/**
	 * 자판기 BLE 장치를 자동으로 찾기 위한 스캔 콜백
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback4AutoDetect = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if(device != null) {
				String name = device.getName();
				if(name != null && name.length() == 18 ) {
					String deviceName = name.substring(2, 9);  // Set Device Name

					// Placeholder src of seven X characters, compared case-insensitively.
					if (deviceName.toUpperCase().equals("XXXXXXX")) return;
					if("DS".equals(deviceName.substring(0, 2).toUpperCase()) || "BOX".equals(deviceName.substring(0, 3).toUpperCase()))
						return;
					deviceCount += 1;
					Log.i(TAG, "onScanResult: deviceCount==" + deviceCount + " " + name);


					mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);

					if (deviceCount == 1) {
						bleCallback(device);
					}

					int count = 0;
					// srcSet keeps every qualifying name, so repeated sightings of a src can be
					// counted.
					srcSet.add(name);
					if (!deviceName.equals(AppConfig.SRC)) {
						for (String value : srcSet) {
							String srcName = value.substring(2, 9);
							if (deviceName.equals(srcName)) {
								count ++;
							}
						}
						if (count >= 2) {
							deviceCount += 1;

							mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);

							if (deviceCount == 1) {
								bleCallback(device);
							}
						}
					} else {
						deviceCount += 1;

						mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);

						if (deviceCount == 1) {
							bleCallback(device);
						}
					}
				}
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_main);
        // Builds priceDialog and the bottom-sheet views that the GP handler and toggleBottomSheet
        // use.
        initPriceDialog();
        ButterKnife.bind(this);

        if ("".equals(AppConfig.SRC)) {// 如果src为空，跳转到注册
            Intent intent = new Intent(this, SrcActivity.class);
            startActivity(intent);
            finish();
            return;
        } else if (!"".equals(AppConfig.SRC) && "".equals(AppConfig.USER_ID)) {// 如果帐号为空
            // 跳转登陆
            Intent intent = new Intent(this, SigninActivity.class);
            startActivity(intent);
            finish();
        }

        Log.w("OkHttp-----", "MainActivity onCreate");
        if ("".equals(AppConfig.SRC))
            Utils.changeActivity(this, SrcActivity.class);

        // Registers this instance with BaseActivity as the main screen.
        setMainActivity(this);
        // MACHINE_METHOD decides which entry buttons appear and which one is primary.
        initScanType(AppConfig.MACHINE_METHOD);

        // Token progress dialog: a horizontal bar with a maximum of 5 that getToken's worker fills
        // one step per second, without percentage or number text.
        pdialog = new ProgressDialog(mContext, 0);
        pdialog.setProgressPercentFormat(null);
        pdialog.setProgressNumberFormat("");
        pdialog.setCancelable(true);
        pdialog.setMax(5);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 序列化
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        // The privacy dialog is skipped only when SHOW_PRIVACY is not "1" and this user id is
        // already in the stored list; it cannot be cancelled, and declining logs out.
        boolean showIt = true;
        List<String> PrivacyList = new ArrayList<String>();//PrivacyList 用于保存跳过Privacy页面的用户username
        PrivacyList = ConfigManager.getPrivacyList();
        if (PrivacyList != null) {
            for (int j = 0; j < PrivacyList.size(); j++) {
                if (AppConfig.USER_ID.equals(PrivacyList.get(j)))
                    showIt = false;
            }
        }
        if (("1".equals(AppConfig.SHOW_PRIVACY) || showIt)) {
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
            privacyDialog.show();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Both dialogs block the screen until code dismisses them.
        progressDialogGetToken = new ProgressDialog(this);
        progressDialogGetToken.setCancelable(false);

        srcView.setText(AppConfig.SRC); // 显示SRC

        mTitleImg.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        // Home and recent-apps presses end any Bluetooth session while the activity exists.
        mHomeWatcherReceiver = new HomeWatcherReceiverMainAct();
        IntentFilter mHomeBtnFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(mHomeWatcherReceiver, mHomeBtnFilter);

        // Must exist before the first DATA_RETURNED broadcast, which appends to both.
        responseBuf = new StringBuffer();
        responseBuf1 = new StringBuffer();

        // The newer-API scan callbacks must exist before the service binds, because
        // onServiceConnected starts the auto-detect scan with them.
        initScanCallback();

        // Done before the adapter is created, so the list starts with the restored rooms.
        restartCycleStatus();
        mAdapter = new MachineStatusAdapter(this, statusMap, parentList);
        elv_cycleStatus.setAdapter(mAdapter);


        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

        DrawableCanClose();

        mHandler = new Handler();

        // mServiceBound lets onDestroy unbind only when this call was made.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        mServiceBound = true;

        // With a linked card, its number and balance show straight from storage until
        // cardBalanceCallback refreshes them.
        if (hasCardBalance()) {
            cardNoView.setText(getString(R.string.washboard_card_no, AppConfig.CARD_NO));
            cardBalance.setText(Utils.toCurrency(AppConfig.CARD_BALANCE));
        }

        reloadBtn.setOnClickListener(reloadBtnListener);
        creditBtn.setOnClickListener(creditBtnListener);

        // 是否显示充值按钮
        boolean isShow = false;
        // A portal version number below 2100 hides the credit button; the same threshold picks the
        // rooms screen and gates account-info calls elsewhere.
        String ver = AppConfig.LAUNDRY_PORTAL_VERSION;
        if (2100 > Utils.getNumberFromString(ver))
            isShow = true;
        if (isShow)
            creditBtn.setVisibility(View.GONE);

        // Without a card the card row is hidden and the other rows stay centred.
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
        // From portal version number 2420 on, the user name becomes a button that opens the
        // account picker.
        if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) >= 2420) {
            userIdView.setOnClickListener(changeAccountListener);
            userIdView.setBackground(getResources().getDrawable(R.drawable.btn_blue_frame));
        }

        // With mainId set the name shown is the sub-account's and the refill row is hidden, since
        // that account's balance comes from its token.
        if (!TextUtils.isEmpty(mainId)) {// 切换到子账号后,用户名变为子账号邮箱
            userIdView.setText(mainName);
            ll_refill.setVisibility(View.GONE);
        } else {
            userIdView.setText(AppConfig.USER_NAME);
            ll_refill.setVisibility(View.VISIBLE);
        }

        // Without BLE the screen cannot work, so after the notice the activity finishes.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            CommonDialog.openSingleDialog(mContext, getString(R.string.bt_not_support),
                    getString(R.string.device_not_support_bt));
            finish();
        }

        // The literal "empty" marks a location with no rooms, and the room-status row is hidden.
        if ("empty".equals(AppConfig.NO_ROOMS))
            ll_room_status.setVisibility(View.GONE);
        ll_room_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Room status is blocked during a Bluetooth session and offline; below portal
                // version number 2100 the native screen replaces this one, otherwise the web
                // screen opens on top.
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

        // Opened from a cycle-finished notification: the notice's title and content are shown, and
        // the stored notice text is cleared on dismiss.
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
        // "en" maps to "1" and every other language to "2".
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
            // The progress bar is shown only if no progress UI is up already.
            if (!progressDialog.isShowing() && !progressBar.isShown())
                progressBarOn();

            if(2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION))
            {
                WbApiModule.getAccountInfo(accountInfoCallback);
            }

            // "-1" is the stored value meaning no message time has been saved; "1" is then sent.
            if ("-1".equals(ConfigManager.getUpdateTime()))
                WbApiModule.getNewMessage(messageResponseCallback, "1");
            else
                WbApiModule.getNewMessage(messageResponseCallback, ConfigManager.getUpdateTime());

            // With a card, the card balance is fetched first and its callback fetches the token.
            if (!hasCardBalance()) {
                refreshBalance();
            } else {
                WbApiModule.getCardBalance(cardBalanceCallback);
            }
        } else {
            DrawableCanOpen();
            // Offline, the balance comes from the token kept in AppConfig.VALUE_TOKEN.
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
                    bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
                } else
                    bonusBalContainer.setVisibility(View.GONE);
            }

            // A scan was running when the screen was left, so its progress dialog comes back.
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
        // Releases what onCreate set up: the home-key receiver, the auto-detect scan, the GATT
        // link, the service binding and the presenter.
        super.onDestroy();
        Log.e("0099", "onDestroy: ");
        if (mHomeWatcherReceiver != null)
            unregisterReceiver(mHomeWatcherReceiver);

        if (mBluetoothLeService != null) {
            mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
            mBluetoothLeService.disconnect();
            mBluetoothLeService = null;
        }
        if (mServiceBound)
            unbindService(mServiceConnection);
        if (null != pdialog)
            pdialog.dismiss();
        // 销毁view和presenter
        if (null != btPresenter)
            btPresenter.onDestroy();
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (progressBar.isShown())
            progressBarOff();
        else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Sends SE with the sheet price and the token. The progress text is washboard_process_popup
     * only when the start button is enabled but not required to be pressed; every other
     * combination shows popup2.
     */
    private void detailsOkButton() {
        // The typed label has been used for this sheet and is cleared.
        pulseEnterMachineLabelId = "";
        // 价格在前，token在后
        byte[] data = new byte[mVendPrice.length + mToken.length];
        System.arraycopy(mVendPrice, 0, data, 0, mVendPrice.length);
        System.arraycopy(mToken, 0, data, mVendPrice.length, mToken.length);
        isStack = false;
        if (mBluetoothLeService.sendData(data, "SE")) {
            currentProcess = START_CYCLE_EXTEND;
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

    /**
     * Checks that the current account still appears in the server's list before a start
     * (isForResult false) or after a switch (true). A listed account continues with
     * detailsOkButton or a token fetch for the switch; an unlisted one falls back to the main
     * account.
     */
    public void getSubAccountList(boolean isForResult) {
        progressBarOn();
        WbApiModule.getMainAccount(new retrofit2.Callback<ChangeAccountResponse>() {
            @Override
            public void onResponse(Call<ChangeAccountResponse> call, Response<ChangeAccountResponse> response) {
                progressBarOff();
                if (response.code() == 200) {
                    List<ChangeAccountResponse.DataBean> data = response.body().getData();
                    if (data != null && data.size() > 0) {
                        // The main account (no mainId) always passes; a sub-account passes only if
                        // its email is still among the returned accounts.
                        isHasMain = TextUtils.isEmpty(mainId);
                        for (ChangeAccountResponse.DataBean bean : data) {
                            if (bean.getEmail().equals(mainName)) {
                                isHasMain = true;
                                break;
                            }
                        }
                        if (isHasMain) {
                            if (isForResult) {
                                getToken(GET_TOKEN_ON_CA);
                                return;
                            }
                            detailsOkButton();
                            return;
                        }
                        detailMainAccount();
                        return;
                    }
                    // An empty list is treated as the sub-account having gone.
                    detailMainAccount();
                } else if (isForResult) {
                    detailMainAccount();
                } else {
                    detailsOkButton();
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

    /**
     * Falls back to the main account when the chosen sub-account is gone, and reloads its balance.
     */
    private void detailMainAccount() {
        // 子账号已失效，切回主账号
        mainId = "";
        mainName = "";
        userIdView.setText(AppConfig.USER_NAME);
        ll_refill.setVisibility(View.VISIBLE);
        refreshBalance();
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

    /**
     * CO payload: the ASCII digits "12345678", a 0x00 byte, then the encrypted check value from
     * buildCheckValue, which covers "CO", the same eight digits and a 0x00 flag.
     */
    private byte[] sendCO() {
        byte[] baseData = "12345678".getBytes();
        byte[] checkValue = buildCheckValue(baseData, true);
        byte[] data = new byte[baseData.length + 1 + checkValue.length];
        System.arraycopy(baseData, 0, data, 0, baseData.length);
        data[baseData.length] = 0x00;
        System.arraycopy(checkValue, 0, data, baseData.length + 1, checkValue.length);
        return data;
    }

    /**
     * True while the drawer is locked for a top-off in progress, or after top-off is cancelled;
     * disconnectBt unlocks the drawer and clears it.
     */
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
                    // Only a src found by auto-detect replaces the stored one.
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
        // The language report is logged only; no state depends on it.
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

    ///////////////////////////////////////////////////////////////////////////
    // Bluetooth command
    ///////////////////////////////////////////////////////////////////////////

    private byte[] buildCheckValue(byte[] verifyBytes, boolean isQuantity) {

        // Builds "CO" + verifyBytes + one flag byte (0x00 when isQuantity, otherwise 0x01) and
        // encrypts it with mEncrypt. For eight input bytes the plain block is 11 bytes. An
        // encryption error is logged and null is returned.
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

    /**
     * Queues a verified token for later upload under the current device name and rewrites the
     * whole token file. With the flag false the token is appended. With it true, the token gets
     * the "UPDATE-" prefix and replaces the device's existing such entry, or is appended when
     * there is none. Example: ["A","UPDATE-B"] plus C gives ["A","UPDATE-C"] with true and
     * ["A","UPDATE-B","C"] with false.
     */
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
        // The file is the store that the connect handler and the verify callbacks read back.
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
                            if (ConfigManager.getSuccTimes() > START_TIMES) {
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

    /**
     * VI payload: the bytes of AppConfig.VENDOR_ID, then "TTI", then one fixed trailing byte. The
     * array is sized as the VENDOR_ID length plus 4, covering those three letters and the last
     * byte.
     */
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
                AppConfig.SHOW_PRIVACY="0";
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
                    // leScanInit prepares the freshly enabled adapter before the scanner opens.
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
                // Request 3 restarts auto-detect whatever the result code.
                mBluetoothLeService.leScanInit();
                startScanSrc();
                break;
            case IntentIntegrator.REQUEST_CODE:
                // Every <...> tag in the code is examined and the last usable one wins: a
                // 3-character tag is a label, an 18-character tag starting "TTI" gives a serial
                // from characters 12 to 17, and a 16-character tag gives the product code from
                // characters 8 and 9 and the serial from 10 to 15.
                IntentResult tmp_result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (tmp_result.getContents() != null) {
                    String qrcode = tmp_result.getContents();
                    Pattern p = Pattern.compile("<(.*?)>");
                    Matcher m = p.matcher(qrcode);

                    while (m.find()) {

                        String tag = m.group(1); // label id

                        // A 3-character label feeds both the old QR match and the labels shown on
                        // the sheets.
                        if (tag.length() == 3) {

                            mOldQrCode = tag;
                            pulseEnterMachineLabelId = tag;
                            inputLabelId = tag;
                            mDeviceName = tag;

                        } else if (tag.length() == 18 && tag.startsWith("TTI")) {
                            mDeviceSNO = tag.substring(12, 18);
                            mDeviceName = tag;

                        } else if (tag.length() == 16) {

                            // The serial stands in as the device name until a scan replaces it
                            // with the full advertised name.
                            mDeviceSNO = tag.substring(10, 16);
                            mProductCode = tag.substring(8, 10);
                            mDeviceName = mDeviceSNO;
                            pulseEnterMachineLabelId = "";
                        }
                    }
                } else {
                    // No result: the target is cleared and progress is hidden.
                    mDeviceName = "";
                    if (progressBar.isShown()) progressBarOff();
                    dismissProgressDialog();
                }

                // Any scan left running is stopped before a new attempt starts.
                if (mScanning) {
                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                    mScanning = false;
                }

                // Find a proper device from the QR code, so start
                // connecting it.
                if (("".equals(mDeviceName)) || (resultCode != Activity.RESULT_OK) || (data == null)) {
                    // Cancelled scans and codes without a usable tag stop here; only a completed
                    // scan with no usable tag shows the invalid-code dialog.
                    if (("".equals(mDeviceName)) && (resultCode == Activity.RESULT_OK) && (data != null)) {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.invalid_qr_code),
                                getString(R.string.scan_valid_qr_code));
                    }
                } else {
                    // A fresh token is fetched before scanning when online; offline scanning uses
                    // the stored token unless AppConfig.OFFLINE is "0".
                    if (isNetworkAvailable()) {
                        getToken(GET_TOKEN_ON_SCAN);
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
                // Switching accounts: mainId and mainName are set before the server check, and
                // isStartInternet is lowered so a connectivity change does not refresh the old
                // account meanwhile.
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



    private void scanLeDevice(boolean enable, int ftype) {

        // One 10-second attempt of the label scan; ftype 1 (QR) or 2 (typed) only selects the
        // final not-found message. Each attempt schedules its own stop and a timer that, unless a
        // connection has progressed, starts the next attempt, up to 5 attempts or about 50
        // seconds.
        ifDialogShow=true;
        if (enable) {

            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stop step: ends both the target scan and the check scan. While tryTimes is
                    // still 1, the collected names are checked for setup problems and uploaded.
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
            }, SCAN_PERIOD);


            try {
                // A new timer replaces mTimer each attempt; services discovery cancels it once a
                // link is ready.
                mTimer = new java.util.Timer();
                mTimer.schedule(
                        new java.util.TimerTask() {
                            @Override
                            public void run() {

                                // The TimerTask runs on the timer thread, while scanLeDevice and
                                // the dialogs must run on the main looper.
                                final Handler uiHandler = new Handler(Looper.getMainLooper());

                                // Retry the scan up to 5 times unless a connection has progressed.
                                if (!mProgressed) uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // tryTimes counts attempts 1 to 5: attempts 1 to 4 start
                                        // another, and the fifth resets it to 1 and reports the
                                        // machine as not found.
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
                        }, SCAN_PERIOD
                );
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(TAG, "Timer was canceled");
            }


            // Two scans run together: the target scan that connects, and the check scan that
            // records every matching name for uploadCheckMachine.
            mScanning = true;

            if (mBluetoothLeService != null) {

                mBluetoothLeService.startScan(mScanCallback, mLeScanCallback);

                Log.i(TAG1, "run: 开始扫描");
                // A new map per attempt, so each check covers one scan period only.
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

        // Clears mProgressed, so buttons and this session count as idle until the next GATT
        // connect; the scanner's answer arrives in onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        mProgressed = false;

        IntentIntegrator intentIntegrator = new IntentIntegrator(this);

        // The capture activity allows any screen orientation.
        intentIntegrator.setCaptureActivity(AnyOrientationCaptureActivity.class);

        intentIntegrator.setPrompt(getString(R.string.qr_code_viewfinder));
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.initiateScan();
    }

    private void sendCoinCollectResult(byte[] data) {

        // Drop the 3-byte header and 2-byte trailer, then the 2 leading bytes of the payload.
        byte[] rData = new byte[data.length - 5];
        // Example: a 12-byte reply gives rData from bytes 3 to 9 and rQuantity from bytes 5 to 9,
        // sent as a hex string.
        System.arraycopy(data, 3, rData, 0, rData.length);
        byte[] rQuantity = new byte[rData.length - 2];
        System.arraycopy(rData, 2, rQuantity, 0, rQuantity.length);

        String quantity = ByteUtils.byteArrayToHexString(rQuantity);
        WbApiModule.doCoinCollection(coinCollectionCallback, quantity);
    }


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
                            // Skips names whose characters 2 to 8 are all X or begin with DS or
                            // BOX.
                            if (!src.toUpperCase().equals("XXXXXXX") && !"DS".equals(src.substring(0,2).toUpperCase()) && !"BOX".equals(src.substring(0,3).toUpperCase())) {
                                deviceCount++;
                                Log.i(TAG, "onScanResult: deviceCount[0]==" + deviceCount +" "+ name);
                                mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
                                if (deviceCount == 1) {
                                    bleCallback(device);
                                }
                                // Every qualifying name is kept, so sightings of the same src can
                                // be counted.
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
                                            mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
                                            if (deviceCount == 1) {
                                                bleCallback(device);
                                            }
                                        }
                                    } else {
                                        deviceCount++;
                                        mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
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
                // Same tests as mLeScanCallback, in the same order, but each branch connects
                // directly instead of setting deviceFound.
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
                                // src in characters 9 to 14 and the target in 15 to 17.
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
                                        // Next label of a stacked pair, zero-padded to three
                                        // digits: "009" gives "010".
                                        String secondID = (Integer.parseInt(sDeviceName.substring(15, 18)) + 1) + "";
                                        if (secondID.length() == 1) {
                                            secondID = "00" + Integer.parseInt(secondID);
                                        } else if (secondID.length() == 2) {
                                            secondID = "0" + Integer.parseInt(secondID);
                                        }
                                        // Serial match on a stacked device sets isStack and
                                        // stackLabel before connecting.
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
                                            stackLabel = firstID + "/#" + secondID;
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
                // Check scan for the newer API: records matching device names by MAC address for
                // uploadCheckMachine.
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

    /**
     * Looks for setup problems among the devices seen in the first scan attempt, using fixed
     * slices of each 18-character name: 2 to 8 (src), 9 to 14 (serial) and 15 to 17 (label). A
     * device joins the not-setup list when its src or label is a placeholder of X's, the serial
     * list when another device shares its serial, the label list when another shares a
     * non-placeholder label, and the src list on meeting another device with a different src where
     * neither is a placeholder.
     */
    private void uploadCheckMachine() {
        //遍历集合
        StringBuffer problemLabelId = new StringBuffer();
        StringBuffer problemSerialNumber = new StringBuffer();
        StringBuffer problemSrc = new StringBuffer();
        StringBuffer problemNotSetup = new StringBuffer();
        for (String key : checkMachineMap.keySet()) {
            CheckMachine cm = checkMachineMap.get(key);
            // Placeholder X's in the src or label mean the device was never set up.
            if (cm.getMachineName().substring(2, 9).equalsIgnoreCase("XXXXXXX") || cm.getMachineName().substring(15).equalsIgnoreCase("XXX")) {
                cm.setXXXCheck(1);
                problemNotSetup.append(cm.getMachineName() + ",");
            } else {
                cm.setXXXCheck(0);
            }


            // Comparisons run against a copy without the current key, so a device never matches
            // itself.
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
                // Placeholder labels never count as duplicates.
                if (!cm.getMachineName().substring(15).equalsIgnoreCase("XXX") && cm.getMachineName().substring(15).equals(tempMap.get(temKey).getMachineName().substring(15))) {
                    cm.setLabelIdCheck(1);
                    problemLabelId.append(cm.getMachineName() + ",");
                    break;
                } else {
                    cm.setLabelIdCheck(0);
                }
            }
            for (String temKey : tempMap.keySet()) {
                // Placeholder srcs on either side are not counted as a mismatch; the first real
                // mismatch adds the device and stops.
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

        // Each entry was added with a trailing comma, and the last one is trimmed, so "A,B,"
        // becomes "A,B".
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
        // The report is sent only when at least one list has entries, and its reply is ignored.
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

    /**
     * Resets the counter to 0 and shows the token progress bar if it is not already showing; a
     * show failure is only logged.
     */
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

    /**
     * Shows the search or start progress; a dialog already showing keeps its earlier message.
     */
    private void openProgressDialog(String message) {
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Asks the server for a token for mainId and records the reason in tokenOnCreate, which
     * tokenCallback reads. The progress bar fills on its own over about five seconds, whatever the
     * reply. tokenApiCalled keeps refreshBalance from stacking another request.
     */
    private void getToken(int tokenOnCreate) {
        openProgressDialogGetToken(getString(R.string.getting_token));
        // 启动子线程来执行任务
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Five one-second steps match the bar's maximum of 5; each step is posted to
                // mHandler1 to update the bar on the main thread.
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
        // Only a screen refresh shows the main progress bar, and only when no other progress UI is
        // up.
        if (tokenOnCreate == GET_TOKEN_ON_CREATE) {
            if (progressDialog.isShowing() || progressBar.isShown()) {
            } else {
                progressBarOn();
            }
        }
        // Stored before the request goes out, so the callback sees the reason for this call.
        this.tokenOnCreate = tokenOnCreate;
        WbApiModule.getToken(tokenCallback, mainId);
    }

    /**
     * Reports the stored tokens to the server; verifyTokenCallback continues with FC, a token
     * refresh, or the background upload chain.
     */
    private void verifyToken() {
        tokenApiCalled = true;
        if (progressDialog.isShowing() || progressBar.isShown()) {
        } else {
            progressBarOn();
        }
        WbApiModule.verifyToken(verifyTokenCallback);
    }

    /**
     * Synchronized, and contains uses DataBean.equals, so an invitation already in the list is
     * skipped.
     */
    private synchronized void addInvite(List<CheckInviteResponse.DataBean> data) {
        for (CheckInviteResponse.DataBean bean : data) {
            if (!beans.contains(bean)) {
                beans.add(bean);
            }
        }
    }

    /**
     * Shows invitation number inviteTimes. With three invitations, indexes 0, 1 and 2 are shown in
     * turn, and the call returns once inviteTimes reaches 3. Each button sends the answer ("0" to
     * decline, "1" to accept), and sendInviteOperationCallback moves on to the next.
     */
    private void showInvitationDialog() {
        Log.i(TAG, "showInvitationDialog: 当前inviteTimes==" + inviteTimes);
        if (inviteTimes > beans.size() - 1) {
            return;
        }
        final String main_email = beans.get(inviteTimes).getMain_email();
        final String applyid = beans.get(inviteTimes).getApply_id();
        final View viewDialog = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_del, null);
        TextView alertMsgInfo = viewDialog.findViewById(R.id.text_content);
        TextView alertMsgTitle = viewDialog.findViewById(R.id.text_title);
        TextView alertTvDel = viewDialog.findViewById(R.id.tv_Del);
        TextView alertTvCancel = viewDialog.findViewById(R.id.tv_can);
        // The message is the inviting account's email between the two fixed strings.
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
        // Only one invitation dialog is built at a time; the buttons lower this gate again once
        // answered.
        if (isShowDialog) {
            commDialog = new AlertDialog.Builder(MainActivity.this).setView(viewDialog).create();
            commDialog.setCancelable(false);
            commDialog.setTitle(getString(R.string.account_invitation_title));
            isShowDialog = false;
            commDialog.show();
        }
    }


    /**
     * Sets up the entry buttons from MACHINE_METHOD: "2" shows both with label entry primary, "3"
     * both with QR primary, and any other number label entry only.
     */
    private void initScanType(String type){
        switch (Integer.valueOf(type)) {
            default:
                primaryBtn.setVisibility(View.VISIBLE);
                primaryBtn.setOnClickListener(manualInputBtnListener);
                primaryBtn.setImageResource(R.mipmap.enter_labelid);
                secondaryBtn.setVisibility(View.GONE);
                tv_or.setVisibility(View.GONE);
                break;
            case 2:
                secondaryBtn.setVisibility(View.VISIBLE);
                tv_or.setVisibility(View.VISIBLE);
                primaryBtn.setVisibility(View.VISIBLE);
                primaryBtn.setOnClickListener(manualInputBtnListener);
                primaryBtn.setImageResource(R.mipmap.enter_labelid);
                secondaryBtn.setOnClickListener(scanQrBtnListener);
                secondaryBtn.setBackground(getResources().getDrawable(R.mipmap.scan_qrcode));
                break;
            case 3:
                secondaryBtn.setVisibility(View.VISIBLE);
                tv_or.setVisibility(View.VISIBLE);
                primaryBtn.setVisibility(View.VISIBLE);
                primaryBtn.setOnClickListener(scanQrBtnListener);
                primaryBtn.setImageResource(R.mipmap.scan_qrcode);
                secondaryBtn.setOnClickListener(manualInputBtnListener);
                secondaryBtn.setBackground(getResources().getDrawable(R.mipmap.enter_labelid));
                break;
        }

    }

    /**
     * Opening hides the search progress first, so the sheet is not covered; closing is a no-op
     * when the sheet is not showing.
     */
    private void toggleBottomSheet(boolean open) {
        if (open == BOTTOM_SHEET_OPEN) {
            dismissProgressDialog();
            priceDialog.show();
        } else {
            if (priceDialog != null && priceDialog.isShowing()) {
                priceDialog.dismiss();
            }

        }
    }

    /**
     * Builds the bottom price sheet once: full screen width, 400 dp tall and not cancelable, with
     * its cancel and start buttons wired to the bottom-sheet listeners.
     */
    private void initPriceDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_main, null);
        bottomSheetMoney = view.findViewById(R.id.bottomsheet_money);
        bottomSheetLabelId = view.findViewById(R.id.bottomsheet_labelid);
        bottomSheetInst = view.findViewById(R.id.text_bottomsheet_inst);
        bottomSheetToStart = view.findViewById(R.id.text_bottomsheet_tostart);

        Button btnCancel = view.findViewById(R.id.btn_bottomsheet_cancel);
        Button btnStart = view.findViewById(R.id.btn_bottomsheet_ok);
        btnCancel.setOnClickListener(bottomSheetCancelListener);
        btnStart.setOnClickListener(bottomSheetOkListener);

        priceDialog = new Dialog(mContext, R.style.dialog2);
        priceDialog.setCancelable(false);
        priceDialog.setContentView(view);
        Window window = priceDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wl = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        wl.width = dm.widthPixels;

        wl.height = (int) Utils.dp2px(400, this);
        priceDialog.getWindow().setAttributes(wl);
    }

    private void openInputVendor() {
        // Label entry dialog; opening it resets the target and marks the session idle.
        mProgressed = false;
        dismissProgressDialog();
        mDeviceName = "";
        inputLabelId = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.washbaord_input_label_title));
        builder.setMessage(getString(R.string.washbaord_input_label_msg));

        LayoutInflater inflater = getLayoutInflater();
        final View inputVendorIdView = inflater.inflate(R.layout.item_input_vendorid, null);
        builder.setView(inputVendorIdView);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancelling the entry also drops any Bluetooth link.
                mBluetoothLeService.disconnect();
            }
        });

        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText mVendorId = inputVendorIdView.findViewById(R.id.item_input_vendorid);
                String vendorId = mVendorId.getText().toString();
                // left-pad the entered number with zeros to three digits
                if (vendorId.length() != 3 && vendorId.length() > 0) {
                    // The loop bound grows as the string does: for "7" it runs for i = 0 and 1,
                    // giving "007"; for "42" it runs once, giving "042"; four or more digits stay
                    // as typed.
                    for (int i = 0; i <= 3 - vendorId.length(); i++) {
                        vendorId = "0" + vendorId;
                    }
                }
                inputLabelId = vendorId;
                newBTInputNum = vendorId;
                pulseEnterMachineLabelId = vendorId;
                // An empty entry keeps the cleared target, which leads to the invalid-number
                // dialog below; dismissing it reopens this dialog.
                if (!"".equals(vendorId)) {
                    mDeviceName = vendorId;
                }
                if (!"".equals(mDeviceName)) {
                    // connect to server
                    if (!isNetworkAvailable()) {
                        // Offline, the scan uses the stored token unless AppConfig.OFFLINE is "0";
                        // online, a fresh token is fetched first and tokenCallback starts the
                        // scan.
                        if ("0".equals(AppConfig.OFFLINE)) {
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                                    getString(R.string.err_refill_msg));
                        } else {
                            openProgressDialog(getString(R.string.washboard_process_popup));
                            scanLeDevice(true, 2);
                        }
                    } else {
                        getToken(GET_TOKEN_ON_INPUT);
                    }

                } else {
                    // display a notice of why it failed
                    CommonDialog.openSingleDialog(mContext, getString(R.string.machine_number_invalid),
                            getString(R.string.enter_found_number),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    openInputVendor();
                                }
                            });
                }
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard that the dialog opened.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // The keyboard opens with the dialog, so a number can be typed at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }


    @Override
    public void disconnectBt() {
        dismissProgressDialog();
        progressBarOff();
        progressBarOff1();
        Log.e("disconnectBt", "--- bTopOffOking ---" + bTopOffOking);
        if (bTopOffOking) {
            bTopOffOking = false;
            if (drawer != null) {
                Log.e("disconnectBt", "--- UNLOCKED ---");
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        toggleBottomSheet(BOTTOM_SHEET_CLOSE);
        if (mBluetoothLeService != null) {
            Log.e("0099", "disconnectBt: ");
            mBluetoothLeService.disconnect();
        }
        // Back to idle, so the next reply or a verify callback is not taken as part of this
        // session.
        currentProcess = 0;
        mProgressed = false;
        isStack = false;
        ifDialogShow = false;
    }

    /**
     * Each dismiss helper does nothing when its dialog was never built or is already hidden.
     */
    private void dismissProgressDialogGetToken() {
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void dismissBottomDialog() {
        if (topOffDialog != null && topOffDialog.isShowing()) {
            topOffDialog.dismiss();
        }
    }

    /**
     * Older card-swipe confirmation: a half-screen sheet whose OK re-sends GP with gpData and
     * whose cancel ends the session.
     */
    private void openConfirmCycleDialog(byte[] vendPrice) {
        LogToFile.w(TAG, "openConfirmCycleDialogOld");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.bottomsheet_cycle_old, null);
        cycleDialogOld = new Dialog(mContext, R.style.dialog);
        Window window = cycleDialogOld.getWindow();
        cycleDialogOld.setCancelable(false);
        cycleDialogOld.show();
        cycleDialogOld.getWindow().setContentView(dialogView);
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wl = cycleDialogOld.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        wl.width = dm.widthPixels;
        wl.height = dm.heightPixels / 2;
        cycleDialogOld.getWindow().setAttributes(wl);

        Button cancelButton = dialogView.findViewById(R.id.btn_bottomsheetcycle_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                isStack = false;
                disconnectBt();
                cycleDialogOld.dismiss();
            }
        });

        Button okButton = dialogView.findViewById(R.id.btn_bottomsheetcycle_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GP reply is handled again under GET_PRICE, which opens this sheet anew if
                // the machine still reports 0xFFFF.
                boolean sentOK = mBluetoothLeService.sendData(gpData, "GP");
                if (sentOK) {
                    currentProcess = GET_PRICE;
                } else {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
                cycleDialogOld.dismiss();
            }
        });

    }

    /**
     * Saves the passed value as the account balance, then charges the start locally to bonus first
     * and credit second. The price is the top-off total, the pulse price times the pulse count, or
     * the 2-byte vend price. A parse failure returns false after only the account balance was
     * saved.
     */
    private boolean calculateBalance(String price) {
        ConfigManager.saveAcntBalance(price);
        int itemPrice = 0;
        try {
            int accBalance = 0;
            int bonusBalance = 0;
            if (isSupportNewTopOff){
                itemPrice = singleTopOffTotalMoney;
            } else {
                if (Arrays.equals(pulsesCode, machineType)) {
                    itemPrice = Integer.parseInt(pulseMoney) * pulses;
                } else {
                    itemPrice = Utils.twoBytesToInt(mVendPrice);
                }
            }

            // Example: bonus 300, credit 1000, price 500 gives bonus -200, so credit drops to 800
            // and bonus becomes 0; a price of 200 would leave bonus 100 and credit unchanged.
            accBalance = Integer.parseInt(AppConfig.CREDIT_BALANCE);
            bonusBalance = Integer.parseInt(AppConfig.BONUS_BALANCE) - itemPrice;
            if (bonusBalance < 0) {
                accBalance = bonusBalance + accBalance;
                bonusBalance = 0;
            }
            ConfigManager.saveCreditBalance(String.valueOf(accBalance));
            ConfigManager.saveBonusBalance(String.valueOf(bonusBalance));

            creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
            Log.w("----calculateBalance", "AppConfig.BONUS_BALANCE=====" + AppConfig.BONUS_BALANCE);
            // The bonus row is shown only while the stored bonus is not "0".
            if ("0".equals(AppConfig.BONUS_BALANCE)) {
                bonusBalContainer.setVisibility(View.GONE);
            } else {
                bonusBalContainer.setVisibility(View.VISIBLE);
                this.bonusBalance.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A card counts as linked whenever a card number is stored.
     */
    private boolean hasCardBalance() {
        return !"".equals(AppConfig.CARD_NO);
    }


    /**
     * With tokens in the stored list it verifies first, and that callback uploads them and
     * refreshes; with none it fetches a token. Neither starts while another token request is
     * outstanding.
     */
    private void refreshBalance() {

        if (!"".equals(AppConfig.TOKEN_LIST)) {
            if (!tokenApiCalled) {
                verifyToken();
            }
        } else {
            if (!tokenApiCalled) {
                getToken(GET_TOKEN_ON_CREATE);
            }
        }
    }

    /**
     * True only when ACNT_BALANCE parses as a number above 0. "0.00" fails quietly, while a
     * missing or non-numeric value fails with a toast.
     */
    private boolean validateBalance() {
        if (AppConfig.ACNT_BALANCE != null) {
            try {
                double acct = Double.parseDouble(AppConfig.ACNT_BALANCE);
                Log.i(TAG, "validateBalance: acct==" + acct);
                if (acct > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            Toast.makeText(MainActivity.this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * On success ("success" is "true" in either the body or the error body) it stores the referral
     * as done and refreshes the balance. An unreadable body leaves resObj empty, which counts as
     * failure.
     */
    private void setReferredMark() {
        progressBarOn();
        WbApiModule.setReferredMark(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject resObj = new JSONObject();
                try {
                    if (response.code() == 200) {
                        resObj = new JSONObject(response.body().string());
                    } else {
                        resObj = new JSONObject(response.errorBody().string());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if ("true".equals(resObj.optString("success"))) {
                    ConfigManager.saveReferred("1", "1");
                    refreshBalance();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
            }
        });
    }

    /**
     * Four-digit code entry; an empty code reopens the dialog. A 200 reply stores the bonus flag
     * and refreshes the balance after its message; an error with error_type "1" reopens the dialog
     * after showing the message. RECEIVE_CODE is cleared on submit and on cancel.
     */
    private void showGetBonusDialog() {
        VerificationCodeView et = new VerificationCodeView(this);
        et.setEtNumber(4);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.enter_ver_code_received))
                .setView(et)
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = et.getInputContent();
                        if (TextUtils.isEmpty(code)) {
                            CommonDialog.openSingleDialog(mContext, "", getString(R.string.enter_ver_code), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                    showGetBonusDialog();
                                }
                            });
                        } else {
                            progressBarOn();
                            WbApiModule.updateUserBonus(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressBarOff();
                                    try {
                                        if (response.code() == 200) {
                                            ConfigManager.saveIsGetBonus("1");
                                            String respStr = response.body().string();
                                            JSONObject resObj = new JSONObject(respStr);
                                            String msg = resObj.optString("message");
                                            CommonDialog.openSingleDialog(mContext, "", msg, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    refreshBalance();
                                                }
                                            });

                                        } else {
                                            ConfigManager.saveIsGetBonus("0");
                                            String respStr = response.errorBody().string();
                                            JSONObject resObj = new JSONObject(respStr);
                                            String msg = resObj.optString("message");
                                            if ("1".equals(resObj.optString("error_type"))) {
                                                CommonDialog.openSingleDialog(mContext, "", msg, new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        showGetBonusDialog();
                                                    }
                                                });

                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                                            getString(R.string.err_msg_try_again_new));
                                }
                            }, code, RegistrationActivity.REG_PHONE);
                            RegistrationActivity.RECEIVE_CODE = false;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegistrationActivity.RECEIVE_CODE = false;
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * When the server reports a referral amount, it is offered in a dialog whose OK claims it
     * through getAmountReferred.
     */
    private void getReferring() {
        progressBarOn();
        WbApiModule.getReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject resObj = null;
                try {
                    if (response.code() == 200) {
                        resObj = new JSONObject(response.body().string());
                    } else {
                        resObj = new JSONObject(response.errorBody().string());
                    }
                    if ("true".equals(resObj.optString("success"))) {
                        String amount = resObj.optString("amount");
                        // The last two digits of amount become the decimals, so "1500" reads
                        // "15.00".
                        String amountTemp = amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length() - 2);
                        String msg;
                        // French puts the currency sign after the amount; other languages put it
                        // before and end with a period.
                        if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                            msg = getString(R.string.main_activity_24) + amountTemp + getString(R.string.currency_sign);
                        } else {
                            msg = getString(R.string.main_activity_24) + getString(R.string.currency_sign) + amountTemp + " .";
                        }
                        CommonDialog.openDoubleDialog(mContext, getString(R.string.dialog_ok), "",
                                getString(R.string.main_activity_23), msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getAmountReferred();
                                    }
                                }, null, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
            }
        });
    }

    /**
     * Claims the referral amount and refreshes the balance when the server reports success.
     */
    private void getAmountReferred() {
        progressBarOn();
        WbApiModule.updateReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject resObj = new JSONObject();
                try {
                    if (response.code() == 200) {
                        resObj = new JSONObject(response.body().string());
                    } else {
                        resObj = new JSONObject(response.errorBody().string());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if ("true".equals(resObj.optString("success"))) {
                    refreshBalance();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                        getString(R.string.err_msg_try_again_new));
            }
        });
    }

    /**
     * Auto-detect: resets deviceCount and srcSet, scans for up to 5 seconds, and if no device has
     * been found by then asks getLocation without a src. bleCallback cancels this timer when a
     * device is found first.
     */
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
                    // Runs on the timer thread, so the location request is moved to the UI thread.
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

    /**
     * Lets the presenter reach the bound service; returns null before binding completes or after
     * onDestroy.
     */
    @Override
    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }

    /**
     * Offers a top-off after a start. The first showing uses one text and later ones another; a
     * topOffTime of "0" shows as "extra". Both buttons stay disabled for the first 2 seconds. OK
     * fetches a new token (GET_TOKEN_ON_TOP_OFF), whose callback sends GP, and locks the drawer
     * until disconnectBt; cancel clears the top-off flags and ends the session.
     */
    private void openTopOffDialog(){
        //关闭超时Timer
        isTimeOut = true;
        // Set just above so a disconnect while this sheet is up shows the restart dialog.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Counted before the text is chosen, so the first showing reads 1.
        topOffShowTimes++;
        LogToFile.w(TAG,"openTopOffDialog");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout rl_pulse = (RelativeLayout) inflater.inflate(R.layout.bottomsheet_topoff, null);
        TextView tvInst = rl_pulse.findViewById(R.id.tv_inst);
        TextView pulseTime = rl_pulse.findViewById(R.id.bottomsheet_topoff_time);
        TextView pulseMoney = rl_pulse.findViewById(R.id.bottomsheet_topoff_money);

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
        // The sheet is full width and 400 dp tall, like the price sheet.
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
                // Cancelling clears both top-off flags, so a later CO reply in this session does
                // not reopen the sheet; bTopOffOking makes disconnectBt unlock the drawer.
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
        // Reset here; only the OK button, after locking the drawer, sets it again.
        bTopOffOking= false;
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TopOff
                getToken(GET_TOKEN_ON_TOP_OFF);
                // The drawer stays locked until disconnectBt, which ends the top-off session.
                topOffDialog.dismiss();
                //禁止左滑菜单
                if(drawer!=null) {
                    bTopOffOking = true;
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });
    }
    /**
     * Pulse purchase sheet: the user picks 1 to 30 pulses, the price is pulseMoney times pulses,
     * and OK sends SE with that price as 2 bytes ahead of the token.
     */
    public void openPulseDialog(Context context,String deviceName) {
        pulses=1;
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout rl_pulse = (RelativeLayout) inflater.inflate(R.layout.bottomsheet_pulses, null);
        final TextView pulseMoney = rl_pulse.findViewById(R.id.bottomsheet_pulse_money);
        final TextView pulseLabelId = rl_pulse.findViewById(R.id.bottomsheet_pulse_labelid);
        Log.w(TAG, "deviceName==" + deviceName);
        // With no typed or scanned label, the sheet shows the last three characters of the device
        // name.
        if (TextUtils.isEmpty(pulseEnterMachineLabelId)) {
            pulseEnterMachineLabelId = deviceName.length()>3?deviceName.substring(deviceName.length() - 3):deviceName;
        }
        if(isStack){
            pulseLabelId.setText(getString(R.string.bottomsheet_machineid,stackLabel));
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

        rl_pulse.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus stops at 30 pulses and minus at 1, and the shown price is recalculated each
                // time.
                if (pulses<30) {
                    pulses++;
                }
                pulseMoney.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(MainActivity.this.pulseMoney) * pulses)));
            }
        });

        rl_pulse.findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pulses > 1) {
                    pulses--;
                }
                pulseMoney.setText(Utils.formatMoney(String.valueOf(Integer.parseInt(MainActivity.this.pulseMoney) * pulses)));
            }
        });

        rl_pulse.findViewById(R.id.btn_pulse_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                isStack = false;
                disconnectBt();
                pulsesDialog.dismiss();
                pulseEnterMachineLabelId = "";
            }
        });

        rl_pulse.findViewById(R.id.btn_pulse_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulseEnterMachineLabelId = "";

                // Example: pulseMoney "25" with 4 pulses gives 100, hex "64", padded to "0064",
                // which becomes bytes 0x00 0x64.
                String priceHex = Integer.toHexString(Integer.parseInt(MainActivity.this.pulseMoney)*pulses);

                Log.w(TAG,"priceHex=="+priceHex);
                if(priceHex.length()<4){
                    String preZero="";
                    for(int i=0;i<4-priceHex.length();i++){
                        preZero+="0";
                    }

                    priceHex=preZero+priceHex;
                }

                byte[] pricebyte= ByteUtils.hexStringToByteArray(priceHex);
                // Same SE layout as detailsOkButton: price first, token after.
                byte[] sendData = new byte[pricebyte.length + mToken.length];
                System.arraycopy(pricebyte, 0, sendData, 0, pricebyte.length);
                System.arraycopy(mToken, 0, sendData, pricebyte.length, mToken.length);

                isStack = false;
                // The balance is checked against the chosen total, not just one pulse.
                if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,String.valueOf(Integer.parseInt(MainActivity.this.pulseMoney)*pulses))) {  //有足够的钱
                    if (mBluetoothLeService.sendData(sendData,"SE")) {
                        currentProcess =START_CYCLE_EXTEND;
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
                    refreshBalance();

                    //关闭蓝牙
                    disconnectBt();
                    pulsesDialog.dismiss();
                }
            }
        });
    }
    /**
     * Combined price and time sheet for machines with the newer top-off; it needs bit 6 (0x40) of
     * byte 8, and without it the session ends. topoffInfo holds [0] a 99-minute cap, [1] base
     * price (bytes 6-7), [2] price per step (bytes 12-13), [3] base minutes (byte 15), [4] minutes
     * per step (byte 14), [5] steps, [6] total price, [7] total minutes.
     */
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
        // ByteBuffer reads big-endian, so bytes 0x01 0x2C give 300. Example: base 200, step 50,
        // base minutes 30, step 5, two steps give 300 for 40 minutes.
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
        // The label is always the last three characters of the device name here.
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

        layout.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus and minus refresh the text only when the step was accepted.
                if (MainActivity.this.addSingleTopOffTime(topoffInfo, deviceName)) {
                    pulseMoney.setText(String.format(getString(R.string.pay_money_for_time), Utils.formatMoney(String.valueOf(topoffInfo[6])),String.valueOf(topoffInfo[7])));
                }

            }
        });

        layout.findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.minusSingleTopOffTime(topoffInfo)) {
                    pulseMoney.setText(String.format(getString(R.string.pay_money_for_time), Utils.formatMoney(String.valueOf(topoffInfo[6])),String.valueOf(topoffInfo[7])));
                }
            }
        });

        layout.findViewById(R.id.btn_single_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also leaves the newer top-off mode, so calculateBalance uses the
                // plain vend price again.
                isTimeOut = false;
                ifDialogShow = false;
                disconnectBt();
                pulsesDialog.dismiss();
                isSupportNewTopOff = false;
            }
        });

        layout.findViewById(R.id.btn_single_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored for calculateBalance, which runs when the SE reply arrives.
                singleTopOffTotalMoney = topoffInfo[6];
                String priceHex = Integer.toHexString(topoffInfo[6]);
                Log.w(TAG,"priceHex=="+priceHex);
                if(priceHex.length()<4){
                    String preZero="";
                    for(int i=0;i<4-priceHex.length();i++){
                        preZero+="0";
                    }

                    priceHex=preZero+priceHex;
                }

                byte[] pricebyte= ByteUtils.hexStringToByteArray(priceHex);
                byte[] sendData = new byte[pricebyte.length + mToken.length];
                System.arraycopy(pricebyte, 0, sendData, 0, pricebyte.length);
                System.arraycopy(mToken, 0, sendData, pricebyte.length, mToken.length);
                // The balance is checked against the total including the chosen steps.
                if (Utils.enoughBalance(AppConfig.ACNT_BALANCE,topoffInfo[6])) {  //有足够的钱
                    if (mBluetoothLeService.sendData(sendData, "SE")) {
                        currentProcess =START_CYCLE_EXTEND;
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
                    refreshBalance();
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
                // After each layout, if the spacer beside the minus button has shrunk to 2 px or
                // less, the price and label text shrink by 1 px. Each shrink lays the sheet out
                // again, so this repeats until the spacer is wider than 2 px.
                if (space.getWidth() <= 2) {
                    float textSize = pulseMoney.getTextSize()-1;
                    pulseMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    pulseLabelId.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        });
    }

    /**
     * Waiting sheet for the card-swipe loop: only a cancel button, which ends the session. Opening
     * it also clears the progress indicators, since the GP reply has arrived.
     */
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

        rl_pulse.findViewById(R.id.btn_cycle_cancel).setOnClickListener(new View.OnClickListener() {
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

    /**
     * Callback for BLE SCAN data capture
     * This method will be called on scanning for bluetooth
     */
    private void bleCallback(BluetoothDevice result) {
        // Uses the first auto-detected device to identify the location: names starting "TTICRBT"
        // take the src from characters 8 to 14, others from 2 to 8. It cancels the 5-second
        // fallback and calls getLocation with that src; if cutting the name fails, deviceFound is
        // lowered again.
        if(result != null){
            String name = result.getName();
            if(name != null) {
                if (name.toUpperCase().startsWith("TTICRBT")) {
                    deviceFound = true;
                    mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);
                    mTimer.cancel();
                    try {
                        // Cutting the name happens before getLocation, so a failure here sends no
                        // request.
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

    // Restores the saved cycle timers ("<json>/=0=/<saved time>"), subtracting the time elapsed since saving.
    private void restartCycleStatus() {
        // Runs only when statusMap is empty and the stored value splits into exactly two parts.
        // Example: saved 20 minutes ago, a machine with 30 minutes left keeps 10 and gets a new
        // one-minute-tick timer, while one with 15 minutes is dropped; rooms left without machines
        // are removed.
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

                        // Elapsed milliseconds since the map was saved, taken from the part after
                        // the separator.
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
                                // Only machines whose time outlasts the gap stay; equal counts as
                                // finished.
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
                        // Every finished status is removed from every room list; removeList is
                        // refilled per room, and removeAll ignores entries the room does not hold.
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

                        // The surviving rooms become the list groups, and the map is saved with a
                        // new timestamp so a later restore does not subtract the same time again.
                        parentList.addAll(statusMap.keySet());
                        //更新洗涤状态维护保存时间
                        ConfigManager.saveCycleStatus(gson.toJson(statusMap) + "/=0=/" + (new Date()).getTime());
                        Log.e(TAG, "restartCycleStatus: " + gson.toJson(statusMap) + "/=0=/" + (new Date()).getTime());
                        // A fresh timer per surviving machine, keyed "room,label" like the timers
                        // started after a cycle.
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

    /**
     * Adds one step unless the total minutes, plus one more step, plus the machine's remaining
     * minutes would pass the 99-minute cap. Example: 40 minutes, a 5-minute step and 55 minutes
     * left give 100, above 99, so the step is refused.
     */
    private boolean addSingleTopOffTime(int[] topOffTime, String deviceName) {
        int minute = getSingleRemainingTime(deviceName);
        if (topOffTime[7] + topOffTime[4] + minute > topOffTime[0]) {
            return false;
        }
        topOffTime[5]++;
        // Totals are rebuilt from the base values and the step count, not added to, so plus and
        // minus always stay consistent.
        topOffTime[6] = topOffTime[1] + topOffTime[2] * topOffTime[5];
        topOffTime[7] = topOffTime[3] + topOffTime[4] * topOffTime[5];
        return true;
    }

    /**
     * Minutes left for this device from statusMap, rounded up: 61,000 ms gives 2. Unknown devices
     * count as 0.
     */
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

    /**
     * Steps never go below 0, so the total never drops under the base price and time.
     */
    private boolean minusSingleTopOffTime(int[] topOffTime) {
        if (topOffTime[5] <= 0) {
            return false;
        }
        topOffTime[5]--;
        topOffTime[6] = topOffTime[1] + topOffTime[2] * topOffTime[5];
        topOffTime[7] = topOffTime[3] + topOffTime[4] * topOffTime[5];
        return true;
    }

    /**
     * Besides BaseActivity's logout, it cancels ct, the cycle timer started most recently.
     */
    @Override
    public void logout(@Nullable String subject) {
        super.logout(subject);
        if (null != ct) {
            ct.cancel();
        }
    }

    /**
     * Clears ifDialogShow, so returning to the screen does not reopen the search progress unless a
     * scan sets it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("0099", "onStop: ");
        ifDialogShow = false;
    }
}
