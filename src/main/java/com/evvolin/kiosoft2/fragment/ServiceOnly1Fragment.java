/*
 * Runs the first step of a service-problem form and, alongside it, finds the location through a
 * Bluetooth scan. The user picks a machine type and a problem type and types a description. For
 * "Other" the form posts the problem directly; otherwise it passes the choices to the host through
 * OnFragmentInteractionListener. Between onStart and onStop the fragment binds to
 * BluetoothLeService, scans for devices with 18-character names, and requests location data for
 * the first accepted src, or through the single-argument getLocation call when nothing is accepted
 * within five seconds. locationCallback then copies the result into AppConfig and persists it.
 */
package com.evvolin.kiosoft2.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.ServiceOnlyActivity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.SendProblemResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be a ServiceOnlyActivity that implements OnFragmentInteractionListener, because
 * onAttach casts the context to both.
 */
public class ServiceOnly1Fragment extends Fragment {
    private static final String TAG = "svc_scan";
    /**
     * Assigned in onAttach and used as the Context for adapters, dialogs, the progress bar,
     * service binding and logout.
     */
    ServiceOnlyActivity mContext;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Non-null only between onServiceConnected and onStop or onServiceDisconnected, so the scan
     * callbacks and onHiddenChanged check it before use.
     */
    BluetoothLeService mBluetoothLeService;
    /**
     * Created only on API 21 and later; both callback objects are always handed to startScan and
     * stopScan together.
     */
    ScanCallback mScanCallback;

    /**
     * Delay in milliseconds before the timer stops the scan and, if no device was accepted, falls
     * back to the single-argument location request.
     */
    static final long SCAN_PERIOD = 5000;//超时扫描时长5秒
    /**
     * Set by bleCallback when it accepts a name and reset if extracting the src throws; the
     * timeout reads it to decide whether to fall back.
     */
    boolean deviceFound = false;
    /**
     * One timer per scan; it is cancelled when a scan restarts, when a device is accepted and in
     * onStop.
     */
    Timer mTimer;

