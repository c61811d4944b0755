package com.evvolin.kiosoft2;

import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Language setting: automatic (the phone's language if French or English), English or French.
 */
public class SettingsActivity extends BaseActivity {
    private static final String TAG = "setting";

    RadioGroup mLanguageGroup;

    /**
     * Posted when the language changes: every open screen restarts in it.
     */
    public static class EventSwitchLanguage {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_settings);
        mTitle.setText(getString(R.string.settings_title));
        mNavigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);

        mLanguageGroup = findViewById(R.id.rg_language);
        if ("en".equals(AppConfig.APP_SETTING_LANGUAGE)) {
            mLanguageGroup.check(R.id.rb_english);
        } else if ("fr".equals(AppConfig.APP_SETTING_LANGUAGE)) {
            mLanguageGroup.check(R.id.rb_french);
        } else {
            mLanguageGroup.check(R.id.rb_auto);
        }
        mLanguageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String language = "auto";
                if (checkedId == R.id.rb_english) {
                    language = "en";
                } else if (checkedId == R.id.rb_french) {
                    language = "fr";
                }
                if (language.equals(AppConfig.APP_SETTING_LANGUAGE)) {
                    return;
                }
                Log.e("setting_choose", language);
                ConfigManager.saveLanguage(language);
                MyApplication.getInstance().initLanguage();
                EventBus.getDefault().post(new EventSwitchLanguage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Utils.changeActivity(this, MainActivity.class);
        }
    }
}
