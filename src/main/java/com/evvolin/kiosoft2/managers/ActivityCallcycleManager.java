/*
 * Tracks every Activity of the app together with the name of its most recent lifecycle callback,
 * through a single shared instance that listens on the Application. The inner listener writes each
 * created, started, resumed, paused or stopped event into one map and drops the entry when the
 * Activity is destroyed. registerActivityLifecycleCallbacks must be called with a non-null
 * Application before anything is recorded. killAllActivities finishes and forgets every tracked
 * Activity, and getActivityForDialog picks a still-alive one, preferring resumed over paused over
 * stopped.
 */
package com.evvolin.kiosoft2.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityCallcycleManager {

    private volatile static ActivityCallcycleManager instance;
    private Application mApplication;
    /**
     * A HashMap has no defined iteration order, so when several activities share a state, which
     * one getActivityForDialog returns first is arbitrary.
     */
    private HashMap<Activity, String> mActivityMap = new HashMap<>();
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks();

    /**
     * Returns the live map rather than a copy, so anything a caller puts in or removes changes
     * what this manager tracks.
     */
    public HashMap<Activity, String> getActivityMap() {
        return mActivityMap;
    }

    interface ActivityState{
        String onCreated = "onCreated";
        String onStarted = "onStarted";
        String onResumed = "onResumed";
        String onPaused = "onPaused";
        String onStopped = "onStopped";
    }

    private ActivityCallcycleManager() {
    }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock ensure
     * only one instance is constructed, even when first calls race.
     */
    public static ActivityCallcycleManager getInstance() {
        if(instance == null){
            synchronized (ActivityCallcycleManager.class){
                if(instance == null){
                    instance = new ActivityCallcycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * The Application is stored even when it is null; in that case nothing is registered, and a
     * later unregister call also does nothing.
     */
    public void registerActivityLifecycleCallbacks(Application application){
        this.mApplication = application;

        if(mApplication == null){
            return;
        }
        mApplication.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void unregisterActivityLifecycleCallbacks(){
        if(mApplication == null){
            return;
        }
        mApplication.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Each callback overwrites the previous state string for its activity, so the map always holds
     * the last event seen. Save-instance-state events are ignored and leave the stored state
     * unchanged.
     */
    private class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivityMap.put(activity, ActivityState.onCreated);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityMap.put(activity, ActivityState.onStarted);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mActivityMap.put(activity, ActivityState.onResumed);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mActivityMap.put(activity, ActivityState.onPaused);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityMap.put(activity, ActivityState.onStopped);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if(mActivityMap.containsKey(activity)){
                mActivityMap.remove(activity);
            }
        }
    }


    public void killAllActivities(){
        if(mActivityMap.isEmpty()){
            return;
        }
        // Entries are removed through the iterator itself, because removing them from the map
        // while looping over its key set would throw ConcurrentModificationException.
        Iterator<Activity> iterator = mActivityMap.keySet().iterator();
        while(iterator.hasNext()){
            iterator.next().finish();
            iterator.remove();
        }
    }

    /**
     * Three passes over the map look for resumed, then paused, then stopped activities that are
     * still alive. Each pass returns as soon as it finds a match, so the list is still empty when
     * the next pass starts. Example: {A: onStopped, B: onPaused} gives no match in the first pass,
     * B in the second, and B is returned. The result is null when no tracked activity is alive in
     * any of those three states.
     */
    public Activity getActivityForDialog(){
        List<Activity> tempActivityList = new ArrayList<>();
        Activity activity = null;

        for(Map.Entry<Activity, String> entry : mActivityMap.entrySet()){
            activity = entry.getKey();
            String state = entry.getValue();
            if(isActivityAlive(activity) && ActivityState.onResumed.equals(state)){
                tempActivityList.add(activity);
            }
        }

        if(!tempActivityList.isEmpty()){
            return tempActivityList.get(0);
        }

        for(Map.Entry<Activity, String> entry : mActivityMap.entrySet()){
            activity = entry.getKey();
            String state = entry.getValue();
            if(isActivityAlive(activity) && ActivityState.onPaused.equals(state)){
                tempActivityList.add(activity);
            }
        }

        if(!tempActivityList.isEmpty()){
            return tempActivityList.get(0);
        }

        for(Map.Entry<Activity, String> entry : mActivityMap.entrySet()){
            activity = entry.getKey();
            String state = entry.getValue();
            if(isActivityAlive(activity) && ActivityState.onStopped.equals(state)){
                tempActivityList.add(activity);
            }
        }

        return tempActivityList.isEmpty()? null : tempActivityList.get(0);
    }

    /**
     * isDestroyed is only available from JELLY_BEAN_MR1, so on older releases an Activity counts
     * as alive if it is non-null and not finishing.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());

    }

}
