package com.evvolin.kiosoft2.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class StatusBarUtils {

    private StatusBarUtils() {
        throw new RuntimeException("You can not initialize me ~");
    }

    /**
     * colours the status bar: colorM from Android 6 (dark icons possible), colorLow before it
     */
    public static void adapterStatusBar(Activity activity, @ColorRes int colorM, @ColorRes int colorLow) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? colorM : colorLow));
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
