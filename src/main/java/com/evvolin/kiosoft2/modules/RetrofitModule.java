package com.evvolin.kiosoft2.modules;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a new Retrofit (Gson) for a base URL stored as "http://host:port" without a trailing slash.
 */
public class RetrofitModule {

    // Before a location is configured the URL is "": calls then fail on loopback instead of the build throwing.
    private static final String NOT_CONFIGURED_URL = "http://127.0.0.1";

    // Callbacks run on the main thread, as Retrofit does on a device.
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit getRetrofitModule(String baseUrl) {
        return build(baseUrl, new OkHttpClient.Builder());
    }

    public static Retrofit getRetrofitModuleWith15sTimeout(String baseUrl) {
        return build(baseUrl, withTimeout(15));
    }

    public static Retrofit getRetrofitModuleWith7sTimeout(String baseUrl) {
        return build(baseUrl, withTimeout(7));
    }

    private static OkHttpClient.Builder withTimeout(int seconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS);
    }

    private static Retrofit build(String baseUrl, OkHttpClient.Builder client) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = NOT_CONFIGURED_URL;
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
