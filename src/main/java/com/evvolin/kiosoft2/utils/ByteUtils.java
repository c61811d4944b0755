package com.evvolin.kiosoft2.utils;

import com.evvolin.kiosoft2.refactor.bt.response.VIResponse;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ByteUtils {

    private ByteUtils() {
        throw new RuntimeException("You can not initialize me ~");
    }

    /**
     * LRC of a frame: XOR of LEN, CMD and the payload
     */
    public static byte calculateLrc(byte[] data) {
        byte lrc = 0;
        for (byte b : data) {
            lrc ^= b;
        }
        return lrc;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        return byteArrayToHexString(bytes, "%02X");
    }

    public static String byteArrayToHexString(byte[] bytes, String format) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format(format, b));
            }
        }
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * bytes [from, to), clamped to the array: out-of-range parts are left out
     */
    public static byte[] subByteArray(byte[] bytes, int from, int to) {
        if (bytes == null) {
            return new byte[0];
        }
        from = Math.max(0, from);
        to = Math.min(bytes.length, to);
        if (from >= to) {
            return new byte[0];
        }
        return Arrays.copyOfRange(bytes, from, to);
    }

    public static byte[] subByteArray(byte[] bytes, int from) {
        return subByteArray(bytes, from, bytes == null ? 0 : bytes.length);
    }

    /**
     * the byte at index, or 0 when out of range
     */
    public static byte subByteArrayForByte(byte[] bytes, int index) {
        if (bytes == null || index < 0 || index >= bytes.length) {
            return 0;
        }
        return bytes[index];
    }

    public static boolean isCommand(byte[] cmdCode, String cmd) {
        return cmdCode != null && Arrays.equals(cmdCode, cmd.getBytes());
    }

    public static byte[] joinByteArray(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            if (array != null) {
                out.write(array, 0, array.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * VI frame: Feature_1 bit0, the single top-off dialog
     */
    public static boolean getSupportNewTopOff(byte[] viFrame) {
        return new VIResponse(viFrame).isSupport_Hercules_ADC_top_off();
    }
}
