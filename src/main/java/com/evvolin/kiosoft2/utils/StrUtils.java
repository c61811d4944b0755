package com.evvolin.kiosoft2.utils;

public class StrUtils {

    private StrUtils() {
        throw new RuntimeException("You can not initialize me ~");
    }

    /**
     * a Philippine mobile number as its 10 national digits: drops the "63" country code or the trunk "0"
     */
    public static String getPhoneNumPH(String phone) {
        if (phone.length() == 12 && phone.startsWith("63")) {
            return phone.substring(2);
        }
        if (phone.length() == 11 && phone.startsWith("0")) {
            return phone.substring(1);
        }
        return phone;
    }
}
