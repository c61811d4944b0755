package com.evvolin.kiosoft2.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    // AppConfig values that no save* method persists
    private static final List<String> NOT_SAVED = Arrays.asList("USER_EMAIL", "SHELL_KEY", "NEW_MESSAGE_UPDATE_DATE");

    private static void setAll(boolean toName) throws Exception {
        for (Field f : AppConfig.class.getFields()) {
            if (f.getType() == String.class) {
                f.set(null, toName ? f.getName() : "");
            }
        }
    }

    private static void saveAll() {
        ConfigManager.saveSrc(AppConfig.SRC);
        ConfigManager.saveVendorId(AppConfig.VENDOR_ID);
        ConfigManager.saveNoRooms(AppConfig.NO_ROOMS);
        ConfigManager.saveUuid(AppConfig.DEVICE_UUID);
        ConfigManager.saveValueToken(AppConfig.VALUE_TOKEN);
        ConfigManager.saveTokenList(AppConfig.TOKEN_LIST);
        ConfigManager.saveCreditBalance(AppConfig.CREDIT_BALANCE);
        ConfigManager.saveBonusBalance(AppConfig.BONUS_BALANCE);
        ConfigManager.saveUserLevel(AppConfig.USER_LEVEL);
        ConfigManager.saveIsNewApi(AppConfig.API_STATUS);
        ConfigManager.savePrivacy(AppConfig.SHOW_PRIVACY);
        ConfigManager.saveLanguage(AppConfig.APP_SETTING_LANGUAGE);
        ConfigManager.saveCurrentLanguage(AppConfig.CURRENT_LANGUAGE);
        ConfigManager.saveWashboardConfig();
        ConfigManager.saveUserInfo();
        ConfigManager.saveLocationInfo();
    }

    @Test
    public void initDataRestoresWhatSaveWrote() throws Exception {
        setAll(true);
        saveAll();
        setAll(false);
        ConfigManager.initData();
        for (Field f : AppConfig.class.getFields()) {
            if (f.getType() == String.class && !NOT_SAVED.contains(f.getName())) {
                assertEquals(f.getName(), f.getName(), f.get(null));
            }
        }
    }

    @Test
    public void signOutThenRestartKeepsOnlyAPasswordUsersEmail() throws Exception {
        setAll(true);
        saveAll();
        ConfigManager.removeUserInfo(); // third-party user: THIRD_BOARD was set
        ConfigManager.initData();
        assertEquals("", AppConfig.USER_NAME);
        assertEquals("", AppConfig.USER_TOKEN);
        assertEquals("", ConfigManager.getUserLevel());

        AppConfig.USER_NAME = "pat@example.com"; // then a password sign-in
        ConfigManager.saveUserInfo();
        ConfigManager.removeUserInfo();
        ConfigManager.initData();
        assertEquals("pat@example.com", AppConfig.USER_NAME);
        assertEquals("", AppConfig.USER_ID);
    }
}
