package com.evvolin.kiosoft2.services;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.models.CommondHistory;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 管理与读卡器/洗衣机的 BLE 连接：扫描、连接、按帧收发数据，并以广播通知界面。
 */
public class BluetoothLeService extends Service {
    private final static String TAG = "BluetoothLeService";

    public final static String ACTION_GATT_CONNECTED = "com.evvolin.kiosoft.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.evvolin.kiosoft.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_UNEXPECTED_DISCONNECT = "com.evvolin.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.evvolin.kiosoft.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_ERROR = "com.evvolin.kiosoft.ACTION_GATT_SERVICES_ERROR";
    public final static String ACTION_GATT_CHARACTERISTIC_ERROR = "com.evvolin.kiosoft.ACTION_GATT_CHARACTERISTIC_ERROR";
    public final static String ACTION_DATA_AVAILABLE = "com.evvolin.kiosoft.ACTION_DATA_AVAILABLE";
    public final static String ACTION_DATA_RETURNED = "com.evvolin.kiosoft.ACTION_DATA_RETURNED";
    public final static String EXTRA_DATA = "com.evvolin.kiosoft.EXTRA_DATA";

    public final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final static int PACKET_SIZE = 20;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    private boolean mDisconnecting = false;
    private CommondHistory mCommondHistory;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Attempting to start service discovery:" + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(mDisconnecting ? ACTION_GATT_DISCONNECTED : ACTION_GATT_UNEXPECTED_DISCONNECT);
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                broadcastUpdate(ACTION_GATT_SERVICES_ERROR);
                return;
            }
            mCharacteristic = service.getCharacteristic(UUID_CHARACTERISTIC);
            if (mCharacteristic == null) {
                broadcastUpdate(ACTION_GATT_CHARACTERISTIC_ERROR);
                return;
            }
            gatt.setCharacteristicNotification(mCharacteristic, true);
            BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID_NOTIFY_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(descriptor)) {
                    return;
                }
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BluetoothLeService.this) {
                mWriteQueue.poll();
                writeNextPacket();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE);
            final Intent intent = new Intent(ACTION_DATA_RETURNED);
            intent.putExtra(EXTRA_DATA, ByteUtils.byteArrayToHexString(characteristic.getValue()));
            sendBroadcast(intent);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_UNEXPECTED_DISCONNECT);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_GATT_SERVICES_ERROR);
        intentFilter.addAction(ACTION_GATT_CHARACTERISTIC_ERROR);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_DATA_RETURNED);
        return intentFilter;
    }

    public boolean initialize(Context context) {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        leScanInit();
        return true;
    }

    /**
     * @return 蓝牙已打开时为 true；否则请求打开蓝牙，结果回到 onActivityResult(requestCode)
     */
    public boolean turnOnBluetooth(Activity activity, int requestCode) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        return false;
    }

    public void leScanInit() {
        if (mBluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
    }

    public void startScan(ScanCallback scanCallback, BluetoothAdapter.LeScanCallback leScanCallback) {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBluetoothLeScanner != null && scanCallback != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.startScan(scanCallback);
            }
        } else if (leScanCallback != null) {
            mBluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    public void stopScan(ScanCallback scanCallback, BluetoothAdapter.LeScanCallback leScanCallback) {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBluetoothLeScanner != null && scanCallback != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.stopScan(scanCallback);
            }
        } else if (leScanCallback != null) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        close();
        mDisconnecting = false;
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mDisconnecting = true;
        mBluetoothGatt.disconnect();
    }

    private synchronized void close() {
        EncryptionFilter.get().setRSAEncryptAbility(false);
        mWriteQueue.clear();
        mCharacteristic = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * 组帧(Utils.packetFormatter)，需要时加密，按20字节分包写入 FFE1
     */
    public synchronized boolean sendData(@Nullable byte[] payload, String command) {
        if (mBluetoothGatt == null || mCharacteristic == null) {
            Log.w(TAG, "sendData: not connected, " + command);
            return false;
        }
        byte[] frame = Utils.packetFormatter(payload, command);
        byte[] data = EncryptionFilter.get().encrypt(frame);
        mCommondHistory = new CommondHistory(new CommondHistory.CommondSend(command,
                EncryptionFilter.get().isRSAEncryptAbility(), frame, data));
        boolean idle = mWriteQueue.isEmpty();
        for (byte[] packet : Utils.divideBytes(data, PACKET_SIZE)) {
            if (packet.length > 0) {
                mWriteQueue.add(packet);
            }
        }
        return !idle || writeNextPacket();
    }

    public boolean sendDatabyString(String data, String command) {
        return sendData(ByteUtils.hexStringToByteArray(data), command);
    }

    public CommondHistory getCommondHistory() {
        return mCommondHistory;
    }

    private synchronized boolean writeNextPacket() {
        byte[] packet = mWriteQueue.peek();// 留在队首直到它的写入回调，队列空即空闲
        if (packet == null || mBluetoothGatt == null || mCharacteristic == null) {
            return false;
        }
        mCharacteristic.setValue(packet);
        if (mBluetoothGatt.writeCharacteristic(mCharacteristic)) {
            return true;
        }
        mWriteQueue.clear();
        return false;
    }
}
