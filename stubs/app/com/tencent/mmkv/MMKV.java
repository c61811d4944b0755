/*
 * Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv), whose native library can't load on the JVM.
 * Only the members the app calls; the default instance keeps its values in a SharedPreferences file.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static SharedPreferences sStore;
    private static MMKV sDefault;

    private MMKV() {
    }

    public static String initialize(Context context) {
        sStore = context.getApplicationContext().getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
        sDefault = new MMKV();
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (sDefault == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return sDefault;
    }

    public boolean encode(String key, String value) {
        return sStore.edit().putString(key, value).commit();
    }

    public String decodeString(String key) {
        return sStore.getString(key, null);
    }
}
