/*
 * Sets up the app process: in onCreate it opens the private preferences file, hands it to
 * ConfigManager, initializes MMKV and AppUtils, resolves the UI language, and registers activity
 * lifecycle callbacks. The language is resolved again on every configuration change, and the
 * resolved code is stored in AppConfig.CURRENT_LANGUAGE and saved through ConfigManager.
 */
package com.evvolin.kiosoft2;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.managers.ActivityCallcycleManager;
import com.evvolin.kiosoft2.utils.AppUtils;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.Locale;

public class MyApplication extends Application {
    private static MyApplication myApplication;
    public static SharedPreferences sharedPref;
    public static String CycleFinishedInfo = "";

    public static MyApplication getInstance() {
        return myApplication;
    }
    public static boolean IsCallingAutoRefillAPI = false;
    public static boolean IF_LANGUAGE_CHANGED = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initLanguage runs, because that method switches the language on
        // getInstance().
        myApplication = this;


        // This static preferences handle is the one given to ConfigManager.
        sharedPref = getSharedPreferences("com.evvolin.kiosoft.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        ConfigManager.initConfigManager(sharedPref);
        ConfigManager.initData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.w("setting_Hello_app", LocaleList.getDefault().toString());
        }

        MMKV.initialize(this);
        AppUtils.init(this);
        initLanguage();

        ActivityCallcycleManager.getInstance().registerActivityLifecycleCallbacks(this);

    }

    public void initLanguage(){
        String sysDefaultLanguage = Utils.GetSysDefaultLanguage();
        Log.e("setting--Sys", sysDefaultLanguage);
        Log.e("setting--App", Utils.GetAppLocalLanguage(this));
        String string_temp = AppConfig.APP_SETTING_LANGUAGE;
        Log.e("setting_temp_1", string_temp);
        // With "auto", a system language other than fr or en leaves the value as "auto". For
        // example, system "de" stays "auto", so "en" is applied below.
        if(AppConfig.APP_SETTING_LANGUAGE.equals("auto")){
            // Only supported system languages replace "auto"
            switch (sysDefaultLanguage) {
                case "fr":
                    string_temp = "fr";
                    break;
                case "en":
                    string_temp = "en";
                    break;
            }
        } else{
            string_temp = AppConfig.APP_SETTING_LANGUAGE;
        }

        Log.e("setting_temp_2", string_temp);
        // "auto" is never passed on; it falls back to English.
        Utils.SwitchLanguage(MyApplication.this.getInstance(), string_temp.equals("auto") ? "en" : string_temp);


        if(string_temp.equals("auto"))
            AppConfig.CURRENT_LANGUAGE = "en";
        else
            AppConfig.CURRENT_LANGUAGE = string_temp;

        // The saved value is always a concrete code, never "auto".
        ConfigManager.saveCurrentLanguage(AppConfig.CURRENT_LANGUAGE);

        Log.e("setting_temp_2", AppConfig.CURRENT_LANGUAGE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale currentLocale = newConfig.locale;
        Log.e("setting_app", "onConfigurationChanged");
        Log.e("setting_app_newconfig", newConfig.locale.toString());

        // Re-resolves the language so the app setting is reapplied after the system changes locale
        // or other configuration.
        initLanguage();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the registration made in onCreate.
        ActivityCallcycleManager.getInstance().unregisterActivityLifecycleCallbacks();
    }
}
