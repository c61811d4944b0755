/*
 * Keeps the app's settings in two places: static fields on AppConfig and a SharedPreferences
 * store. Each save method sets the AppConfig field first, then writes it under a fixed key.
 * initData copies the stored values back into AppConfig, with a default for each missing key.
 * initConfigManager must run before any call that reads or writes vPref, which is every method
 * except the cycle-status pair; those two use the default MMKV instance. Some keys end with the
 * current AppConfig.USER_ID, so their values are kept separately for each user.
 */
package com.evvolin.kiosoft2.config;

import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * description:Attaching config information to ConfigManager
 */

public class ConfigManager {

    /**
     * Store shared by every SharedPreferences read and write in this class. It stays null until
     * initConfigManager runs, and only getUpdateTime checks for null before using it.
     */
    private static SharedPreferences vPref;

    /**
     * Must be called once at start-up, before initData or any save or get call.
     */
    public static void initConfigManager(SharedPreferences pref) {
        vPref = pref;
    }

    /**
     * Writes through to both AppConfig and storage, so readers of AppConfig.SRC see the new value
     * without a reload.
     */
    public static void saveSrc(String src) {
        AppConfig.SRC = src;
        Utils.addDataToSharedPref(vPref, "src", AppConfig.SRC);

    }

    /**
     * Clears the in-memory value to "", which matches initData's default for a missing "src" key.
     * A later reload therefore gives the same result.
     */
    public static void removeSrc() {
        AppConfig.SRC = "";
        Utils.removeDataFromSharedPref(vPref, "src");
    }


    public static void saveVendorId(String vendorId) {
        AppConfig.VENDOR_ID = vendorId;
        Utils.addDataToSharedPref(vPref, "vendor_id", AppConfig.VENDOR_ID);

    }

    public static void saveNoRooms(String noRooms) {
        AppConfig.NO_ROOMS = noRooms;
        Utils.addDataToSharedPref(vPref, "no_rooms", AppConfig.NO_ROOMS);

    }


    public static void saveUuid(String uuid) {
        AppConfig.DEVICE_UUID = uuid;
        Utils.addDataToSharedPref(vPref, "device_uuid", AppConfig.DEVICE_UUID);
    }

    /**
     * Takes no arguments and writes whatever AppConfig holds now, so the caller must set
     * WASHBOARD_URL, WASHBOARD_KEY and VALUE_URL first.
     */
    public static void saveWashboardConfig() {
        Utils.addDataToSharedPref(vPref, "washboard_url", AppConfig.WASHBOARD_URL);
        Utils.addDataToSharedPref(vPref, "washboard_key", AppConfig.WASHBOARD_KEY);
        Utils.addDataToSharedPref(vPref, "value_url", AppConfig.VALUE_URL);
    }

    public static void saveValueToken(String token) {
        AppConfig.VALUE_TOKEN = token;
        Utils.addDataToSharedPref(vPref, "value_token", AppConfig.VALUE_TOKEN);
    }

    public static void saveTokenList(String tokenList) {
        AppConfig.TOKEN_LIST = tokenList;
        Utils.addDataToSharedPref(vPref, "token_list", AppConfig.TOKEN_LIST);
    }

    public static void saveCreditBalance(String creditBalance) {
        AppConfig.CREDIT_BALANCE = creditBalance;
        Utils.addDataToSharedPref(vPref, "credit_balance", AppConfig.CREDIT_BALANCE);
    }

    public static void saveBonusBalance(String bonusBalance) {
        AppConfig.BONUS_BALANCE = bonusBalance;
        Utils.addDataToSharedPref(vPref, "bonus_balance", AppConfig.BONUS_BALANCE);
    }

    /**
     * Balance and number are stored as a pair. saveUserInfo also writes the same "card_balance"
     * and "card_no" keys from AppConfig.
     */
    public static void saveCardInfo(String balance, String no) {
        AppConfig.CARD_BALANCE = balance;
        AppConfig.CARD_NO = no;
        Utils.addDataToSharedPref(vPref, "card_balance", AppConfig.CARD_BALANCE);
        Utils.addDataToSharedPref(vPref, "card_no", AppConfig.CARD_NO);

    }


