/*
 * Tells which branded build of the app is running by comparing the current package name with a
 * table of package identifiers. Every isX method reads the package name through AppUtils using the
 * shared application context and compares it with one constant from Dict. Each isNotX method
 * returns the negation of its isX partner. Nothing is cached, so each call queries the package
 * name again, and the class keeps no state of its own.
 */
package com.evvolin.kiosoft2.utils;

import android.content.Context;

public class AppDict {

    /**
     * Throwing here, and not only making the constructor private, means even a reflective
     * instantiation fails at once.
     */
    private AppDict() {
        throw new RuntimeException("You can not initialize me ~");
    }

    /**
     * Fields in an interface are implicitly public, static and final, so these string literals are
     * compile-time constants usable in switch cases and annotations.
     */
    public interface Dict {
        String App_Aadvantage = "com.tti.aadvantage";
        String App_Aaxon = "com.kiosoft.aaxonpay";
        String App_ALS = "com.tti.kiosoftals";
        String App_BDS = "com.tti.kiosoftbds";
        String App_PILIP = "";
        String App_Caleco = "";
        String App_Ceclaundrypay = "com.tti.ceclaundrypay";
        String App_Clothesline = "com.kiosoft.clothesline";
        String App_Coinamatic = "com.coinamatic.cpmobile";
        /**
         * This entry is the package this source tree itself lives under.
         */
        String App_Cpmobile = "com.evvolin.kiosoft2";
        String App_Hercules = "com.tti.kiosofthercules";
        String App_Laundryvalue = "com.kiosoft.laundryvalue";
        String App_Sudkick = "com.kiosoft.sudkick";
        String App_TLC = "";
        String App_NAL= "com.tti.nallaundrypay";
        String App_JLSPay= "com.tti.justinlaundrypay";
        String App_NWLPay= "com.tti.nwlaundrypay";
        String App_WASHCOPay= "com.tti.washcopay";

    }


    public static boolean isAadvantage() {
        // The constant sits on the left of equals, so a null package name yields false instead of
        // throwing; every check below follows the same pattern.
        return AppDict.Dict.App_Aadvantage.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotAadvantage() {
        // As the negation of isAadvantage, this is true for every other package name, including a
        // null one.
        return !isAadvantage();
    }

    public static boolean isAaxon() {
        return AppDict.Dict.App_Aaxon.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    /**
     * True for every package except com.kiosoft.aaxonpay, and also when the package name is null.
     */
    public static boolean isNotAaxon(Context context) {
        return !isAaxon();
    }

    public static boolean isALS() {
        return AppDict.Dict.App_ALS.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotALS(Context context) {
        return !isALS();
    }

    public static boolean isBDS() {
        return AppDict.Dict.App_BDS.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotBDS(Context context) {
        return !isBDS();
    }

    public static boolean isPILIP() {
        return AppDict.Dict.App_PILIP.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }

    public static boolean isCaleco() {
        return AppDict.Dict.App_Caleco.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotCaleco(Context context) {
        return !isCaleco();
    }

    public static boolean isCeclaundrypay() {
        return AppDict.Dict.App_Ceclaundrypay.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotCeclaundrypay(Context context) {
        return !isCeclaundrypay();
    }

    public static boolean isClothesline() {
        return AppDict.Dict.App_Clothesline.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotClothesline(Context context) {
        return !isClothesline();
    }

    public static boolean isCoinamatic() {
        return AppDict.Dict.App_Coinamatic.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotCoinamatic(Context context) {
        return !isCoinamatic();
    }

    public static boolean isCpmobile() {
        return AppDict.Dict.App_Cpmobile.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotCpmobile(Context context) {
        return !isCpmobile();
    }

    public static boolean isHercules() {
        return AppDict.Dict.App_Hercules.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotHercules(Context context) {
        return !isHercules();
    }

    public static boolean isAls() {
        // Compares with the same App_ALS constant as isALS, so the two always return the same
        // value.
        return AppDict.Dict.App_ALS.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }

    public static boolean isLaundryvalue() {
        return AppDict.Dict.App_Laundryvalue.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotLaundryvalue(Context context) {
        return !isLaundryvalue();
    }

    public static boolean isSudkick() {
        return AppDict.Dict.App_Sudkick.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotSudkick(Context context) {
        return !isSudkick();
    }

    public static boolean isTLC() {
        return AppDict.Dict.App_TLC.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNotTLC(Context context) {
        return !isTLC();
    }

    /**
     * Like isPILIP, these last four checks have no isNot counterpart, so a negated test needs ! at
     * the call site.
     */
    public static boolean isNAL() {
        return AppDict.Dict.App_NAL.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }

    public static boolean isJLSPay() {
        return AppDict.Dict.App_JLSPay.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isNWLPay() {
        return AppDict.Dict.App_NWLPay.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
    public static boolean isWASHCOPay() {
        return AppDict.Dict.App_WASHCOPay.equals(AppUtils.getPackageName(AppUtils.getAppContext()));
    }
}
