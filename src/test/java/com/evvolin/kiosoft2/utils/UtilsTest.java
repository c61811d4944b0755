package com.evvolin.kiosoft2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolin.kiosoft2.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void moneyIsShownFromCents() {
        AppConfig.CURRENT_LANGUAGE = "en";
        assertEquals("$12.34", Utils.toCurrency("1234"));
        assertEquals("$2.50", Utils.formatMoney("250"));
        assertEquals("$-.--", Utils.formatMoney(""));
        AppConfig.CURRENT_LANGUAGE = "fr";
        assertEquals("0.05$", Utils.toCurrency("5"));
    }

    @Test
    public void balanceAndPriceAreReadFromTokensAndReplies() {
        // value token: balance in cents in bytes 6..9, little-endian
        byte[] token = ByteUtils.hexStringToByteArray("000102030405" + "39300000" + "AABB");
        assertEquals("12345", Utils.getBalanceFromValue(token, false));
        assertEquals("$123.45", Utils.getBalanceFromValue(token, true));
        // GP reply: vend price big-endian in bytes 6..7
        assertEquals("425", Utils.getPriceFromValue(ByteUtils.hexStringToByteArray("02000747500001A9")));
        assertTrue(Utils.enoughBalance("12345", "425"));
        assertFalse(Utils.enoughBalance("424", 425));
        assertFalse(Utils.enoughBalance(null, "1"));
        // SE reply: ERR, price, then the token list (count, tokens) before LRC and ETX
        byte[] se = Utils.packetFormatter(ByteUtils.hexStringToByteArray("00012C01" + "00010203040539300000"), "SE");
        assertEquals("00010203040539300000", Utils.getMyTFromTs(Utils.packVerify(se)));
    }

    @Test
    public void packetFormatterFramesWithLrc() {
        byte[] payload = {0x01, (byte) 0xF4, 0x7E};
        byte[] frame = Utils.packetFormatter(payload, "SE");
        byte lrc = (byte) (0x00 ^ 0x05 ^ 'S' ^ 'E' ^ 0x01 ^ 0xF4 ^ 0x7E);
        assertArrayEquals(new byte[]{2, 0, 5, 'S', 'E', 0x01, (byte) 0xF4, 0x7E, lrc, 3}, frame);
        assertArrayEquals(frame, Utils.packetFormatter(new byte[]{'S', 'E', 0x01, (byte) 0xF4, 0x7E}));
        assertArrayEquals(new byte[]{2, 0, 2, 'V', 'I', 2 ^ 'V' ^ 'I', 3}, Utils.packetFormatter(null, "VI"));
    }

    @Test
    public void divideBytesCutsFramesIntoPackets() {
        byte[] frame = new byte[40];
        frame[39] = 3;
        byte[][] packets = Utils.divideBytes(frame, 20);
        assertEquals(2, packets.length);
        assertEquals(20, packets[1].length);
        assertEquals(3, packets[1][19]);
        assertEquals(7, Utils.divideBytes(new byte[27], 20)[1].length);
    }
}
