/*
 * Wraps DES and Triple-DES CBC ciphers in two styles. An instance built from a hex key holds a
 * DESede cipher, key and IV. Its encrypt methods keep their last ciphertext in the shared
 * encrypted field, which decryptData and toString read, so those two give results only after an
 * encrypt call. The static methods build a fresh cipher on each call and exchange Base64 text:
 * desEncrypt and desDecrypt use a caller key, while encode and decode use the class's fixed key
 * and IV.
 */
package com.evvolin.kiosoft2.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Encrypt {
    byte[] encrypted;
    SecretKey theKey;
    DESedeKeySpec eKey = null;
    IvParameterSpec ivKey = null;
    SecretKeyFactory keyFactory;
    Cipher cipher;
    private static final String secretKey = "";
    private static final String iv = "00000000";
    private static final String encoding = "utf-8";

    /**
     * Leaves cipher, key and IV null; the instance methods need the fields that only the String
     * constructor sets.
     */
    public Encrypt() {

    }

    public Encrypt(String secretkey) throws Exception {
        // The hex key must decode to at least 24 bytes, that is 48 hex digits, or DESedeKeySpec
        // throws InvalidKeyException; bytes past the 24th are ignored.
        byte[] eKeySpec = ByteUtils.hexStringToByteArray(secretkey);

        eKey = new DESedeKeySpec(eKeySpec);
        // The IV is 8 bytes because CBC needs one block of 8 bytes; the array keeps Java's default
        // element values.
        byte[] temp = new byte[8];
        ivKey = new IvParameterSpec(temp);

        keyFactory = SecretKeyFactory.getInstance("DESede");
        theKey = keyFactory.generateSecret(eKey);
        cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    }

    public byte[] encryptData(String s) throws Exception {
        byte[] baseData;
        byte[] encryptData = new byte[8];

        baseData = s.getBytes();

        cipher.init(Cipher.ENCRYPT_MODE, theKey, ivKey);
        // The cipher sees only the 8-byte block from encryptBaseData, and PKCS5 padding adds a
        // full extra block, so encrypted holds 16 bytes; the copy below keeps the first 8.
        encrypted = cipher.doFinal(encryptBaseData(baseData));

        System.arraycopy(encrypted, 0, encryptData, 0, encryptData.length);

        return encryptData;
    }

    public byte[] encryptData(byte[] data) throws Exception {
        byte[] encryptData = new byte[8];

        cipher.init(Cipher.ENCRYPT_MODE, theKey, ivKey);
        encrypted = cipher.doFinal(encryptBaseData(data));

        System.arraycopy(encrypted, 0, encryptData, 0, encryptData.length);

        return encryptData;
    }

    /**
     * Encrypts the bytes as given, so PKCS5 padding rounds the length up to the next multiple of
     * 8, e.g. 5 bytes become 8 and 8 become 16.
     */
    public byte[] encryptNormalData(byte[] data) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, theKey, ivKey);
        encrypted = cipher.doFinal(data);

        return encrypted;
    }

    /**
     * Takes the 20-byte SHA-1 digest and XORs only its first 8 bytes with 0xa5, returning those 8;
     * the other 12 digest bytes are dropped.
     */
    public byte[] encryptBaseData(byte[] d) throws Exception {
        byte[] baseData = new byte[8];

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.reset();
        sha1.update(d);
        byte[] baseTemp = sha1.digest();

        for (int i = 0; i < baseData.length; i++)
        {
            baseTemp[i] ^= 0xa5;
            baseData[i] = baseTemp[i];
        }
        return baseData;
    }

    /**
     * After encryptData, this gives back the 8 digest-derived bytes as 16 hex digits; with no
     * earlier encrypt call, or on any failure, it returns null.
     */
    public String decryptData() {
        if (encrypted != null)
        {
            try
            {
                cipher.init(Cipher.DECRYPT_MODE, theKey, ivKey);
                return ByteUtils.byteArrayToHexString(cipher.doFinal(encrypted));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Returns null for null input or when decryption fails, for example on a length not a multiple
     * of 8 or on bad padding.
     */
    public String decryptNormalData(byte[] data) {

        if (data != null)
        {
            try
            {
                cipher.init(Cipher.DECRYPT_MODE, theKey, ivKey);
                return ByteUtils.byteArrayToHexString(cipher.doFinal(data));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            return null;
        }
    }
    /**
     * Shows the last ciphertext in hex, or the literal NULL before any encrypt call.
     */
    public String toString() {
        if (encrypted != null)
            return ByteUtils.byteArrayToHexString(encrypted);
        else
            return "NULL";
    }


    /*
    DES加密
     */
    public static String desEncrypt(String text, String key) throws Exception {
        Cipher espTypeCipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
        // DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
        // if there are fewer.
        DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory dec = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = dec.generateSecret(dks);
        // The class name is needed because the local iv is already in scope inside its own
        // initializer and would hide the field.
        IvParameterSpec iv = new IvParameterSpec(Encrypt.iv.getBytes());
        espTypeCipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        byte[] Bytes = espTypeCipher.doFinal(text.getBytes());

        // Base64.DEFAULT ends the text with a line break, which trim removes; line breaks inside
        // long outputs stay.
        return new String(Base64.encode(Bytes, Base64.DEFAULT)).trim();
    }
    /*
    DES解密
     */
    public static String desDecrypt(String data, String key) throws Exception {

        byte[] bArray = Base64.decode(data.getBytes(), Base64.DEFAULT);

        Cipher sessionEncrypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory dec = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = dec.generateSecret(dks);
        IvParameterSpec iv = new IvParameterSpec(Encrypt.iv.getBytes());
        sessionEncrypt.init(Cipher.DECRYPT_MODE, secretKey, iv);
        byte[] Bytes = sessionEncrypt.doFinal(bArray);
        return new String(Bytes);

    }

    /*
    3DES加密
    */
    public static String encode(String data) throws Exception {
        // Here secretKey still means the static field, because the local of that name is declared
        // two lines later.
        DESedeKeySpec dks = new DESedeKeySpec(secretKey.getBytes());
        SecretKeyFactory dec = SecretKeyFactory.getInstance("desede");
        SecretKey secretKey = dec.generateSecret(dks);
        IvParameterSpec iv = new IvParameterSpec(Encrypt.iv.getBytes());
        Cipher espTypeCipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
        espTypeCipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

        byte[] bytes = espTypeCipher.doFinal(data.getBytes(encoding));
        // Unlike desEncrypt, this does not trim, so the result keeps the trailing line break from
        // Base64.DEFAULT.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /*
    3DES解密
     */
    public static String decode(String data) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(secretKey.getBytes());
        SecretKeyFactory dec = SecretKeyFactory.getInstance("desede");
        SecretKey secretKey = dec.generateSecret(dks);
        IvParameterSpec iv = new IvParameterSpec(Encrypt.iv.getBytes());
        Cipher sessionEncrypt = Cipher.getInstance("desede/CBC/PKCS7Padding");
        sessionEncrypt.init(Cipher.DECRYPT_MODE, secretKey, iv);
        byte[] bArray = Base64.decode(data, Base64.DEFAULT);
        byte[] bytes = sessionEncrypt.doFinal(bArray);
        // Decodes as UTF-8 to mirror the UTF-8 bytes that encode encrypts.
        return new String(bytes, encoding);
    }
}