    @BindView(R.id.sp_type)
    Spinner spType;
    @BindView(R.id.sp_problem_type)
    Spinner spProblemType;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_number_other)
    TextView tvNumberOther;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.ll_other_desc)
    LinearLayout llOtherDesc;
    Unbinder unbinder;
    /**
     * Accepted scan hits since the last startScanSrc; bleCallback runs only on the hit that takes
     * it from 0 to 1, so one scan makes at most one device-based location request.
     */
    int deviceCount = 0;
    /**
     * Full device names seen in the current scan, so repeated advertisements of the same device
     * count once when the code counts names that share a src.
     */
    HashSet<String> srcSet;
    /**
     * The src sent with the last device-based request and saved on a successful location response;
     * it starts as AppConfig.SRC, so a fallback-only run saves the existing src again.
     */
    String srcSaved = AppConfig.SRC;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 restarts scanning from scratch, reinitialising the service's LE scanner
        // before startScanSrc resets the per-scan state.
        if (requestCode == 3) {
            mBluetoothLeService.leScanInit();
            startScanSrc();
        }
    }

    /**
     * Bound in onStart and unbound in onStop; the first scan waits for onServiceConnected because
     * startScanSrc dereferences mBluetoothLeService.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // If Bluetooth cannot be initialised, the whole activity finishes and no scan starts.
            if (!mBluetoothLeService.initialize(mContext)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                mContext.finish();
                return;
            }
            //首次打开开始扫描
            startScanSrc();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // Clearing the reference makes later scan callbacks and onHiddenChanged skip their
            // service calls.
            mBluetoothLeService = null;
        }
    };

    public ServiceOnly1Fragment() {
    }

    /**
     * The parameters go into the arguments Bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static ServiceOnly1Fragment newInstance(String param1, String param2) {
        ServiceOnly1Fragment fragment = new ServiceOnly1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_only1, container, false);
        // Binding must happen before any @BindView field is touched; the Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // Built here so mScanCallback exists before onStart binds the service and
        // onServiceConnected starts scanning.
        initScanCallback();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both counters are updated because the machine type decides which one is visible;
                // for example, 12 typed characters show "(12/1000)".
                tvNumber.setText("(" + etContent.getText().length() + "/1000)");
                tvNumberOther.setText("(" + etContent.getText().length() + "/" + "1000)");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //init machine type spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mContext, R.array.machine_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "Other" hides the problem spinner and its counter and shows the free-text block.
                // Any other type rebuilds the problem list, using machine_problems_dp for "Dryer"
                // and machine_problems_wp otherwise. A new adapter resets the selected problem.
                String machineType = spType.getSelectedItem().toString();
                if ("Other".equals(machineType)) {
                    tv2.setVisibility(View.GONE);
                    spProblemType.setVisibility(View.GONE);
                    tvNumber.setVisibility(View.GONE);
                    llOtherDesc.setVisibility(View.VISIBLE);
                    submit.setText(getString(R.string.btn_submit));

                } else {
                    tv2.setVisibility(View.VISIBLE);
                    spProblemType.setVisibility(View.VISIBLE);
                    tvNumber.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the block's layout space, unlike the GONE used for the other
                    // views.
                    llOtherDesc.setVisibility(View.INVISIBLE);
                    submit.setText(getString(R.string.btn_next));
                    int problemType = R.array.machine_problems_wp;
                    if ("Dryer".equals(machineType)) {
                        problemType = R.array.machine_problems_dp;
                    }
                    //init problem type spinner
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                            mContext, problemType, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spProblemType.setAdapter(adapter);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //init problem type spinner
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                mContext, R.array.machine_problems_wp, android.R.layout.simple_spinner_item);
        // This initial adapter gives the problem spinner items before the first onItemSelected
        // callback replaces it.
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProblemType.setAdapter(adapter2);

        return view;
    }

    @OnClick(R.id.submit)
    public void onViewClicked() {
        // The button's action follows the same "Other" test that set its label in the type spinner
        // listener.
        if ("Other".equals(spType.getSelectedItem().toString())) {
            onSubmitPressed();
        } else {
            onNextPressed();
        }
    }

    public void onNextPressed() {
        // Does nothing once the fragment is detached, because onDetach clears mListener; the
        // description is passed trimmed.
        if (mListener != null) {
            mListener.onClickNext(
                    spType.getSelectedItem().toString(),
                    spProblemType.getSelectedItem().toString(),
                    etContent.getText().toString().trim());
        }
    }

    public void onSubmitPressed() {
        // Checks the network before the progress bar is shown, so the offline case returns without
        // a spinner.
        if (!mContext.isNetworkAvailable()) {
            CommonDialog.openSingleDialog(mContext, getString(R.string.submit_failed),
                    getString(R.string.check_internet));
            return;
        }
        // Emptiness is tested on the untrimmed text, while the text sent is trimmed.
        if (!TextUtils.isEmpty(etContent.getText().toString())) {
            if (mContext != null)
                mContext.progressBarOn();
            // The direct "Other" path always reports the problem type "none".
            String problemType = "none";
            WbApiModule.sendProblem(new Callback<SendProblemResponse>() {
                @Override
                public void onResponse(Call<SendProblemResponse> call, Response<SendProblemResponse> response) {
                    if (mContext != null)
                        mContext.progressBarOff();
                    // Only HTTP 200 counts as success and notifies the listener; any other code
                    // shows the error text extracted from the response.
                    int code = response.code();
                    String responseBody = Utils.getErrorFromResponse(response);
                    if (code == 200) {
                        if (mListener != null)
                            mListener.onClickSubmit();
                    } else {
                        CommonDialog.openSingleDialog(mContext, "", responseBody);
                    }
                }

                @Override
                public void onFailure(Call<SendProblemResponse> call, Throwable t) {
                    if (mContext != null)
                        mContext.progressBarOff();
                    // A transport failure shows the same message as the offline check above.
                    CommonDialog.openSingleDialog(mContext, mContext.getString(R.string.submit_failed),
                            mContext.getString(R.string.check_internet));
                }
            }, problemType,
                    etContent.getText().toString().trim(),
                    "",
                    "",
                    "",
                    ""
            );
        } else {
            CommonDialog.openSingleDialog(mContext, "", getString(R.string.submit_issue));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails at once with a RuntimeException instead
        // of failing later on a click.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mContext = (ServiceOnlyActivity) context;
        mListener = (OnFragmentInteractionListener) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, next and submit no longer reach the host.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields and removes the submit listener; a second call would throw
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: 111");
        Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
        // Pairs with unbindService in onStop; BIND_AUTO_CREATE creates the service if needed, and
        // scanning begins in onServiceConnected.
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again and the service is bound, scanning restarts with fresh
        // counters and timer.
        if (mBluetoothLeService != null && !hidden)
            startScanSrc();

        // The description is reloaded from the activity on every hidden change, including when the
        // fragment is being hidden; the cursor moves to the end only when there is text.
        etContent.setText(((ServiceOnlyActivity) getActivity()).content);//每次都从activity中拿问题描述
        if (!TextUtils.isEmpty(((ServiceOnlyActivity) getActivity()).content))
            etContent.setSelection(etContent.getText().length());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: 222");
        // The local reference survives unbindService long enough to stop the scan. Nulling it
        // afterwards makes late scan callbacks return early, and cancelling the timer stops a
        // pending fallback request.
        mContext.unbindService(mServiceConnection);
        if (mBluetoothLeService != null)
            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
        mBluetoothLeService = null;
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * 开始扫描src，超时未找到设备时用默认src请求location。
     */
    private void startScanSrc() {
        // Resets the per-scan state so the first accepted hit of this scan triggers bleCallback
        // again.
        deviceCount = 0;
        deviceFound = false;
        srcSet = new HashSet<>();
        mBluetoothLeService.startScan(mScanCallback, mLeScanCallback);
        try {
            // Any pending timeout from an earlier scan is cancelled; a cancelled Timer cannot
            // schedule again, so a new one is made.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread: it always stops the scan after SCAN_PERIOD, and
                    // only when nothing was accepted does it post the fallback request to the UI
                    // thread.
                    if (mBluetoothLeService != null)
                        mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                    if (!deviceFound) {
                        //超时后获取不到src，就用默认src请求一次数据。
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "run: 超时扫描，用默认src去getlocation");
                                WbApiModule.getLocation(locationCallback);
                            }
                        });
                    }
                }
            }, SCAN_PERIOD);
        } catch (Exception e) {
            e.printStackTrace();
            // Timer.schedule throws IllegalStateException on a cancelled timer; this catch logs
            // it, and the scan then runs without a timeout.
            Log.w(TAG, "Timer was canceled");
        }
    }

    /**
     * Extracts the src from the device name, stops the scan and cancels the timer before
     * requesting location, so the timeout cannot add a second request. Names starting with TTICRBT
     * in any case use characters 8 to 14, while others use characters 2 to 8. For example,
     * "TTICRBT-ABCDEFGXYZ" gives "ABCDEFG". If substring throws on a short name, deviceFound
     * returns to false so the timeout still falls back.
     */
    private void bleCallback(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            String sBluetoothDevice = bluetoothDevice.getName();
            if (sBluetoothDevice != null) {
                //如果扫描到名字以TTICRBT开头的设备，就截取第8到15位为src，调用接口。
                if (sBluetoothDevice.toUpperCase().startsWith("TTICRBT")) {
                    deviceFound = true;
                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                    mTimer.cancel();
                    try {
                        // The scan filters tested characters 2 to 8 of the name, but this branch
                        // sends characters 8 to 14.
                        srcSaved = sBluetoothDevice.substring(8, 15);
                        WbApiModule.getLocation(locationCallback, srcSaved);
                    } catch (Exception e) {
                        deviceFound = false;
                    }
                } else {
                    deviceFound = true;
                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                    mTimer.cancel();
                    Log.e(TAG, "bleCallback: " + bluetoothDevice.getName());
                    try {
                        srcSaved = sBluetoothDevice.substring(2, 9);
                        WbApiModule.getLocation(locationCallback, srcSaved);
                    } catch (Exception e) {
                        deviceFound = false;
                    }
                }
            }
        }
    }

    /**
     * On HTTP 200 the returned service-only flag is compared with the current AppConfig value
     * before any field is overwritten. A difference triggers logout, but the new values are still
     * stored and saved along with srcSaved. Other codes and failures change nothing.
     */
    private Callback<LocationResponse> locationCallback = new Callback<LocationResponse>() {
        @Override
        public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
            if (response.code() == 200) {
                /**
                 * 如果前后两次service only status不一样，则登出。
                 */
                String serviceOnly = response.body().getServiceOnly();
                Log.i(TAG, "onResponse: AppConfig.SERVICE_ONLY==" + AppConfig.SERVICE_ONLY);
                // AppConfig.SERVICE_ONLY must be non-null here, because equals is called on it.
                if (!AppConfig.SERVICE_ONLY.equals(serviceOnly))
                    mContext.logout("", mContext.getString(R.string.location_info_changed));

                AppConfig.LOCATION_NAME = response.body().getLocationName();
                AppConfig.SITE_CODE = response.body().getSiteCode();
                AppConfig.ZIPCODE = response.body().getZipCode();
                AppConfig.DEVICE_TYPE = response.body().getDeviceType();
                AppConfig.MACHINE_METHOD = response.body().getMethod();
                AppConfig.LOCATION_CODE = response.body().getUln();
                AppConfig.BT_CAPABILITY = response.body().getBtCapability();
                AppConfig.MOBIL_CAPABILITY = response.body().getMobilCapability();
                AppConfig.SMS_Ability = response.body().getSmsAbility();
                AppConfig.BONUS_Ability = response.body().getBonusAbility();
                AppConfig.LAUNDRY_PORTAL_VERSION = response.body().getLaundryPortalVersion();
                AppConfig.REFERRAL_Ability = response.body().getReferalAbility();
                AppConfig.OFFLINE = response.body().getOffline();
                AppConfig.LOCATION_ID = response.body().getLocationId();
                AppConfig.GOOGLE_ABILITY = response.body().getGoogleAbility();
                AppConfig.FACEBOOK_ABILITY = response.body().getFacebookAbility();
                AppConfig.HIDE_REFUND = response.body().getHideRefund();
                // Updated after the comparison, so the next response is compared against this one.
                AppConfig.SERVICE_ONLY = response.body().getServiceOnly();
                ConfigManager.saveLocationInfo();
                //保存src
                ConfigManager.saveSrc(srcSaved);
            }
        }

        @Override
        public void onFailure(Call<LocationResponse> call, Throwable t) {
            t.printStackTrace();
        }
    };

    /**
     * Before API 21 this leaves mScanCallback null, and only mLeScanCallback has a handler.
     */
    private void initScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    final BluetoothDevice bluetoothDevice = result.getDevice();
                    if (bluetoothDevice != null) {
                        String sBluetoothDevice = bluetoothDevice.getName();
                        if (sBluetoothDevice != null) {
                            // Accepts only 18-character names, takes characters 2 to 8 as the src,
                            // and skips "XXXXXXX" in any case and srcs starting with "DS" or
                            // "BOX". For example, "ABCDEFGHIJKLMNOPQR" gives src "CDEFGHI".
                            if (sBluetoothDevice.length() == 18) {
                                String src = sBluetoothDevice.substring(2, 9);
                                Log.i(TAG, "onScanResult: " + sBluetoothDevice);
                                if (mBluetoothLeService == null)
                                    return;
                                if (src.toUpperCase().equals("XXXXXXX")) {
                                    return;
                                }
                                if ("DS".equals(src.substring(0, 2).toUpperCase()) || "BOX".equals(src.substring(0, 3).toUpperCase())) {
                                    return;
                                }

                                deviceCount++;
                                Log.i(TAG, "onScanResult: deviceCount[0]==" + deviceCount + " " + sBluetoothDevice);
                                // Every accepted hit stops the scan; only the first one of a scan,
                                // when deviceCount becomes 1, calls bleCallback.
                                mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                if (deviceCount == 1) {
                                    //第一次扫描到设备时调用接口
                                    bleCallback(bluetoothDevice);
                                }
                                // Stores the full name, so the loop below counts distinct names
                                // whose characters 2 to 8 equal this src.
                                srcSet.add(sBluetoothDevice);
                                if (src.equals(AppConfig.SRC)) {
                                    deviceCount++;
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    if (deviceCount == 1) {
                                        bleCallback(bluetoothDevice);
                                    }
                                    return;
                                }
                                int i = 0;
                                for (String device : srcSet) {
                                    if (src.equals(device.substring(2, 9)))
                                        i = i + 1;
                                }
                                if (i >= 2) {
                                    deviceCount++;
                                    mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                                    if (deviceCount == 1) {
                                        bleCallback(bluetoothDevice);
                                    }
                                }
                            }
                        }
                    }

                }
            };
        }
    }

    /**
     * Applies the same 18-character filter and counting as the ScanCallback in initScanCallback;
     * rssi and scanRecord are not read.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            if (device != null) {
                String sBluetoothDevice = device.getName();
                if (sBluetoothDevice != null) {
                    if (sBluetoothDevice.length() == 18) {
                        String src = sBluetoothDevice.substring(2, 9);
                        if (mBluetoothLeService == null)
                            return;
                        if (src.toUpperCase().equals("XXXXXXX")) {
                            return;
                        }
                        if ("DS".equals(src.substring(0, 2).toUpperCase()) || "BOX".equals(src.substring(0, 3).toUpperCase())) {
                            return;
                        }

                        deviceCount++;
                        Log.i(TAG, "onScanResult: deviceCount==" + deviceCount + " " + sBluetoothDevice);

                        // Every accepted hit stops the scan; only the first hit of a scan, when
                        // deviceCount becomes 1, calls bleCallback.
                        mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                        if (deviceCount == 1) {
                            //第一次扫描到设备时调用接口
                            bleCallback(device);
                        }
                        srcSet.add(sBluetoothDevice);
                        if (src.equals(AppConfig.SRC)) {
                            deviceCount++;
                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                            if (deviceCount == 1) {
                                bleCallback(device);
                            }
                            return;
                        }
                        int i = 0;
                        for (String sDevice : srcSet) {
                            if (src.equals(sDevice.substring(2, 9)))
                                i = i + 1;
                        }
                        if (i >= 2) {
                            deviceCount++;
                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                            if (deviceCount == 1) {
                                bleCallback(device);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * onClickNext receives the machine type, the problem type and the trimmed description;
     * onClickSubmit fires only after a direct "Other" submission returns HTTP 200.
     */
    public interface OnFragmentInteractionListener {
        void onClickNext(String machineType, String problemType, String remarks);

        void onClickSubmit();
    }
}
