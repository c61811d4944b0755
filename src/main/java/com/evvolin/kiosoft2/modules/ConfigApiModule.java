package com.evvolin.kiosoft2.modules;

import android.util.Log;

import com.evvolin.kiosoft2.MyApplication;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.responseModels.VendorIdResponse;
import com.evvolin.kiosoft2.responseModels.WashboardKeyResponse;
import com.evvolin.kiosoft2.responseModels.WashboardUrlResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The config (vendor) server: site code → vendor id → Washboard API key and URLs.
 * Its base URL is the string resource config_server_url.
 */
public class ConfigApiModule {

    interface ConfigApi {
        @GET("config/vendor_id")
        Call<VendorIdResponse> getVendorId(@Query("srcode") String srcode);

        @GET("config/washboard_key")
        Call<WashboardKeyResponse> getWashboardKey(@Query("vendor_id") String vendorId);

        @GET("config/washboard_url")
        Call<WashboardUrlResponse> getWashboardUrls(@Query("vendor_id") String vendorId);
    }

    private static ConfigApi getConfigApi() {
        return RetrofitModule.getRetrofitModuleWith15sTimeout(MyApplication.getInstance().getString(R.string.config_server_url))
                .create(ConfigApi.class);
    }

    public static void getVendorId(Callback<VendorIdResponse> callback) {
        Log.i("Retrofit", "Get Vendor Id...");
        getConfigApi().getVendorId(AppConfig.SRC).enqueue(callback);
    }

    public static void getWashboardKey(Callback<WashboardKeyResponse> callback) {
        Log.i("Retrofit", "Get Washboard Key...");
        getConfigApi().getWashboardKey(AppConfig.VENDOR_ID).enqueue(callback);
    }

    public static void getWashboardUrls(Callback<WashboardUrlResponse> callback) {
        Log.i("Retrofit", "Get Washboard Urls...");
        getConfigApi().getWashboardUrls(AppConfig.VENDOR_ID).enqueue(callback);
    }
}