    public static void saveReferred(String referred, String accountReferred) {

        AppConfig.REFERRED = referred;
        AppConfig.AMOUNT_REFERRED = accountReferred;

        Utils.addDataToSharedPref(vPref, "referred", AppConfig.REFERRED);
        Utils.addDataToSharedPref(vPref, "account_referred", AppConfig.AMOUNT_REFERRED);

    }

    public static void saveIsGetBonus(String status) {

        AppConfig.IS_GET_BONUS = status;
        // The key is upper-case, unlike most keys here. initData and removeUserInfo use the same
        // spelling, and keys must match exactly to be read back.
        Utils.addDataToSharedPref(vPref, "IS_GET_BONUS", AppConfig.IS_GET_BONUS);

    }

    public static void saveUserLevel(String userLevel) {
        AppConfig.USER_LEVEL = userLevel;
        Utils.addDataToSharedPref(vPref, "user_level", AppConfig.USER_LEVEL);
    }

    public static void saveAcntBalance(String acntBalance) {
        AppConfig.ACNT_BALANCE = acntBalance;
        Utils.addDataToSharedPref(vPref, "acnt_balance", AppConfig.ACNT_BALANCE);
    }

    /**
     * Saves the whole logged-in user from the current AppConfig fields, so all of them must be
     * filled before the call. credit_balance, bonus_balance and user_level are not written here;
     * they have their own save methods.
     */
    public static void saveUserInfo() {
        Utils.addDataToSharedPref(vPref, "user_name", AppConfig.USER_NAME);
        Utils.addDataToSharedPref(vPref, "pwd", AppConfig.PWD);
        Utils.addDataToSharedPref(vPref, "user_id", AppConfig.USER_ID);
        Utils.addDataToSharedPref(vPref, "acnt_no", AppConfig.ACNT_NO);
        Utils.addDataToSharedPref(vPref, "acnt_balance", AppConfig.ACNT_BALANCE);
        Utils.addDataToSharedPref(vPref, "user_token", AppConfig.USER_TOKEN);
        Utils.addDataToSharedPref(vPref, "card_no", AppConfig.CARD_NO);
        Utils.addDataToSharedPref(vPref, "card_balance", AppConfig.CARD_BALANCE);

        Utils.addDataToSharedPref(vPref, "referring", AppConfig.REFERRING);
        Utils.addDataToSharedPref(vPref, "IS_GET_BONUS", AppConfig.IS_GET_BONUS);
        Utils.addDataToSharedPref(vPref, "referred", AppConfig.REFERRED);
        Utils.addDataToSharedPref(vPref, "account_referred", AppConfig.AMOUNT_REFERRED);

        Utils.addDataToSharedPref(vPref, "user_phone", AppConfig.USER_PHONE);

        Utils.addDataToSharedPref(vPref, "auto_refill", AppConfig.AUTO_REFILL);
        Utils.addDataToSharedPref(vPref, "third_board", AppConfig.THIRD_BOARD);
    }

    /**
     * Stored only in preferences, with no AppConfig mirror, so getMyRequestService is the only way
     * to read it back.
     */
    public static void saveMyRequestService(String status) {
        Utils.addDataToSharedPref(vPref, "my_service_request", status);
    }

    public static String getMyRequestService() {
        return vPref.getString("my_service_request", "");
    }

    /**
     * The key ends with the user id. For example, USER_ID "42" gives "start_succ_times-42". Once
     * removeUserInfo has set USER_ID to "", the key becomes "start_succ_times-".
     */
    public static void saveSuccTimes(int times) {

        AppConfig.START_SUCC_TIMES = times;
        Utils.addDataToSharedPref(vPref,"start_succ_times-" + AppConfig.USER_ID,AppConfig.START_SUCC_TIMES);

    }
    /**
     * Reloads from storage on every call and refreshes AppConfig. It returns 0 when the current
     * user has no stored count. initData does not load this value, because its key depends on
     * USER_ID.
     */
    public static int getSuccTimes() {
        AppConfig.START_SUCC_TIMES = vPref.getInt("start_succ_times-" + AppConfig.USER_ID, 0);
        return AppConfig.START_SUCC_TIMES;
    }

