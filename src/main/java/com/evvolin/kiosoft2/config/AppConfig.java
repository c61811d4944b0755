/*
 * Holds app-wide mutable state as public static fields that any code can read or overwrite: user
 * identity and balances, location, feature switches, device details and service settings. Most
 * values are strings, and the switches hold "0" or "1" as text rather than booleans. There is no
 * locking or persistence, so the values last only while the class stays loaded and start again
 * from these initializers in a new process.
 */
package com.evvolin.kiosoft2.config;

public class AppConfig {
    public static String USER_NAME = "";
    public static String USER_EMAIL = "";
    public static String USER_TOKEN = "";
    public static String USER_LEVEL = "";
    public static String USER_ID = "";
    public static String USER_PHONE = "";
    public static String REFERRING = "";
    public static String REFERRED = "";
    public static String AMOUNT_REFERRED = "";
    public static String SRC = "";
    public static String ZIPCODE = "";
    public static String ACNT_BALANCE = "";
    public static String BONUS_BALANCE = "";
    public static String CREDIT_BALANCE = "";
    public static String ACNT_NO = "";
    public static String CARD_NO = "";
    public static String CARD_BALANCE = "";
    /**
     * This value and the ability, refill, refund and privacy switches below are compared as text.
     * A check must use equals on "0" or "1", not a boolean test.
     */
    public static String IS_GET_BONUS = "0";
    /**
     * Defaults to the text "empty" rather than a blank string, so a blank check does not detect
     * its unset state.
     */
    public static String NO_ROOMS = "empty";
    public static String LOCATION_ID= "";
    public static String LOCATION_NAME = "";
    public static String LOCATION_CODE = "";
    public static String SMS_Ability = "0";
    public static String REFERRAL_Ability = "0";
    public static String FACEBOOK_ABILITY = "0";
    public static String GOOGLE_ABILITY = "0";
    public static String BONUS_Ability = "0";
    public static String AUTO_REFILL="1";
    public static String HIDE_REFUND = "1";
    public static String SHOW_PRIVACY = "1";

    public static String SITE_CODE = "";
    public static String MACHINE_METHOD = "";
    /**
     * The only boolean switch in this class, unlike the text flags above.
     */
    public static boolean NEED_SHOW_DIALOG_WHEN_CLICK_REMIND = false;
    public static String OFFLINE = "1";
    public static String WASHBOARD_URL= "";
    public static String WASHBOARD_KEY= "";


    /**
     * These two fields have no initializer, so they stay null until assigned. Callers comparing
     * them must handle null, unlike the blank-initialized strings.
     */
    public static String CURRENT_LANGUAGE;
    public static String APP_SETTING_LANGUAGE;


    /**
     * Without an initializer this counter starts at 0, the same as the explicitly set counter
     * below it.
     */
    public static int START_SUCC_TIMES;
    public static int START_SUCC_TIMES_NORMAL=0;




    public static String DEVICE_TYPE = "";
    public static String DEVICE_UUID = "";
    public static String MOBIL_CAPABILITY = "";
    public static String VENDOR_ID = "";
    public static String SHELL_KEY = "";
    public static String NEW_MESSAGE_UPDATE_DATE = "";
    public static String VALUE_URL = "";
    public static String VALUE_TOKEN = "";
    public static String TOKEN_LIST = "";
    public static String BT_CAPABILITY = "";
    public static String PWD = "";
    public static String SERVICE_ONLY = "";
    public static String API_STATUS = "";
    public static String THIRD_BOARD = "0";
    public static String LAUNDRY_PORTAL_VERSION = "";
}
