package com.evvolin.kiosoft2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.UUID;

/**
 * Launcher: gives the device its UUID once, then opens the screen the saved state calls for.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    static final long SPLASH_TIME = 1000;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if ("".equals(AppConfig.DEVICE_UUID)) {
            ConfigManager.saveUuid(UUID.randomUUID().toString());
        }
        mHandler.postDelayed(mRouteRunnable, SPLASH_TIME);
    }

    private Runnable mRouteRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            if ("".equals(AppConfig.SRC)) {
                intent = new Intent(SplashActivity.this, SrcActivity.class);
            } else if ("".equals(AppConfig.USER_ID)) {
                intent = new Intent(SplashActivity.this, SigninActivity.class);
            } else if ("1".equals(AppConfig.SERVICE_ONLY) && !AppDict.isPILIP()) {
                intent = new Intent(SplashActivity.this, ServiceOnlyActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
                // a tapped cycle notification: MainActivity shows its message
                intent.putExtra("fromWhat", getIntent().getStringExtra("fromWhat"));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("content", getIntent().getStringExtra("content"));
            }
            Log.i(TAG, "route: " + intent.getComponent().getShortClassName());
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRouteRunnable);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Utils.attachBaseContext(newBase));
    }
}
