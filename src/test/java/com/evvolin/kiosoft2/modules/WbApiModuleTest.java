package com.evvolin.kiosoft2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.host.WashboardServer;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.responseModels.SigninResponse;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.responseModels.UsageResponse;
import com.evvolin.kiosoft2.responseModels.VendorIdResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.responseModels.WashboardKeyResponse;
import com.evvolin.kiosoft2.responseModels.WashboardUrlResponse;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class WbApiModuleTest {

    private WashboardServer mServer;

    static class Result<T> implements Callback<T> {
        Response<T> response;

        @Override
        public void onResponse(Call<T> call, Response<T> r) {
            response = r;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            throw new AssertionError(t);
        }

        Response<T> await() throws InterruptedException {
            for (int i = 0; i < 250 && response == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return response;
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = WashboardServer.start();
        AppConfig.SRC = "KS10001";
        AppConfig.WASHBOARD_URL = "";
        AppConfig.WASHBOARD_KEY = "";
        AppConfig.TOKEN_LIST = "";
        AppConfig.CURRENT_LANGUAGE = "en";
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void configure() throws Exception {
        Result<VendorIdResponse> vendor = new Result<>();
        ConfigApiModule.getVendorId(vendor);
        AppConfig.VENDOR_ID = vendor.await().body().getVendorId();
        Result<WashboardKeyResponse> key = new Result<>();
        ConfigApiModule.getWashboardKey(key);
        AppConfig.WASHBOARD_KEY = key.await().body().getWashboardApiKey();
        Result<WashboardUrlResponse> urls = new Result<>();
        ConfigApiModule.getWashboardUrls(urls);
        AppConfig.WASHBOARD_URL = urls.await().body().getWashboardUrl() + ":" + urls.await().body().getWashboardPort();
        WbApiModule.initRetrofit();
    }

    private Response<SigninResponse> signin(String login, String password) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("login", login);
        data.put("password", password);
        data.put("language", "1");
        Result<SigninResponse> result = new Result<>();
        assertTrue(WbApiModule.signinRequest(result, data));
        return result.await();
    }

    @Test
    public void guardsSendNothingWithoutUrlOrKey() throws Exception {
        WbApiModule.getInstance();
        Result<LocationResponse> location = new Result<>();
        assertFalse(WbApiModule.getLocation(location));
        assertFalse(WbApiModule.signinRequest(new Result<SigninResponse>(), new HashMap<String, String>()));
        AppConfig.WASHBOARD_URL = mServer.url();
        WbApiModule.initRetrofit();
        assertFalse(WbApiModule.getLocation(location, "KS10001"));
        Result<VerifyTokenResponse> verify = new Result<>();
        WbApiModule.verifyToken(verify);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(verify.response);
        assertNull(location.response);
    }

    @Test
    public void vendorChainFindsTheLocationAndRejectsAnUnknownSiteCode() throws Exception {
        configure();
        Result<LocationResponse> location = new Result<>();
        assertTrue(WbApiModule.getLocation(location));
        assertEquals("Maple Court Laundry", location.await().body().getLocationName());
        assertEquals(2, location.await().body().getRooms().size());

        AppConfig.SRC = "ZZ99999";
        Result<VendorIdResponse> vendor = new Result<>();
        ConfigApiModule.getVendorId(vendor);
        assertEquals(404, vendor.await().code());
    }

    @Test
    public void signinSucceedsAndFailsAsTheAppExpects() throws Exception {
        configure();
        Response<SigninResponse> ok = signin("tenant@example.com", "secret12");
        assertEquals(200, ok.code());
        assertEquals("2500", ok.body().getAccountBalance());
        assertFalse(ok.body().getToken().isEmpty());

        Response<SigninResponse> wrong = signin("6175550101", "wrong-password");
        assertEquals(400, wrong.code());
        assertFalse(Utils.getErrorFromResponse(wrong).isEmpty());
        assertTrue(Utils.getErrorFromResponse(signin("banned@example.com", "secret12"))
                .contains("This account is banned for a reason."));
    }

    @Test
    public void tokenIssuedThenVerifiedChargesTheVend() throws Exception {
        configure();
        SigninResponse user = signin("tenant@example.com", "secret12").body();
        AppConfig.USER_ID = user.getUserId();
        AppConfig.USER_TOKEN = user.getToken();
        AppConfig.ACNT_NO = user.getAccountNo();
        Result<TokenResponse> token = new Result<>();
        WbApiModule.getToken(token, "");
        String issued = token.await().body().getToken();
        assertEquals("2500", Utils.getBalanceFromValue(ByteUtils.hexStringToByteArray(issued), false));

        // The machine (serial 100001) spends 175 cents: same token id, new balance, its serial.
        String spent = issued.substring(0, 12) + "15090000" + "313030303031";
        AppConfig.TOKEN_LIST = "01" + spent;
        Result<VerifyTokenResponse> verify = new Result<>();
        WbApiModule.verifyToken(verify);
        assertEquals("2325", Utils.getBalanceFromValue(ByteUtils.hexStringToByteArray(verify.await().body().getToken()), false));

        Result<UsageResponse> usage = new Result<>();
        WbApiModule.getUsageHistory(usage);
        assertEquals(1, usage.await().body().getUsageHistories().size());

        AppConfig.TOKEN_LIST = "01" + issued.substring(0, 12) + "10270000" + "313030303031";
        Result<VerifyTokenResponse> forged = new Result<>();
        WbApiModule.verifyToken(forged);
        assertEquals(400, forged.await().code());
    }
}
