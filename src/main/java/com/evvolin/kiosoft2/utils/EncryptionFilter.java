package com.evvolin.kiosoft2.utils;

import android.util.Log;

import com.evvolin.kiosoft2.refactor.bt.response.VIResponse;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 蓝牙数据加密过滤器
 * CS 指令拿到读卡器的 shell key，AR 指令交换随机数后得到本次会话的密钥：
 * 会话密钥 = AES(shell key 的后16个字节, App 随机数)。
 * 加密打开后，每一帧的 Data(CMD+内容) 用会话密钥 AES/CBC 加密，再重新组帧；未打开时原样通过。
 */
public class EncryptionFilter {

    private static final String TAG = "EncryptionFilter";
    private static final byte[] IV = new byte[16];

    private static EncryptionFilter mInstance;

    private SecretKeySpec mShellKey;
    private SecretKeySpec mSessionKey;
    private boolean mRSAEncryptAbility = false;

    private EncryptionFilter() {
    }

    public static synchronized EncryptionFilter get() {
        if (mInstance == null) {
            mInstance = new EncryptionFilter();
        }
        return mInstance;
    }

    /**
     * VI 回复中 Feature_1 的 bit3
     */
    public boolean isSupportRSA(byte[] viFrame) {
        return new VIResponse(viFrame).isSupport_RSA_Encryption();
    }

    /**
     * @param customizedPart shell key 去掉前3个字节后的16进制字符串(16个字节)
     */
    public boolean initShellKeyEncrypt(String customizedPart) {
        byte[] key = ByteUtils.hexStringToByteArray(customizedPart);
        mSessionKey = null;
        if (key == null || key.length != 16) {
            mShellKey = null;
            return false;
        }
        mShellKey = new SecretKeySpec(key, "AES");
        return true;
    }

    public String getRandom(int length) {
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return ByteUtils.byteArrayToHexString(random);
    }

    /**
     * @param randomNum App 生成的随机数(16个字节的16进制字符串)
     */
    public boolean initRandomNumEncrypt(String randomNum) {
        byte[] random = ByteUtils.hexStringToByteArray(randomNum);
        if (mShellKey == null || random == null || random.length != 16) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mShellKey);
            mSessionKey = new SecretKeySpec(cipher.doFinal(random), "AES");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "initRandomNumEncrypt: " + e.getMessage());
            return false;
        }
    }

    public void setRSAEncryptAbility(boolean ability) {
        mRSAEncryptAbility = ability;
    }

    public boolean isRSAEncryptAbility() {
        return mRSAEncryptAbility;
    }

    public byte[] encrypt(byte[] frame) {
        return filter(frame, Cipher.ENCRYPT_MODE);
    }

    public byte[] decrypt(byte[] frame) {
        return filter(frame, Cipher.DECRYPT_MODE);
    }

    private byte[] filter(byte[] frame, int mode) {
        if (!mRSAEncryptAbility || mSessionKey == null || frame == null || frame.length < 5) {
            return frame;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, mSessionKey, new IvParameterSpec(IV));
            return Utils.packetFormatter(cipher.doFinal(ByteUtils.subByteArray(frame, 3, frame.length - 2)));
        } catch (Exception e) {
            Log.e(TAG, "filter: " + e.getMessage());
            return frame;
        }
    }
}
