package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Launches the launcher as the app's next start would (state read back from prefs); returns what it opens. */
    private Intent launch(Intent intent) {
        ConfigManager.initData();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void routesFreshInstallSiteCodeAndSignedInUser() {
        // fresh install: a device UUID, kept from then on, and the site-code scan
        assertEquals(SrcActivity.class.getName(), launch(null).getComponent().getClassName());
        String uuid = AppConfig.DEVICE_UUID;
        assertFalse(uuid.isEmpty());
        launch(null);
        assertEquals(uuid, AppConfig.DEVICE_UUID);

        // a site code but nobody signed in
        ConfigManager.saveSrc("KS10001");
        assertEquals(SigninActivity.class.getName(), launch(null).getComponent().getClassName());

        // signed in: the main screen, handed a tapped notification's message
        AppConfig.USER_ID = "7";
        ConfigManager.saveUserInfo();
        Intent next = launch(new Intent().putExtra("fromWhat", "cycleNotification").putExtra("content", "Washer 001"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cycleNotification", next.getStringExtra("fromWhat"));
        assertEquals("Washer 001", next.getStringExtra("content"));
    }
}
