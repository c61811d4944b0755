package com.evvolin.kiosoft2.utils;

import android.app.Application;
import android.content.Context;

public class AppUtils {

    private static Context sAppContext;

    private AppUtils() {
        throw new RuntimeException("You can not initialize me ~");
    }

    public static void init(Application application) {
        sAppContext = application.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * the applicationId of this build, which AppDict compares with the white-label ids
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
