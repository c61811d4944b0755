/*
 * Stand-in for the laundry location's Bluetooth LE devices: the room readers that advertise the site code and
 * the laundry machines' readers (frame protocol VI, CS, AR, GP, SE, FC, GV, GI, CO), on Robolectric's Bluetooth
 * shadows. Devices, prices and the site code come from location.json. It also turns the phone's Bluetooth on and
 * hands BluetoothLeService's binder to bindService, which Robolectric does not do by itself.
 */
package com.evvolin.kiosoft2.host;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

public class LaundryMachines {

    private static final String TAG = "LaundryMachines";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;

    private static final List<Machine> sMachines = new ArrayList<>();
    private static final List<ScanResult> sAdvertised = new ArrayList<>();
    private static Object sInstall;
    /** The machines' 3DES key for the CO check value: the app's des_key setting. */
    private static byte[] sDesKey;

    /**
     * Reads location.json, advertises its readers and machines and plugs BluetoothLeService into bindService.
     * Advertisements reach a scan after the main looper's current message, as a radio's do: never inside startScan.
     */
    public static void install(Application app) {
        JsonObject location = JsonParser.parseReader(new InputStreamReader(
                LaundryMachines.class.getClassLoader().getResourceAsStream("location.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String src = location.get("src").getAsString();
        sDesKey = hex(app.getString(com.evvolin.kiosoft2.R.string.des_key));
        String vendorId = location.get("vendor_id").getAsString();
        JsonArray rooms = location.getAsJsonArray("rooms");

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        sMachines.clear();
        sAdvertised.clear();
        for (int i = 0; i < rooms.size(); i++) {
            String roomId = rooms.get(i).getAsJsonObject().get("room_id").getAsString();
            advertise(adapter, String.format("C0:FF:EE:00:00:%02X", i), "TTICRBT0" + src + roomId);
        }
        for (JsonElement element : location.getAsJsonArray("machines")) {
            JsonObject json = element.getAsJsonObject();
            String roomId = "";
            for (JsonElement room : rooms) {
                if (room.getAsJsonObject().get("id").getAsString().equals(json.get("room").getAsString())) {
                    roomId = room.getAsJsonObject().get("room_id").getAsString();
                }
            }
            Machine machine = new Machine(json, vendorId, roomId, location.get("shell_key").getAsString());
            String name = machine.product + src + machine.serial + machine.label;
            advertise(adapter, machine.address, name).setGattConnectionInterceptor(machine);
            sMachines.add(machine);
        }
        radio(Shadow.<ShadowBluetoothLeScanner>extract(adapter.getBluetoothLeScanner()));

        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    public static Machine find(String label) {
        for (Machine machine : sMachines) {
            if (machine.label.equals(label)) {
                return machine;
            }
        }
        return null;
    }

    private static ShadowBluetoothDevice advertise(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        sAdvertised.add(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return shadowDevice;
    }

    /** Each scan the app starts hears every advertisement once, posted after the message that started it. */
    private static void radio(final ShadowBluetoothLeScanner scanner) {
        final Object install = new Object();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Set<ScanCallback> heard = new HashSet<>();
        sInstall = install;
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (sInstall != install
                        || Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()) != scanner) {
                    return false;
                }
                Set<ScanCallback> scanning = scanner.getScanCallbacks();
                heard.retainAll(scanning);
                for (final ScanCallback callback : scanning) {
                    if (heard.add(callback)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (ScanResult result : new ArrayList<>(sAdvertised)) {
                                    if (scanner.getScanCallbacks().contains(callback)) {
                                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                                    }
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });
    }

    /** One machine's reader: its settings from location.json and its running state. */
    public static class Machine implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        public final String label;
        public final String serial;
        public final String address;
        final String product;
        private final String vendorId;
        private final String roomId;
        private final boolean washer;
        private final int machineType;
        private final int price;
        private final int minutes;
        private final int topOffPrice;
        private final int topOffMinutes;
        private final boolean singleTopOff;
        private final boolean cardSwipe;
        private final byte[] shellKey;
        private final String status;

        private long mCycleEnd = 0;
        private int mVends = 0;
        private int mRevenue = 0;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final StringBuilder mBuffer = new StringBuilder();
        private byte[] mReaderRandom;
        private byte[] mSessionKey;

        Machine(JsonObject json, String vendorId, String roomId, String locationShellKey) {
            label = json.get("label").getAsString();
            serial = json.get("serial").getAsString();
            product = json.get("product").getAsString();
            address = "C0:FF:EE:" + serial.substring(0, 2) + ":" + serial.substring(2, 4) + ":" + serial.substring(4, 6);
            this.vendorId = vendorId;
            this.roomId = roomId;
            washer = "washer".equals(json.get("kind").getAsString());
            machineType = json.get("machine_type").getAsInt();
            price = json.get("price").getAsInt();
            minutes = json.get("minutes").getAsInt();
            topOffPrice = json.has("top_off_price") ? json.get("top_off_price").getAsInt() : 0;
            topOffMinutes = json.has("top_off_minutes") ? json.get("top_off_minutes").getAsInt() : 0;
            singleTopOff = json.has("single_top_off") && json.get("single_top_off").getAsBoolean();
            cardSwipe = json.has("card_swipe") && json.get("card_swipe").getAsBoolean();
            shellKey = json.has("rsa") && json.get("rsa").getAsBoolean() ? hex(locationShellKey) : null;
            status = json.get("status").getAsString();
        }

        /** Minutes left of the running cycle (0 when idle). */
        public int remainingMinutes() {
            long left = mCycleEnd - SystemClock.elapsedRealtime();
            return left <= 0 ? 0 : (int) Math.min(127, (left + 59999) / 60000);
        }

        @Override
        public void onNewGattConnection(final BluetoothGatt gatt) {
            final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            final BluetoothGattCallback app = shadowGatt.getGattCallback();
            final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(characteristic);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(characteristic);
            shadowGatt.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mBuffer.setLength(0);
                        mReaderRandom = null;
                        mSessionKey = null;
                    }
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    receive(shadowGatt.getLatestWrittenBytes(), g, app, c);
                    app.onCharacteristicWrite(g, c, status);
                }
            });
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    shadowGatt.notifyConnection(address);
                }
            });
        }

        private void receive(byte[] packet, final BluetoothGatt gatt, final BluetoothGattCallback app,
                             final BluetoothGattCharacteristic characteristic) {
            mBuffer.append(hexOf(packet));
            byte[] frame = hex(mBuffer.toString());
            if (frame.length < 3 || frame.length < ((frame[1] & 0xFF) << 8 | frame[2] & 0xFF) + 5) {
                return;
            }
            mBuffer.setLength(0);
            byte[] key = mSessionKey;
            if (key != null) {
                frame = crypt(frame, key, Cipher.DECRYPT_MODE);
            }
            String command = "??";
            byte[] reply = new byte[]{2};
            if (frame != null && frame.length >= 7 && frame[0] == 2 && frame[frame.length - 1] == 3
                    && frame[frame.length - 2] == lrc(frame)) {
                command = new String(frame, 3, 2, StandardCharsets.US_ASCII);
                reply = answer(command, Arrays.copyOfRange(frame, 5, frame.length - 2));
            }
            byte[] out = frame(join(command.getBytes(StandardCharsets.US_ASCII), reply));
            if (key != null) {
                out = crypt(out, key, Cipher.ENCRYPT_MODE);
            }
            Log.d(TAG, label + " " + command + " -> " + hexOf(out));
            for (int i = 0; i < out.length; i += PACKET_SIZE) {
                final byte[] chunk = Arrays.copyOfRange(out, i, Math.min(out.length, i + PACKET_SIZE));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shadowOf(gatt).isConnected()) {
                            characteristic.setValue(chunk);
                            app.onCharacteristicChanged(gatt, characteristic, chunk);
                        }
                    }
                });
            }
        }

        /** @return ERR ‖ fields of the reply to one command */
        private byte[] answer(String command, byte[] payload) {
            if (shellKey != null && mSessionKey == null && !"VI".equals(command) && !"CS".equals(command)
                    && !"AR".equals(command)) {
                return new byte[]{1};
            }
            boolean running = remainingMinutes() > 0;
            switch (command) {
                case "VI":
                    if (!Arrays.equals(payload, join((vendorId + "TTI").getBytes(StandardCharsets.US_ASCII),
                            new byte[]{(byte) 0x9D}))) {
                        return new byte[]{1};
                    }
                    int feature = (singleTopOff ? 0x01 : 0) | (shellKey != null ? 0x08 : 0);
                    return new byte[]{0, 1, 0, 0, (byte) machineType, 0, 0, 0, 0, (byte) feature};
                case "CS":
                    if (shellKey == null || !Arrays.equals(payload, shellKey)) {
                        return new byte[]{1};
                    }
                    mSessionKey = null;
                    mReaderRandom = new byte[16];
                    new SecureRandom().nextBytes(mReaderRandom);
                    return join(new byte[]{0}, shellKey, mReaderRandom);
                case "AR":
                    if (mReaderRandom == null || payload.length != 39
                            || !Arrays.equals(Arrays.copyOfRange(payload, 0, 16), mReaderRandom)) {
                        return new byte[]{1};
                    }
                    mSessionKey = aes(Arrays.copyOfRange(shellKey, 3, 19), Arrays.copyOfRange(payload, 16, 32));
                    return new byte[]{0};
                case "GP":
                    if (payload.length != 4) {
                        return new byte[]{2};
                    }
                    if ("6".equals(status)) {
                        return new byte[]{1};
                    }
                    if (cardSwipe) {
                        return new byte[]{0, (byte) 0xFF, (byte) 0xFF, 0x02, 0, 0, 0};
                    }
                    boolean canTopOff = topOffPrice > 0 && !singleTopOff;
                    if (running && machineType != 7 && !canTopOff) {
                        return new byte[]{6};
                    }
                    int vend = running && machineType != 7 ? topOffPrice : price;
                    byte[] gp = join(new byte[]{0}, price(vend),
                            new byte[]{(byte) (0x04 | (canTopOff ? 0x10 : 0) | (singleTopOff ? 0x40 : 0))},
                            price(topOffPrice), new byte[]{(byte) topOffMinutes});
                    return singleTopOff ? join(gp, price(topOffPrice), new byte[]{(byte) topOffMinutes, (byte) minutes}) : gp;
                case "SE":
                    return spend(payload, running);
                case "FC":
                    return new byte[]{(byte) (payload.length == 16 ? 0 : 2)};
                case "GV":
                    return join(new byte[]{0, 2, 2, (byte) roomId.length()}, roomId.getBytes(StandardCharsets.US_ASCII),
                            new byte[]{4, (byte) label.length()}, label.getBytes(StandardCharsets.US_ASCII));
                case "GI":
                    if (payload.length != 1 || payload[0] < 0 || payload[0] > 2) {
                        return new byte[]{2};
                    }
                    int value = payload[0] == 0 ? remainingMinutes()
                            : payload[0] == 1 ? (washer ? 1 : 0) : running ? 1 : Integer.parseInt(status);
                    return new byte[]{0, payload[0], (byte) value};
                case "CO":
                    if (payload.length != 17 || !Arrays.equals(checkValue(Arrays.copyOf(payload, 9)),
                            Arrays.copyOfRange(payload, 9, 17))) {
                        return new byte[]{2};
                    }
                    return join(new byte[]{0, 2, 1, 2}, ByteBuffer.allocate(2).putShort((short) mVends).array(),
                            new byte[]{2, 4}, ByteBuffer.allocate(4).putInt(mRevenue).array());
                default:
                    return new byte[]{1};
            }
        }

        /** SE: price(2) ‖ value token(16); pays the cycle or top-off and answers the new token list. */
        private byte[] spend(byte[] payload, boolean running) {
            if (payload.length != 18) {
                return new byte[]{2};
            }
            if ("6".equals(status) || cardSwipe) {
                return new byte[]{1};
            }
            int paid = (payload[0] & 0xFF) << 8 | payload[1] & 0xFF;
            byte[] token = Arrays.copyOfRange(payload, 2, 18);
            int balance = ByteBuffer.wrap(token, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            int expected;
            int add = -1;
            if (machineType == 7) {
                expected = price;
                if (paid > 0 && paid % price == 0 && paid / price <= 30) {
                    add = paid / price * minutes;
                }
            } else if (running) {
                if (topOffPrice == 0 || singleTopOff) {
                    return new byte[]{6};
                }
                expected = topOffPrice;
                if (paid == topOffPrice) {
                    add = topOffMinutes;
                }
            } else {
                expected = price;
                if (paid == price) {
                    add = minutes;
                } else if (singleTopOff && paid > price && (paid - price) % topOffPrice == 0) {
                    add = minutes + (paid - price) / topOffPrice * topOffMinutes;
                }
            }
            if (add < 0) {
                return join(new byte[]{3}, price(expected));
            }
            if (balance < paid) {
                return new byte[]{6};
            }
            mCycleEnd = Math.max(mCycleEnd, SystemClock.elapsedRealtime()) + add * 60000L;
            mVends++;
            mRevenue += paid;
            byte[] newToken = join(Arrays.copyOfRange(token, 0, 6),
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(balance - paid).array(),
                    serial.getBytes(StandardCharsets.US_ASCII));
            return join(new byte[]{0}, price(paid), new byte[]{1}, newToken);
        }

        private static byte[] price(int cents) {
            return new byte[]{(byte) (cents >> 8), (byte) cents};
        }
    }

    /** 02 ‖ LEN ‖ data ‖ LRC ‖ 03 */
    static byte[] frame(byte[] data) {
        byte[] frame = join(new byte[]{2, (byte) (data.length >> 8), (byte) data.length}, data, new byte[]{0, 3});
        frame[frame.length - 2] = lrc(frame);
        return frame;
    }

    /** XOR over LEN ‖ data */
    static byte lrc(byte[] frame) {
        byte lrc = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            lrc ^= frame[i];
        }
        return lrc;
    }

    /** The reader's session cipher: AES/CBC (zero IV) over the frame's data, framed again. */
    /** CO check value: 3DES of the first 8 bytes of SHA-1("CO" ‖ data), each XORed with A5. */
    static byte[] checkValue(byte[] data) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(join("CO".getBytes(StandardCharsets.US_ASCII), data));
            byte[] block = new byte[8];
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (digest[i] ^ 0xA5);
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sDesKey, "DESede"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] crypt(byte[] frame, byte[] key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return frame(cipher.doFinal(Arrays.copyOfRange(frame, 3, frame.length - 2)));
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] aes(byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] join(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] part : parts) {
            buffer.put(part);
        }
        return buffer.array();
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hexOf(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
