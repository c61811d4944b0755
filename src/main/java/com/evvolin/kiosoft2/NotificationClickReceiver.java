/*
 * Turns a notification-click broadcast into an activity launch, copying the fromWhat, title and
 * content extras over. When AppConfig.WASHBOARD_URL is empty it opens SplashActivity, otherwise
 * MainActivity.
 */
package com.evvolin.kiosoft2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evvolin.kiosoft2.config.AppConfig;

public class  NotificationClickReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("DevTrace", "onReceive: " + intent.getStringExtra("fromWhat"));

        Log.e("DevTrace", "onReceive: " + intent.getStringExtra("title"));
        Log.e("DevTrace", "onReceive: " + intent.getStringExtra("content"));
        // TextUtils.isEmpty is true for null or "". FLAG_ACTIVITY_NEW_TASK is needed because the
        // receiver's context is not an activity.
        Intent activityIntent = TextUtils.isEmpty(AppConfig.WASHBOARD_URL) ? new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                : new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        activityIntent.putExtra("fromWhat", intent.getStringExtra("fromWhat"));
        activityIntent.putExtra("title", intent.getStringExtra("title"));
        activityIntent.putExtra("content", intent.getStringExtra("content"));
        context.startActivity(activityIntent);
    }
}
