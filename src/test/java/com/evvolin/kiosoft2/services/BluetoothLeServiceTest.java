package com.evvolin.kiosoft2.services;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evvolin.kiosoft2.host.LaundryMachines;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.EncryptionFilter;
import com.evvolin.kiosoft2.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    // token id ‖ balance 2000 cents (little-endian) ‖ serial "000000", as the server issues it
    private static final String TOKEN = "010203040506" + "D0070000" + "303030303030";

    private BluetoothLeService mService;
    private final List<String> mActions = new ArrayList<>();
    private final StringBuilder mData = new StringBuilder();
    private byte[] mRaw;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LaundryMachines.install(app);
        mService = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(mService.initialize(app));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mActions.add(intent.getAction());
                if (BluetoothLeService.ACTION_DATA_RETURNED.equals(intent.getAction())) {
                    mData.append(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
                }
            }
        }, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    private void connect(String label) {
        assertTrue(mService.connect(LaundryMachines.find(label).address));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActions.contains(BluetoothLeService.ACTION_GATT_CONNECTED));
        assertTrue(mActions.contains(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
    }

    /** Sends one command; the reply's chunks joined as MainActivity joins them, then decrypted. */
    private byte[] send(byte[] payload, String command) {
        mData.setLength(0);
        mActions.clear();
        assertTrue(mService.sendData(payload, command));
        shadowOf(Looper.getMainLooper()).idle();
        mRaw = ByteUtils.hexStringToByteArray(mData.toString());
        assertEquals(mRaw.length - 5, Utils.getLengthFromToken(mRaw));
        byte[] b = EncryptionFilter.get().decrypt(mRaw);
        assertTrue(ByteUtils.isCommand(ByteUtils.subByteArray(b, 3, 5), command));
        return b;
    }

    /** The phone's side of the machine's connection. */
    private static ShadowBluetoothGatt gatt(String label) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(LaundryMachines.find(label).address)).getBluetoothGatts();
        return shadowOf(gatts.get(gatts.size() - 1));
    }

    private static byte[] se(int price, String token) {
        return ByteUtils.joinByteArray(new byte[]{(byte) (price >> 8), (byte) price}, ByteUtils.hexStringToByteArray(token));
    }

    @Test
    public void framesReachTheMachineAndRepliesComeBackAsBroadcasts() {
        connect("002");
        byte[] b = send(ByteUtils.joinByteArray("1001TTI".getBytes(), new byte[]{(byte) 0x9D}), "VI");
        assertEquals(0, b[9]);
        assertFalse(EncryptionFilter.get().isSupportRSA(b));

        b = send(ByteUtils.hexStringToByteArray(TOKEN.substring(12, 20)), "GP");
        assertEquals("150", Utils.getPriceFromValue(b));

        b = send(se(100, TOKEN), "SE");
        assertTrue(Utils.priceMismatched(b));
        assertEquals("150", Utils.getPriceFromValue(b));

        b = send(se(150, TOKEN), "SE");
        assertEquals(2, Collections.frequency(mActions, BluetoothLeService.ACTION_DATA_RETURNED));
        assertFalse(Utils.priceMismatched(b));
        String token = Utils.getMyTFromTs(Utils.packVerify(b));
        assertEquals("1850", Utils.getBalanceFromValue(ByteUtils.hexStringToByteArray(token), false));

        // top-off of the running cycle, paid with the token the machine returned
        b = send(ByteUtils.hexStringToByteArray(token.substring(12, 20)), "GP");
        assertEquals("25", Utils.getPriceFromValue(b));
        b = send(se(25, token), "SE");
        assertEquals(0, b[5]);
        token = Utils.getMyTFromTs(Utils.packVerify(b));
        assertEquals("1825", Utils.getBalanceFromValue(ByteUtils.hexStringToByteArray(token), false));

        mService.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActions.contains(BluetoothLeService.ACTION_GATT_DISCONNECTED));
    }

    @Test
    public void encryptedSessionAfterCsAndAr() {
        connect("006");
        byte[] b = send(ByteUtils.joinByteArray("1001TTI".getBytes(), new byte[]{(byte) 0x9D}), "VI");
        assertTrue(EncryptionFilter.get().isSupportRSA(b));

        // as MainActivity's CS and AR steps do
        b = send(ByteUtils.hexStringToByteArray("5600014b5331303030312d73682d6b65792d31"), "CS");
        String shellKey = ByteUtils.byteArrayToHexString(ByteUtils.subByteArray(b, 6, 25));
        assertTrue(EncryptionFilter.get().initShellKeyEncrypt(shellKey.substring(6)));
        String random = EncryptionFilter.get().getRandom(16);
        byte[] time = ByteUtils.hexStringToByteArray(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        b = send(ByteUtils.joinByteArray(ByteUtils.subByteArray(b, 25, 41), ByteUtils.hexStringToByteArray(random), time), "AR");
        assertTrue(EncryptionFilter.get().initRandomNumEncrypt(random));
        assertEquals(0, b[5]);
        EncryptionFilter.get().setRSAEncryptAbility(true);

        b = send(ByteUtils.hexStringToByteArray(TOKEN.substring(12, 20)), "GP");
        assertFalse(ByteUtils.isCommand(ByteUtils.subByteArray(mRaw, 3, 5), "GP"));
        assertEquals("175", Utils.getPriceFromValue(b));
        b = send(se(175, TOKEN), "SE");
        String token = Utils.getMyTFromTs(Utils.packVerify(b));
        assertEquals("1825", Utils.getBalanceFromValue(ByteUtils.hexStringToByteArray(token), false));

        // the session ends with the connection: the next machine talks plain again
        mService.disconnect();
        connect("001");
        b = send(ByteUtils.joinByteArray("1001TTI".getBytes(), new byte[]{(byte) 0x9D}), "VI");
        assertEquals(0, b[5]);
    }

    @Test
    public void aCommandSentWhileThePreviousPacketIsInFlightFollowsIt() {
        connect("002");
        // as on a phone: the write's callback comes later, and the stack takes no other write meanwhile
        final ShadowBluetoothGatt gatt = gatt("002");
        final BluetoothGattCallback machine = gatt.getGattCallback();
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                        machine.onCharacteristicWrite(g, c, status);
                    }
                });
            }
        });
        assertTrue(mService.sendData(ByteUtils.joinByteArray("1001TTI".getBytes(), new byte[]{(byte) 0x9D}), "VI"));
        assertTrue(mService.sendData(new byte[]{0x01}, "GI"));
        shadowOf(Looper.getMainLooper()).idle();
        // both answered, VI first
        byte[] b = ByteUtils.hexStringToByteArray(mData.toString());
        byte[] gi = ByteUtils.subByteArray(b, Utils.getLengthFromToken(b) + 5);
        assertTrue(ByteUtils.isCommand(ByteUtils.subByteArray(gi, 3, 5), "GI"));
        assertEquals(0, gi[5]);
    }

    @Test
    public void aRefusedWriteLeavesNothingQueued() {
        connect("002");
        gatt("002").setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        assertFalse(mService.sendData(se(150, TOKEN), "SE"));
        gatt("002").setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        byte[] b = send(ByteUtils.joinByteArray("1001TTI".getBytes(), new byte[]{(byte) 0x9D}), "VI");
        assertEquals(0, b[5]);
    }
}
