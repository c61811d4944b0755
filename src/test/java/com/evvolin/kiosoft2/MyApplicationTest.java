package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private final Locale mDefault = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mDefault);
    }

    private String languageFor(String setting, Locale system) {
        ConfigManager.saveLanguage(setting);
        Locale.setDefault(system);
        ConfigManager.initData();
        ((MyApplication) RuntimeEnvironment.getApplication()).initLanguage();
        return AppConfig.CURRENT_LANGUAGE;
    }

    @Test
    public void autoFollowsASupportedSystemLanguageElseEnglish() {
        assertEquals("fr", languageFor("auto", Locale.CANADA_FRENCH));
        assertEquals("en", languageFor("auto", Locale.GERMANY));
        assertEquals("en", languageFor("en", Locale.FRANCE));
        assertEquals("fr", languageFor("fr", Locale.US));
        // and it is kept for the next start
        ConfigManager.initData();
        assertEquals("fr", AppConfig.CURRENT_LANGUAGE);
    }
}
