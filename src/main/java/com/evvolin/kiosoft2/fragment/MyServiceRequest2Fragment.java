package com.evvolin.kiosoft2.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvolin.kiosoft2.MyServiceRequestActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service request, step 2: lists the location's machines seen over Bluetooth; the one picked is asked
 * its type (GI 01). Nothing found, or "not listed", goes to the "other" form (the activity's message 16).
 */
public class MyServiceRequest2Fragment extends Fragment {
    private static final String TAG = "sr_scan";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    static final long SCAN_PERIOD = 10000;
    static final int REQUEST_ENABLE_BT = 3;

    MyServiceRequestActivity mContext;
    private OnFragment2InteractionListener mListener;
    BluetoothLeService mBluetoothLeService;
    private TextView mScanState;
    private ArrayAdapter<String> mMachineAdapter;
    private ArrayList<BluetoothDevice> mMachines = new ArrayList<>();
    private BluetoothDevice mPicked;
    private boolean mReceiverRegistered;
    private StringBuffer mResponseBuf = new StringBuffer();
    Timer mTimer;

    public MyServiceRequest2Fragment() {
    }

    public static MyServiceRequest2Fragment newInstance(String param1, String param2) {
        MyServiceRequest2Fragment fragment = new MyServiceRequest2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_service_request2, container, false);
        mScanState = view.findViewById(R.id.tv_scan_state);
        mMachineAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView machineList = view.findViewById(R.id.lv_machines);
        machineList.setAdapter(mMachineAdapter);
        machineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                stopScan();
                mPicked = mMachines.get(position);
                mContext.progressBarOn();
                mResponseBuf.setLength(0);
                mContext.registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
                mReceiverRegistered = true;
                mBluetoothLeService.connect(mPicked.getAddress());
            }
        });
        view.findViewById(R.id.tv_not_listed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScan();
                mContext.mHandler.sendEmptyMessage(16);
            }
        });
        return view;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!mBluetoothLeService.initialize(mContext)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                mContext.finish();
            } else if (mBluetoothLeService.turnOnBluetooth(mContext, REQUEST_ENABLE_BT)) {
                startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && mBluetoothLeService != null) {
            if (resultCode != Activity.RESULT_OK) {// Bluetooth left off: nothing can be found
                mContext.mHandler.sendEmptyMessage(16);
                return;
            }
            mBluetoothLeService.leScanInit();
            startScan();
        }
    }

    private void startScan() {
        mMachines.clear();
        mMachineAdapter.clear();
        mScanState.setText(getString(R.string.sr_scanning));
        mBluetoothLeService.startScan(mScanCallback, mLeScanCallback);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothLeService == null) {
                            return;
                        }
                        mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                        if (mMachines.isEmpty()) {
                            mContext.mHandler.sendEmptyMessage(16);
                        } else {
                            mScanState.setText(getString(R.string.sr_pick_machine));
                        }
                    }
                });
            }
        }, SCAN_PERIOD);
    }

    private void stopScan() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mBluetoothLeService != null) {
            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
        }
    }

    /**
     * A machine of this location: an 18-character name "PP SSSSSSS NNNNNN LLL" with our site code and a label.
     */
    private void onDeviceFound(final BluetoothDevice device) {
        final String name = device.getName();
        if (name == null || name.length() != 18 || !name.substring(2, 9).equals(AppConfig.SRC)
                || "XXX".equals(name.substring(15, 18).toUpperCase())) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BluetoothDevice machine : mMachines) {
                    if (machine.getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                mMachines.add(device);
                mMachineAdapter.add(getString(R.string.sr_machine_item, name.substring(15, 18)));
            }
        });
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDevice() != null) {
                onDeviceFound(result.getDevice());
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                onDeviceFound(device);
            }
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evvolin.kiosoft.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // GI 01: the machine type
                mBluetoothLeService.sendData(new byte[]{0x01}, "GI");
            } else if ("com.evvolin.kiosoft.ACTION_DATA_RETURNED".equals(action)) {
                mResponseBuf.append(intent.getStringExtra("com.evvolin.kiosoft.EXTRA_DATA"));
                byte[] b = ByteUtils.hexStringToByteArray(mResponseBuf.toString().replace(" ", ""));
                if (b.length - 5 == Utils.getLengthFromToken(b)) {
                    String machineType = "";
                    if (b.length >= 8 && b[5] == 0 && b[6] == 1) {
                        machineType = b[7] == 0 ? "Dryer" : "Washer";
                    }
                    onMachineRead(machineType);
                }
            } else if ("com.evvolin.kiosoft.ACTION_GATT_DISCONNECTED".equals(action)
                    || "com.evvolin.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT".equals(action)
                    || "com.evvolin.kiosoft.ACTION_GATT_SERVICES_ERROR".equals(action)
                    || "com.evvolin.kiosoft.ACTION_GATT_CHARACTERISTIC_ERROR".equals(action)) {
                onMachineRead("");
            }
        }
    };

    private void onMachineRead(String machineType) {
        unregisterGattReceiver();
        mBluetoothLeService.disconnect();
        mContext.progressBarOff();
        if ("".equals(machineType)) {
            mContext.mHandler.sendEmptyMessage(16);
            return;
        }
        String name = mPicked.getName();
        // the activity looks the location up by the site code
        mListener.onConnectMachineSuccess(name.substring(15, 18), machineType, name.substring(9, 15),
                name.substring(0, 2), name.substring(2, 9));
    }

    private void unregisterGattReceiver() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mGattUpdateReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (MyServiceRequestActivity) context;
        mListener = (OnFragment2InteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mContext.bindService(new Intent(mContext, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopScan();
        if (mReceiverRegistered && mBluetoothLeService != null) {// a picked machine still being read
            mBluetoothLeService.disconnect();
            mContext.progressBarOff();
        }
        unregisterGattReceiver();
        mContext.unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    public interface OnFragment2InteractionListener {
        void onConnectMachineSuccess(String machineId, String machineType, String serialNo, String model, String src);
    }
}