    /**
     * Same per-user pattern as saveSuccTimes, with its own key prefix, so the two counts never
     * overwrite each other.
     */
    public static void saveSuccTimes4Normal(int times) {

        AppConfig.START_SUCC_TIMES_NORMAL = times;
        Utils.addDataToSharedPref(vPref,"start_succ_times_normal-"+AppConfig.USER_ID,AppConfig.START_SUCC_TIMES_NORMAL);

    }

    public static int getSuccTimes4Normal() {

        AppConfig.START_SUCC_TIMES_NORMAL = vPref.getInt("start_succ_times_normal-"+AppConfig.USER_ID, 0);
        return  AppConfig.START_SUCC_TIMES_NORMAL;
    }

    /**
     * Reads storage rather than AppConfig.USER_LEVEL, so it returns "" after removeUserInfo even
     * if something has set the field again since.
     */
    public static String getUserLevel() {
        return vPref.getString("user_level", "");

    }

    /**
     * The date is keyed per user, so each account that has logged in on the device keeps its own
     * last message update date.
     */
    public static void saveUpdateDate(String date) {
        AppConfig.NEW_MESSAGE_UPDATE_DATE = date;

        Utils.addDataToSharedPref(vPref, "message_update_date-" + AppConfig.USER_ID, AppConfig.NEW_MESSAGE_UPDATE_DATE);
    }

    public static void saveThirdBoard(String third_board) {
        AppConfig.THIRD_BOARD = third_board;
        Utils.addDataToSharedPref(vPref, "third_board", AppConfig.THIRD_BOARD);
    }

    /**
     * Returns "" when nothing is stored, while initData and removeUserInfo treat a missing value
     * as "0".
     */
    public static String getThirdBoard() {
        return vPref.getString("third_board", "");
    }

    /**
     * Has the only null check on vPref. Without a store it returns whatever AppConfig already
     * holds. With a store, a missing key gives "-1".
     */
    public static String getUpdateTime() {
        if (vPref != null) {
            AppConfig.NEW_MESSAGE_UPDATE_DATE = vPref.getString("message_update_date-" + AppConfig.USER_ID, "-1");
        }
        return AppConfig.NEW_MESSAGE_UPDATE_DATE;
    }

    public static void saveCurrentVersion(String version) {
        Utils.addDataToSharedPref(vPref, "currentVersion", version);
    }

    public static String getCurrentVersion() {
        // The default "0" stands for no version saved yet.
        return vPref.getString("currentVersion", "0");
    }

    /**
     * Stored per user like the success counts; getNeedShowDialog returns false for a user with no
     * stored flag.
     */
    public static void saveNeedShowDialog(boolean isShow) {
        AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND = isShow;
        Utils.addDataToSharedPref(vPref, "need_show_dialog-" + AppConfig.USER_ID, AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND);
    }

    public static boolean getNeedShowDialog() {
        AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND = vPref.getBoolean("need_show_dialog-" + AppConfig.USER_ID, false);
        return AppConfig.NEED_SHOW_DIALOG_WHEN_CLICK_REMIND;
    }

    public static void saveIsNewApi(String status) {
        AppConfig.API_STATUS = status;
        Utils.addDataToSharedPref(vPref, "api_status", AppConfig.API_STATUS);
    }

    /**
     * Kept in the default MMKV instance instead of vPref, so it works without initConfigManager
     * and removeUserInfo does not clear it.
     */
    public static void saveCycleStatus(String status) {
        MMKV.defaultMMKV().encode("cycleStatus", status);
    }


    public static String getCycleStatus() {
        return MMKV.defaultMMKV().decodeString("cycleStatus");
    }


    /**
     * The whole list is stored as one object under "roomList", and each call replaces the previous
     * list.
     */
    public static void saveRoomList(List<LocationResponse.Room> roomList) {
        Utils.saveObjectToSharedPref(vPref, "roomList", roomList);
    }

