package com.evvolin.kiosoft2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Finds the laundry room's site code (src) in the name of a Bluetooth reader nearby and saves it.
 * Extra "flag" = "click": opened by sign-in's rescan, so it returns there.
 */
public class SrcActivity extends AppCompatActivity {
    private static final String TAG = "SrcActivity";
    static final long SCAN_PERIOD = 5000;//超时扫描时长5秒

    BluetoothLeService mBluetoothLeService;
    Timer mTimer;
    boolean deviceFound = false;

    private TextView mMessage;
    private TextView mRescan;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_src);
        mMessage = findViewById(R.id.src_message);
        mProgress = findViewById(R.id.src_progress);
        mRescan = findViewById(R.id.src_rescan);
        mRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        // Bluetooth LE scans find nothing without the location permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!mBluetoothLeService.initialize(SrcActivity.this)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                showNotFound();
                return;
            }
            scan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && mBluetoothLeService != null) {
            if (resultCode == RESULT_OK) {// Bluetooth turned on
                mBluetoothLeService.leScanInit();
                startScanSrc();
            } else {
                showNotFound();
            }
        }
    }

    private void scan() {
        // asks to turn Bluetooth on first if it is off: the answer comes to onActivityResult(3)
        if (mBluetoothLeService != null && mBluetoothLeService.turnOnBluetooth(this, 3)) {
            startScanSrc();
        }
    }

    private void startScanSrc() {
        deviceFound = false;
        mMessage.setText(R.string.src_searching);
        mProgress.setVisibility(View.VISIBLE);
        mRescan.setVisibility(View.GONE);
        mBluetoothLeService.startScan(mScanCallback, mLeScanCallback);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!deviceFound && mBluetoothLeService != null) {
                            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                            showNotFound();
                        }
                    }
                });
            }
        }, SCAN_PERIOD);
    }

    private void showNotFound() {
        mMessage.setText(R.string.src_not_found);
        mProgress.setVisibility(View.GONE);
        mRescan.setVisibility(View.VISIBLE);
    }

    /**
     * A reader's name is 18 characters, the src at 2..9; "TTICRBT" readers carry it at 8..15.
     */
    private void bleCallback(BluetoothDevice device) {
        String name = device.getName();
        if (name == null || name.length() != 18) {
            return;
        }
        String src = name.substring(2, 9);
        if (src.toUpperCase().equals("XXXXXXX")
                || "DS".equals(src.substring(0, 2).toUpperCase()) || "BOX".equals(src.substring(0, 3).toUpperCase())) {
            return;
        }
        if (name.toUpperCase().startsWith("TTICRBT")) {
            src = name.substring(8, 15);
        }
        final String srcFound = src;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceFound) {
                    return;
                }
                deviceFound = true;
                mTimer.cancel();
                mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
                Log.i(TAG, "bleCallback: src==" + srcFound);
                ConfigManager.saveSrc(srcFound);
                if ("click".equals(getIntent().getStringExtra("flag"))) {
                    finish();// back to sign-in, which loads the new location
                } else {
                    Utils.changeActivity(SrcActivity.this, SigninActivity.class);
                }
            }
        });
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDevice() != null) {
                bleCallback(result.getDevice());
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                bleCallback(device);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mBluetoothLeService != null) {
            mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
        }
        unbindService(mServiceConnection);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Utils.attachBaseContext(newBase));
    }
}
