package com.evvolin.kiosoft2.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptTest {

    private static final String KEY = "0123456789ABCDEFFEDCBA987654321089ABCDEF01234567";

    @Test
    public void checkValueOfTheCoCommand() throws Exception {
        // 3DES-CBC (zero IV) over SHA-1("CO" + technician id + audit)[0..8] ^ 0xA5, first 8 bytes
        Encrypt encrypt = new Encrypt(KEY);
        byte[] checkValue = encrypt.encryptData(ByteUtils.joinByteArray("CO12345678".getBytes(), new byte[]{0}));
        assertEquals("0D98522A54A97A73", ByteUtils.byteArrayToHexString(checkValue));
        assertEquals("88C786CB9B158CA7", encrypt.decryptData());
    }

    @Test(expected = java.security.InvalidKeyException.class)
    public void aKeyThatIsNot24BytesOfHexIsRefused() throws Exception {
        new Encrypt("DES_KEY_PLACEHOLDER");
    }
}