    /**
     * Any exception inside the try is logged and turned into a null result. Callers must therefore
     * handle null as well as whatever Utils returns for a missing key.
     */
    public static List<LocationResponse.Room> getRoomList() {
        Object object = Utils.getObjectFromSharedPref(vPref, "roomList");
        try {
            return (List<LocationResponse.Room>) object;
        } catch (Exception e) {
            Log.i("robin", "getRoomList: catch" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * haveLC is unboxed, so passing null throws NullPointerException before anything is written.
     */
    public static void saveIfHaveLC(Boolean haveLC) {
        Utils.addDataToSharedPref(vPref, "ifhavelc", haveLC.booleanValue());
    }

    public static Boolean getIfHaveLC() {
        return vPref.getBoolean("ifhavelc", false);

    }

    /**
     * Logs the user out by clearing the in-memory fields and then the stored keys. user_name and
     * third_board are cleared only when the stored third_board is not "0"; a missing key counts as
     * "0". For example, a stored "1" clears both, while a stored "0" keeps the user name. Keys
     * ending with the user id stay in storage.
     */
    public static void removeUserInfo() {

        if (!vPref.getString("third_board", "0").equals("0")) {
            AppConfig.USER_NAME = "";
            AppConfig.THIRD_BOARD = "0";
            Utils.removeDataFromSharedPref(vPref, "third_board");
            Utils.removeDataFromSharedPref(vPref, "user_name");
        }

        AppConfig.PWD = "";
        AppConfig.USER_ID = "";
        AppConfig.USER_LEVEL = "";
        AppConfig.ACNT_NO = "";
        AppConfig.ACNT_BALANCE = "";
        AppConfig.CREDIT_BALANCE = "";
        AppConfig.BONUS_BALANCE = "";
        AppConfig.USER_TOKEN = "";
        AppConfig.CARD_NO = "";
        AppConfig.CARD_BALANCE = "";

        AppConfig.IS_GET_BONUS = "";
        AppConfig.REFERRING = "";
        AppConfig.REFERRED = "";
        AppConfig.AMOUNT_REFERRED = "";

        AppConfig.USER_PHONE = "";

        // Also drops the value token, although saveUserInfo does not store it.
        AppConfig.VALUE_TOKEN = "";


        Utils.removeDataFromSharedPref(vPref, "pwd");
        Utils.removeDataFromSharedPref(vPref, "user_id");
        Utils.removeDataFromSharedPref(vPref, "acnt_no");
        Utils.removeDataFromSharedPref(vPref, "acnt_balance");
        Utils.removeDataFromSharedPref(vPref, "credit_balance");
        Utils.removeDataFromSharedPref(vPref, "bonus_balance");
        Utils.removeDataFromSharedPref(vPref, "user_token");
        Utils.removeDataFromSharedPref(vPref, "card_no");
        Utils.removeDataFromSharedPref(vPref, "card_balance");
        Utils.removeDataFromSharedPref(vPref, "value_token");

        Utils.removeDataFromSharedPref(vPref, "referring");
        Utils.removeDataFromSharedPref(vPref, "IS_GET_BONUS");
        Utils.removeDataFromSharedPref(vPref, "referred");
        Utils.removeDataFromSharedPref(vPref, "account_referred");

        Utils.removeDataFromSharedPref(vPref, "user_phone");
        Utils.removeDataFromSharedPref(vPref, "user_level");
        // Runs last, so the token list is cleared in memory and in storage together with the user
        // data.
        removeTokenList();

    }

    public static void removeTokenList() {
        AppConfig.TOKEN_LIST = "";
        Utils.removeDataFromSharedPref(vPref, "token_list");
    }


    /**
     * Writes every location field from AppConfig as it is now, so the location must already be in
     * AppConfig. Each key here must match the one initData reads, including "REFERAL_Ability".
     */
    public static void saveLocationInfo() {
        Utils.addDataToSharedPref(vPref, "location_name", AppConfig.LOCATION_NAME);
        Utils.addDataToSharedPref(vPref, "site_code", AppConfig.SITE_CODE);
        Utils.addDataToSharedPref(vPref, "device_type", AppConfig.DEVICE_TYPE);
        Utils.addDataToSharedPref(vPref, "zipcode", AppConfig.ZIPCODE);
        Utils.addDataToSharedPref(vPref, "location_code", AppConfig.LOCATION_CODE);
        Utils.addDataToSharedPref(vPref, "bt_capability", AppConfig.BT_CAPABILITY);
        Utils.addDataToSharedPref(vPref, "mobil_capability", AppConfig.MOBIL_CAPABILITY);
        Utils.addDataToSharedPref(vPref, "machine_method", AppConfig.MACHINE_METHOD);
        Utils.addDataToSharedPref(vPref, "SMS_Ability", AppConfig.SMS_Ability);
        Utils.addDataToSharedPref(vPref, "BONUS_Ability", AppConfig.BONUS_Ability);
        Utils.addDataToSharedPref(vPref, "REFERAL_Ability", AppConfig.REFERRAL_Ability);
        Utils.addDataToSharedPref(vPref, "offline", AppConfig.OFFLINE);
        Utils.addDataToSharedPref(vPref, "LAUNDRY_PORTAL_VERSION", AppConfig.LAUNDRY_PORTAL_VERSION);
        Utils.addDataToSharedPref(vPref, "LOCATION_ID", AppConfig.LOCATION_ID);
        Utils.addDataToSharedPref(vPref, "GOOGLE_ABILITY", AppConfig.GOOGLE_ABILITY);
        Utils.addDataToSharedPref(vPref, "FACEBOOK_ABILITY", AppConfig.FACEBOOK_ABILITY);
        Utils.addDataToSharedPref(vPref, "HIDE_REFUND", AppConfig.HIDE_REFUND);
        Utils.addDataToSharedPref(vPref, "SERVICE_ONLY", AppConfig.SERVICE_ONLY);

    }


    public static void savePrivacy(String status) {
        AppConfig.SHOW_PRIVACY = status;
        Utils.addDataToSharedPref(vPref, "show_privacy", AppConfig.SHOW_PRIVACY);
    }


    /**
     * Same recovery as getRoomList: any exception gives null.
     */
    public static List<String> getPrivacyList() {

        Object object = Utils.getObjectFromSharedPref(vPref, "privacylist");
        try {
            return (List<String>) object;
        } catch (Exception e) {
            Log.i("----", "savePrivacy" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends one id to the stored list and writes the whole list back. It starts from an empty
     * ArrayList when nothing is stored. Duplicates are not filtered, so saving "7" twice stores
     * ["7", "7"].
     */
    public static void savePrivacyList(String ids) {
        List<String> list = new ArrayList<>();
        if (getPrivacyList() != null) {
            list = getPrivacyList();
        }
        Object object = Utils.getObjectFromSharedPref(vPref, "privacylist");
        list.add(ids);
        Utils.saveObjectToSharedPref(vPref, "privacylist", list);

    }

    /**
     * The preferred language from the settings. saveCurrentLanguage keeps the language in use
     * under a separate key.
     */
    public static void saveLanguage(String language) {
        AppConfig.APP_SETTING_LANGUAGE = language;
        Utils.addDataToSharedPref(vPref, "settings_language" ,AppConfig.APP_SETTING_LANGUAGE);
    }

    public static void saveCurrentLanguage(String language) {
        AppConfig.CURRENT_LANGUAGE = language;
        Utils.addDataToSharedPref(vPref, "settings_current_language", AppConfig.CURRENT_LANGUAGE);
    }

    /**
     * Loads every stored value into AppConfig and must run after initConfigManager. Each missing
     * key gets its own default. Most defaults are "", but flags use "0" or "1" and rooms use
     * "empty". Per-user values such as the success counts and the update date are loaded later by
     * their getters, once USER_ID is known.
     */
    public static void initData() {

        AppConfig.SRC = vPref.getString("src", "");

        AppConfig.VENDOR_ID = vPref.getString("vendor_id", "");
        AppConfig.DEVICE_UUID = vPref.getString("device_uuid", "");
        AppConfig.WASHBOARD_URL = vPref.getString("washboard_url", "");
        AppConfig.WASHBOARD_KEY = vPref.getString("washboard_key", "");
        AppConfig.VALUE_URL = vPref.getString("value_url", "");

        AppConfig.USER_NAME = vPref.getString("user_name", "");
        AppConfig.PWD = vPref.getString("pwd", "");
        // USER_ID is set here. Any later call to a getter whose key ends with the user id then
        // reads that user's entries.
        AppConfig.USER_ID = vPref.getString("user_id", "");
        AppConfig.ACNT_NO = vPref.getString("acnt_no", "");
        AppConfig.ACNT_BALANCE = vPref.getString("acnt_balance", "");
        AppConfig.CREDIT_BALANCE = vPref.getString("credit_balance", "");
        AppConfig.BONUS_BALANCE = vPref.getString("bonus_balance", "");
        AppConfig.USER_TOKEN = vPref.getString("user_token", "");
        AppConfig.CARD_NO = vPref.getString("card_no", "");
        AppConfig.CARD_BALANCE = vPref.getString("card_balance", "");


        AppConfig.IS_GET_BONUS = vPref.getString("IS_GET_BONUS", "0");
        AppConfig.REFERRING = vPref.getString("referring", "");
        AppConfig.REFERRED = vPref.getString("referred", "");
        AppConfig.AMOUNT_REFERRED = vPref.getString("account_referred", "");
        AppConfig.USER_PHONE = vPref.getString("user_phone", "");
        AppConfig.USER_LEVEL = vPref.getString("user_level", "");
        // The default "0" matches the check in removeUserInfo, so a device that never stored
        // third_board counts as "0".
        AppConfig.THIRD_BOARD = vPref.getString("third_board", "0");


        AppConfig.LOCATION_NAME = vPref.getString("location_name", "");
        AppConfig.SITE_CODE = vPref.getString("site_code", "");
        AppConfig.DEVICE_TYPE = vPref.getString("device_type", "");
        AppConfig.ZIPCODE = vPref.getString("zipcode", "");
        AppConfig.LOCATION_CODE = vPref.getString("location_code", "");
        AppConfig.BT_CAPABILITY = vPref.getString("bt_capability", "");
        AppConfig.MOBIL_CAPABILITY = vPref.getString("mobil_capability", "");
        AppConfig.MACHINE_METHOD = vPref.getString("machine_method", "");
        AppConfig.TOKEN_LIST = vPref.getString("token_list", "");
        AppConfig.VALUE_TOKEN = vPref.getString("value_token", "");
        // A missing room count becomes the text "empty", not "".
        AppConfig.NO_ROOMS = vPref.getString("no_rooms", "empty");
        AppConfig.API_STATUS = vPref.getString("api_status", "");
        AppConfig.SHOW_PRIVACY = vPref.getString("show_privacy", "0");
        AppConfig.SMS_Ability = vPref.getString("SMS_Ability", "0");
        AppConfig.BONUS_Ability = vPref.getString("BONUS_Ability", "0");
        AppConfig.REFERRAL_Ability = vPref.getString("REFERAL_Ability", "0");
        // Where "offline", "HIDE_REFUND" and "auto_refill" are missing, they default to "1". Most
        // other flags here default to "0".
        AppConfig.OFFLINE = vPref.getString("offline", "1");
        AppConfig.LAUNDRY_PORTAL_VERSION = vPref.getString("LAUNDRY_PORTAL_VERSION", "");
        AppConfig.LOCATION_ID = vPref.getString("LOCATION_ID", "");
        AppConfig.HIDE_REFUND = vPref.getString("HIDE_REFUND", "1");
        AppConfig.GOOGLE_ABILITY =  vPref.getString("GOOGLE_ABILITY", "0");
        AppConfig.FACEBOOK_ABILITY =  vPref.getString("FACEBOOK_ABILITY", "0");

        AppConfig.AUTO_REFILL = vPref.getString("auto_refill", "1");
        AppConfig.SERVICE_ONLY = vPref.getString("SERVICE_ONLY", "0");

        // "auto" is used when the user never picked a language in settings; the language in use
        // falls back to "en".
        AppConfig.APP_SETTING_LANGUAGE = vPref.getString("settings_language" ,"auto");

        AppConfig.CURRENT_LANGUAGE = vPref.getString("settings_current_language", "en");


    }
}
