/*
 * Wraps each call the app makes to the server at AppConfig.WASHBOARD_URL in a static method. Each
 * method builds a request through a Retrofit service and enqueues it asynchronously with the
 * caller's callback. Requests read shared, mutable AppConfig fields at call time: the API key,
 * user id, session token, account number and location id. Those fields must hold usable values
 * before the account-scoped calls run. The Retrofit clients are static fields, created once during
 * class initialization and rebuilt by initRetrofit. Some methods check the URL and key first and
 * report whether a request was sent, others skip silently on empty input, and the rest send
 * unconditionally.
 */
package com.evvolin.kiosoft2.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.models.RegisterWithPhoneRepository;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;
import com.evvolin.kiosoft2.models.SendProblemResponse;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.responseModels.AutoRefillResponse;
import com.evvolin.kiosoft2.responseModels.BalanceResponse;
import com.evvolin.kiosoft2.responseModels.CardBalanceResponse;
import com.evvolin.kiosoft2.responseModels.DetailMessageResponse;
import com.evvolin.kiosoft2.responseModels.HelpLinkResponse;
import com.evvolin.kiosoft2.responseModels.HistoryMessageResponse;
import com.evvolin.kiosoft2.responseModels.HistoryRecord;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.responseModels.NewMessageResponse;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.responseModels.RefundResponse;
import com.evvolin.kiosoft2.responseModels.RegisterResponse;
import com.evvolin.kiosoft2.responseModels.RoomStatusResponse;
import com.evvolin.kiosoft2.responseModels.SMSModel;
import com.evvolin.kiosoft2.responseModels.SigninResponse;
import com.evvolin.kiosoft2.responseModels.SubAccountsList;
import com.evvolin.kiosoft2.responseModels.ThirdPartyRegisterResponse;
import com.evvolin.kiosoft2.responseModels.ThirdPartySigninResponse;
import com.evvolin.kiosoft2.responseModels.TokenResponse;
import com.evvolin.kiosoft2.responseModels.TransactionResponse;
import com.evvolin.kiosoft2.responseModels.UsageResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Creating the single eager instance is what runs the private constructor and fills the static
 * clients. Every request method is static and uses those clients directly, so callers never need
 * getInstance to send a request.
 */
public class WbApiModule {

    // A singleton.
    private static WbApiModule wbApiModule = new WbApiModule();

    // The Retrofit service;
    private static Retrofit retrofit;

    /**
     * Uses the same base URL as retrofit but is built by the module's 15-second-timeout factory.
     * Both the constructor and initRetrofit assign it.
     */
    private static Retrofit retrofit_15s;
    /**
     * Built over the same base URL by the 7-second-timeout factory; getToken sends its request
     * through this client.
     */
    private static Retrofit retrofit_7s;


    /**
     * Built over a fixed address instead of AppConfig.WASHBOARD_URL, and initRetrofit does not
     * rebuild it.
     */
    private static Retrofit retrofit1;

    /**
     * Runs once, while the static field wbApiModule is initialized. The static client fields
     * declared below have no initializers, so Java keeps the values assigned here. Adding an
     * initializer such as = null to them would overwrite these clients after the constructor
     * returns, because static initializers run in textual order.
     */
    private WbApiModule() {
        // The base URL is read once here. A later change to AppConfig.WASHBOARD_URL has no effect
        // on requests until initRetrofit runs.
        retrofit = RetrofitModule.getRetrofitModule(AppConfig.WASHBOARD_URL);

        retrofit_15s = RetrofitModule.getRetrofitModuleWith15sTimeout(AppConfig.WASHBOARD_URL);

        retrofit_7s = RetrofitModule.getRetrofitModuleWith7sTimeout(AppConfig.WASHBOARD_URL);

        retrofit1 = RetrofitModule.getRetrofitModule("http://192.168.7.59:59007");
    }

    /**
     * Rebuilds the three server clients from the current AppConfig.WASHBOARD_URL, replacing the
     * static references that every later request uses. Calls already created keep the client they
     * were built from, and retrofit1 stays as the constructor built it.
     */
    public static void initRetrofit() {
        retrofit = RetrofitModule.getRetrofitModule(AppConfig.WASHBOARD_URL);

        retrofit_15s = RetrofitModule.getRetrofitModuleWith15sTimeout(AppConfig.WASHBOARD_URL);

        retrofit_7s = RetrofitModule.getRetrofitModuleWith7sTimeout(AppConfig.WASHBOARD_URL);
    }

    /**
     * Returns the instance created at class initialization. The JVM runs class initialization
     * once, so no lazy creation or locking is needed here.
     */
    public static WbApiModule getInstance() {
        return wbApiModule;
    }

    /**
     * Returns whatever the static default client is at call time. After initRetrofit this is the
     * new object, so a reference cached before a URL change still points at the old base URL.
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    // Get Location.
    public static boolean getLocation(Callback<LocationResponse> callback) {
        Log.i("Retrofit", "Get Location...");
        // When either the URL or the key is empty, the method returns false, nothing is enqueued
        // and the callback is never invoked. A true result only means the request was handed to
        // Retrofit, not that the server accepted it.
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {

            Call<LocationResponse> locationResponseCall;
            String language_name = AppConfig.CURRENT_LANGUAGE;
            // CURRENT_LANGUAGE must be non-null because equals is called on it. Exactly "en" sends
            // "1" as the third argument, and every other value, including "fr", sends "2".
            if (language_name.equals("en")) {
                locationResponseCall = retrofit.create(ApiInterface.class).getLocation(AppConfig.WASHBOARD_KEY,
                        AppConfig.SRC, "1");
            } else {
                locationResponseCall = retrofit.create(ApiInterface.class).getLocation(AppConfig.WASHBOARD_KEY,
                        AppConfig.SRC, "2");
            }
            // enqueue runs the request off the calling thread. On Android, Retrofit delivers the
            // result to the main thread through onResponse or onFailure, and each Call can be
            // enqueued only once.
            locationResponseCall.enqueue(callback);
            return true;
        }
        return false;
    }

    // Get Location.
    public static boolean getLocation(Callback<LocationResponse> callback, String src ) {
        Log.i("Retrofit", "Get Location...");
        // Same guard, language mapping and boolean result as the one-argument overload; only the
        // caller's src replaces AppConfig.SRC as the second argument.
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<LocationResponse> locationResponseCall;
            String language_name = AppConfig.CURRENT_LANGUAGE;
            if (language_name.equals("en")) {
                locationResponseCall = retrofit.create(ApiInterface.class).getLocation(AppConfig.WASHBOARD_KEY,
                        src, "1");
            } else {
                locationResponseCall = retrofit.create(ApiInterface.class).getLocation(AppConfig.WASHBOARD_KEY,
                        src, "2");
            }
            locationResponseCall.enqueue(callback);
            return true;
        }
        return false;
    }

    
    /**
     * Sends with no URL, key or token check. Empty or stale USER_TOKEN and USER_ID values go to
     * the server as they are.
     */
    public static void getMainAccount(Callback<ChangeAccountResponse> callback) {
        Log.i("Retrofit", "getMainAccount...");
        Call<ChangeAccountResponse> changeAccountResponse = retrofit.create(ApiInterface.class).getMainAccountList(AppConfig.WASHBOARD_KEY,
                AppConfig.USER_TOKEN, AppConfig.USER_ID);
        changeAccountResponse.enqueue(callback);
    }

    //checkInviteList
    
    public static void checkInviteList(Callback<CheckInviteResponse> callback) {
        Log.i("Retrofit", "checkInviteList...");
        // Identifies the user by token and id and also by phone and name. The same USER_NAME field
        // is what the sendProblem methods report as the user's email.
        Call<CheckInviteResponse> changeAccountResponse = retrofit.create(ApiInterface.class).checkInviteList(
                AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN, AppConfig.USER_ID
                ,AppConfig.USER_PHONE, AppConfig.USER_NAME);
        changeAccountResponse.enqueue(callback);
    }

    
    public static void sendInviteOperation(Callback<ValidateUserResponse> callback, String applyId, String operation) {
        Log.i("Retrofit", "sendInviteOperation...");

        // applyId and operation are forwarded untouched. The reply is parsed as
        // ValidateUserResponse, the same type the sub-account add, delete and modify calls use.
        Call<ValidateUserResponse> changeAccountResponse = retrofit.create(ApiInterface.class).sendInviteOperation(
                AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN, AppConfig.USER_ID,applyId,operation);
        changeAccountResponse.enqueue(callback);
    }

    // Sign in.
    public static boolean signinRequest(Callback<SigninResponse> callback, Map<String, String> phoneOrMailWithPassword) {
        Log.i("Retrofit", "Signin...");

        // The caller's credential map goes to the server exactly as given; this method adds only
        // the API key.
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<SigninResponse> signinResponse = retrofit.create(ApiInterface.class).signin(AppConfig.WASHBOARD_KEY, phoneOrMailWithPassword);
            signinResponse.enqueue(callback);
            return true;
        }
        return false;
    }

    
    public static boolean signinPHRequest(Callback<SigninResponse> callback, Map<String, String> phoneOrMailWithPassword) {
        Log.i("Retrofit", "Signin...");

        // Same guard and boolean contract as signinRequest, but it calls the signinph endpoint.
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<SigninResponse> signinResponse = retrofit.create(ApiInterface.class).signinph(AppConfig.WASHBOARD_KEY, phoneOrMailWithPassword);
            signinResponse.enqueue(callback);
            return true;
        }
        return false;
    }

    // Get card balance.
    public static void getCardBalance(Callback<CardBalanceResponse> callback) {
        Log.i("Retrofit", "Get Card Balance...");
        // Identifies the card by AppConfig.CARD_NO rather than the account number. There is no
        // guard, so an unset card number is sent as is.
        Call<CardBalanceResponse> cardBalanceResponse = retrofit.create(ApiInterface.class).getCardBalance(
                AppConfig.WASHBOARD_KEY, AppConfig.CARD_NO, AppConfig.USER_TOKEN);
        cardBalanceResponse.enqueue(callback);
    }

    // Get Token.
    public static void getToken(Callback<TokenResponse> callback, String mainId) {

        Log.i("Retrofit", "Get Token...");

        Log.i("Okhttp-----", "AppConfig.USER_ID..." + AppConfig.USER_ID);
        Log.i("Okhttp-----", "AppConfig.DEVICE_UUID..." + AppConfig.DEVICE_UUID);
        // Only whether a token is present is logged, not the token itself.
        Log.i("Okhttp-----", "AppConfig.USER_TOKEN set..." + !TextUtils.isEmpty(AppConfig.USER_TOKEN));
        // Bundles the user id, device UUID, session token and the caller's mainId into one form
        // map, read from AppConfig at call time.
        Map<String, String> con = new HashMap<>();
        con.put("user_id", AppConfig.USER_ID);
        con.put("uuid", AppConfig.DEVICE_UUID);
        con.put("token",AppConfig.USER_TOKEN);
        con.put("main_id",mainId);

        // Sent through retrofit_7s, so this request follows that client's timeout settings rather
        // than the default client's.
        Call<TokenResponse> tokenResponse = retrofit_7s.create(ApiInterface.class).getToken(
                AppConfig.WASHBOARD_KEY, con);
        tokenResponse.enqueue(callback);
    }

    public static void getShellKey(Callback<NormalResponse> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id",AppConfig.USER_ID);
        // The token field carries VALUE_TOKEN, not USER_TOKEN. VALUE_TOKEN must be non-null
        // because the next line calls length() on it.
        map.put("token", AppConfig.VALUE_TOKEN);
        Log.i("token","token length = " + AppConfig.VALUE_TOKEN.length());
        Call<NormalResponse> call = retrofit.create(ApiInterface.class).getShellKey(AppConfig.WASHBOARD_KEY, map);
        call.enqueue(callback);
    }

    // Verify Token.
    public static void verifyToken(Callback<VerifyTokenResponse> callback) {

        // When TOKEN_LIST is "", nothing is sent and the callback is never called. A null
        // TOKEN_LIST passes this check and goes into the map.
        if(!"".equals(AppConfig.TOKEN_LIST)) {

            Log.i("Retrofit", "Verify Token...");
            Map<String, String> con = new HashMap<>();
            con.put("user_id", AppConfig.USER_ID);
            con.put("token_list", AppConfig.TOKEN_LIST);
            con.put("token", AppConfig.USER_TOKEN);
            Call<VerifyTokenResponse> verifyTokenResponse = retrofit.create(ApiInterface.class).verifyToken(
                    AppConfig.WASHBOARD_KEY, con);
            verifyTokenResponse.enqueue(callback);
        }
    }

    
    /**
     * Calls the same verifyToken endpoint as verifyToken, but takes the token list from the caller
     * and has no empty check, so an empty list is still sent.
     */
    public static void verifyTokenBackground(Callback<VerifyTokenResponse> callback, String tokenList) {
        Log.i("Retrofit", "Verify Token For background...");
        Map<String, String> con = new HashMap<>();
        con.put("user_id", AppConfig.USER_ID);
        con.put("token_list", tokenList);
        con.put("token", AppConfig.USER_TOKEN);
        Call<VerifyTokenResponse> verifyTokenResponse = retrofit.create(ApiInterface.class).verifyToken(
                AppConfig.WASHBOARD_KEY, con);
        verifyTokenResponse.enqueue(callback);
    }

    public static void register(Callback<RegisterResponse> callback, String language, Map<String, String> fullResponse) {
        Log.i("Retrofit", "Registration...");

        // language travels as its own argument beside the registration map. The outcome reaches
        // the caller only through the callback.
        Call<RegisterResponse> registerResponseCall = retrofit.create(ApiInterface.class).registerAcnt(AppConfig.WASHBOARD_KEY,
                language, fullResponse);
        registerResponseCall.enqueue(callback);
    }

    public static void validateUser(Callback<ValidateUserResponse> callback, Map<String, String> consumer) {
        Call<ValidateUserResponse> validateUserResponseCall = retrofit.create(ApiInterface.class).validateUserReg(AppConfig.WASHBOARD_KEY,
                consumer);
        validateUserResponseCall.enqueue(callback);
    }

    public static void validatePhone(Callback<ValidateUserResponse> callback, String phone_number, int country_code, String language) {
        // Here the country code is a caller-supplied int, whereas the two-argument getSMSVerify
        // always sends 1.
        Call<ValidateUserResponse> validateUserResponseCall = retrofit.create(ApiInterface.class).validatePhone(AppConfig.WASHBOARD_KEY,
                phone_number, country_code, language);
        validateUserResponseCall.enqueue(callback);
    }

    public static void registerWithPhone(Callback<RegisterWithPhoneRepository> callback, Map<String, String> consumer) {
        // Uses the same pass-through pattern as validateUser: the caller builds the whole form and
        // only the API key is added.
        Call<RegisterWithPhoneRepository> validateUserResponseCall = retrofit.create(ApiInterface.class).registerWithPhone(AppConfig.WASHBOARD_KEY,
                consumer);
        validateUserResponseCall.enqueue(callback);
    }

    public static void bindUserPhone(Callback<RegisterWithPhoneRepository> callback, Map<String, String> consumer) {
        // Same pattern as registerWithPhone and the same response type, but it calls the bind
        // endpoint.
        Call<RegisterWithPhoneRepository> validateUserResponseCall = retrofit.create(ApiInterface.class).bindUserPhone(AppConfig.WASHBOARD_KEY,
                consumer);
        validateUserResponseCall.enqueue(callback);
    }

    // Get Room Status.
    public static void getRoomStatus(Callback<RoomStatusResponse> callback, String roomId) {
        Log.i("Retrofit", "Get Room Status...");
        // Sends roomId together with the session token, without any guard.
        Call<RoomStatusResponse> roomStatusResponse = retrofit.create(ApiInterface.class).getRoomStatus(AppConfig.WASHBOARD_KEY, roomId, AppConfig.USER_TOKEN);
        roomStatusResponse.enqueue(callback);
    }

    
    public static void getTransactionHistory(Callback<TransactionResponse> callback) {
        // Skips the request, leaving the callback uncalled, unless both the account number and the
        // session token are non-empty. getUsageHistory and getRefundHistory use the same check.
        if(!"".equals(AppConfig.ACNT_NO) && !"".equals(AppConfig.USER_TOKEN)) {
            Log.i("Retrofit", "Get Transaction History...");
            Call<TransactionResponse> transactionResponse = retrofit.create(ApiInterface.class).getTransactionHistory(AppConfig.WASHBOARD_KEY,
                    AppConfig.ACNT_NO, AppConfig.USER_TOKEN);
            transactionResponse.enqueue(callback);
        }
    }

    
    public static void getUsageHistory(Callback<UsageResponse> callback) {
        if(!"".equals(AppConfig.ACNT_NO) && !"".equals(AppConfig.USER_TOKEN)) {
            Log.i("Retrofit", "Get Usage History...");
            Call<UsageResponse> usageResponse = retrofit.create(ApiInterface.class).getUsageHistory(AppConfig.WASHBOARD_KEY,
                    AppConfig.ACNT_NO, AppConfig.USER_TOKEN);
            usageResponse.enqueue(callback);
        }
    }

    
    public static void getCreditBalance(Callback<BalanceResponse> callback) {
        Log.i("Retrofit", "Get Credit Balance...");
        // Credit and bonus balances come from separate endpoints that share BalanceResponse, so
        // one callback type can serve both. Neither call is guarded.
        Call<BalanceResponse> creditBalanceResponse = retrofit.create(ApiInterface.class).getCreditBalance(AppConfig.WASHBOARD_KEY,
                AppConfig.ACNT_NO, AppConfig.USER_TOKEN);
        creditBalanceResponse.enqueue(callback);
    }

    
    public static void getBonusBalance(Callback<BalanceResponse> callback) {
        Log.i("Retrofit", "Get Bonus Balance...");
        Call<BalanceResponse> bonusBalanceResponse = retrofit.create(ApiInterface.class).getBonusBalance(AppConfig.WASHBOARD_KEY,
                AppConfig.ACNT_NO, AppConfig.USER_TOKEN);
        bonusBalanceResponse.enqueue(callback);
    }


    public static void getSMSVerify(Callback<SMSModel> callback, String phone){
        Log.i("Retrofit", "send SMS verify code ...");
        // Always sends 1 as the country code; the three-argument overload sends any other code.
        Call<SMSModel> smsModelCall = retrofit.create(ApiInterface.class).getVerifyNumber(
                AppConfig.WASHBOARD_KEY, phone, 1
        );
        smsModelCall.enqueue(callback);
    }

    
    public static void getSMSVerify(Callback<SMSModel> callback, String phone, int countryCode){
        Log.i("Retrofit", "自定义code send SMS verify code ...");
        Call<SMSModel> smsModelCall = retrofit.create(ApiInterface.class).getVerifyNumber(
                AppConfig.WASHBOARD_KEY, phone, countryCode
        );
        smsModelCall.enqueue(callback);
    }

    
    public static void getNewMessage(Callback<NewMessageResponse> callback, String ts) {
        Log.i("Retrofit", "get new message...");
        // ts is passed through as given; this method does not check its format.
        Call<NewMessageResponse> newMessageResponseCall = retrofit.create(ApiInterface.class).getNewMessage(
                AppConfig.WASHBOARD_KEY, AppConfig.ACNT_NO, AppConfig.USER_TOKEN, ts);

        newMessageResponseCall.enqueue(callback);
    }

    
    public static void getHistoryMessage(Callback<HistoryMessageResponse> callback, int page, int pageNum) {
        Log.i("Retrofit", "get History message...");
        // The page numbers are turned into decimal strings, so page 2 with pageNum 20 is sent as
        // "2" and "20".
        Call<HistoryMessageResponse> historyMessageResponseCall = retrofit.create(ApiInterface.class).getMessageHistory(
                AppConfig.WASHBOARD_KEY, AppConfig.ACNT_NO, AppConfig.USER_TOKEN, ""+page, ""+pageNum);
        historyMessageResponseCall.enqueue(callback);
    }

    
    public static void getDetailMessage(Callback<DetailMessageResponse> callback, String messageid) {
        Log.i("Retrofit", "get Detail message...");
        Call<DetailMessageResponse> historyMessageResponseCall = retrofit.create(ApiInterface.class).getMessageDetail(
                AppConfig.WASHBOARD_KEY, AppConfig.ACNT_NO, AppConfig.USER_TOKEN, messageid);
        historyMessageResponseCall.enqueue(callback);
    }

    
    public static void updateUserBonus(Callback<ResponseBody> callback, String code, String phone) {
        Log.i("Retrofit", "updateUserBonus...");
        // The caller's code and phone are combined with a fixed country_code "1" and country "US".
        // This request therefore always carries those two values, whatever the user's country.
        Map<String, String> con = new HashMap<>();
        con.put("user_id", AppConfig.USER_ID);
        con.put("country_code", "1");
        con.put("country", "US");
        con.put("ver_code",code);
        con.put("phone",phone);

        Call<ResponseBody> responseBodyCall = retrofit.create(ApiInterface.class).updateUserBonus(
                AppConfig.WASHBOARD_KEY, con);
        responseBodyCall.enqueue(callback);
    }

    
    public static void verifyReferCode(Callback<ResponseBody> callback, String roomCode, String referCode) {
        Log.i("Retrofit", "verifyReferCode...");

        // Scoped to the current AppConfig.LOCATION_ID. The callback receives a raw OkHttp
        // ResponseBody, which it must read or close so the connection is released.
        Call<ResponseBody> responseBodyCall = retrofit.create(ApiInterface.class).verifyReferCode(
                AppConfig.WASHBOARD_KEY,AppConfig.LOCATION_ID,roomCode, referCode);
        responseBodyCall.enqueue(callback);
    }

    
    public static void setReferredMark(Callback<ResponseBody> callback) {
        Log.i("Retrofit", "setReferredMark...");

        // Identifies the user only by token and id; like the other ResponseBody calls, parsing the
        // reply is the callback's job.
        Call<ResponseBody> responseBodyCall = retrofit.create(ApiInterface.class).setReferredMark(
                AppConfig.WASHBOARD_KEY,AppConfig.USER_TOKEN,AppConfig.USER_ID);
        responseBodyCall.enqueue(callback);
    }


    
    public static void getReferring(Callback<ResponseBody> callback) {
        Log.i("Retrofit", "getReferring...");

        Call<ResponseBody> responseBodyCall = retrofit.create(ApiInterface.class).getReferring(
                AppConfig.WASHBOARD_KEY,AppConfig.USER_TOKEN,AppConfig.USER_ID);
        responseBodyCall.enqueue(callback);
    }

    
    public static void updateReferring(Callback<ResponseBody> callback) {
        Log.i("Retrofit", "updateReferring...");

        // The fourth argument is always "" from this method, so callers cannot supply a value for
        // it.
        Call<ResponseBody> responseBodyCall = retrofit.create(ApiInterface.class).updateReferring(
                AppConfig.WASHBOARD_KEY,AppConfig.USER_TOKEN,AppConfig.USER_ID,"");
        responseBodyCall.enqueue(callback);
    }


    public static void doCoinCollection(Callback<CoinCollectionResponse> callback, String tokenList) {
        // An empty tokenList skips the request and the callback is never called. The list is sent
        // under the key collection_list, not token_list as in the verify calls.
        if(!"".equals(tokenList)) {

            Log.i("Retrofit", "coin collection...");
            Map<String, String> con = new HashMap<>();
            con.put("user_id", AppConfig.USER_ID);
            con.put("collection_list", tokenList);
            con.put("token", AppConfig.USER_TOKEN);
            Call<CoinCollectionResponse> coinCollectionResponse = retrofit.create(ApiInterface.class).collectCoin(
                    AppConfig.WASHBOARD_KEY, con);
            coinCollectionResponse.enqueue(callback);
        }
    }

    
    public static void getAccountInfo(Callback<AccountInfoResponse> callback) {
        Log.i("Retrofit", "Get User Info...");

        // Unlike the balance calls, this one also depends on AppConfig.LOCATION_ID, so it needs a
        // selected location as well as an account.
        Call<AccountInfoResponse> accountInfoResponse = retrofit.create(ApiInterface.class).getAccountInfo(AppConfig.WASHBOARD_KEY,
                AppConfig.ACNT_NO, AppConfig.USER_TOKEN, AppConfig.LOCATION_ID);
        accountInfoResponse.enqueue(callback);
    }

    
    /**
     * In this overload every machine and location field comes from the caller; only user_phone and
     * user_email are read from AppConfig.
     */
    public static void sendProblem(Callback<SendProblemResponse> callback, String problemType, String elaborate, String serialNumber,
                                   String roomId, String machineType, String machineNumber, String locationId) {

        Log.i("Retrofit", "Send user problem...");

        Map<String, String> con = new HashMap<>();
        con.put("problem_type", problemType);
        con.put("elaborate",elaborate);
        con.put("serial_number",serialNumber);
        con.put("location_id", locationId);
        con.put("room_id", roomId);
        con.put("machine_type", machineType);
        con.put("machine_number", machineNumber);

        // TextUtils.isEmpty treats null and "" alike, so a missing phone is sent as the literal
        // "N/A" rather than being left out of the map.
        if (TextUtils.isEmpty(AppConfig.USER_PHONE)) {
            con.put("user_phone", "N/A");
        } else {
            con.put("user_phone", AppConfig.USER_PHONE);
        }
        if (TextUtils.isEmpty(AppConfig.USER_NAME)) {
            con.put("user_email", "N/A");
        } else {
            // The email field is filled from USER_NAME, with the same "N/A" fallback when that
            // field is null or empty.
            con.put("user_email", AppConfig.USER_NAME);
        }

        Call<SendProblemResponse> sendProblemResponse = retrofit.create(ApiInterface.class).sendUserProblem(AppConfig.WASHBOARD_KEY,
                con);
        sendProblemResponse.enqueue(callback);
    }

    /**
     * Identical to the seven-argument overload except that location_id is read from
     * AppConfig.LOCATION_ID.
     */
    public static void sendProblem(Callback<SendProblemResponse> callback, String problemType, String elaborate, String serialNumber,
                                   String roomId, String machineType, String machineNumber) {

        Log.i("Retrofit", "Send user problem...");

        Map<String, String> con = new HashMap<>();
        con.put("problem_type", problemType);
        con.put("elaborate",elaborate);
        con.put("serial_number",serialNumber);
        con.put("location_id", AppConfig.LOCATION_ID);
        con.put("room_id", roomId);
        con.put("machine_type", machineType);
        con.put("machine_number", machineNumber);

        if (TextUtils.isEmpty(AppConfig.USER_PHONE)) {
            con.put("user_phone", "N/A");
        } else {
            con.put("user_phone", AppConfig.USER_PHONE);
        }
        if (TextUtils.isEmpty(AppConfig.USER_NAME)) {
            con.put("user_email", "N/A");
        } else {
            con.put("user_email", AppConfig.USER_NAME);
        }

        Call<SendProblemResponse> sendProblemResponse = retrofit.create(ApiInterface.class).sendUserProblem(AppConfig.WASHBOARD_KEY,
                con);
        sendProblemResponse.enqueue(callback);
    }

    /**
     * Same as the six-argument overload, except that machineType is normalised against the
     * context's string resources before it is sent.
     */
    public static void sendProblem(Context context, Callback<SendProblemResponse> callback, String problemType, String elaborate, String serialNumber,
                                   String roomId, String machineType, String machineNumber) {

        Log.i("Retrofit", "Send user problem...");

        Map<String, String> con = new HashMap<>();
        con.put("problem_type", problemType);
        con.put("elaborate",elaborate);
        con.put("serial_number",serialNumber);
        con.put("location_id", AppConfig.LOCATION_ID);
        con.put("room_id", roomId);

        Log.e("setting","machine type1: "+machineType);
        // A localized French machine type is sent as its English name.
        if (!machineType.toLowerCase().equals("dryer") && !machineType.toLowerCase().equals("washer")) {
            if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                if(machineType.equals(context.getString(R.string.sr2_fragment_dryer))){
                    machineType = "Dryer";
                }else{
                    machineType = "Washer";
                }
            }
        }
        Log.e("setting","machine type2: "+machineType);
        con.put("machine_type", machineType);
        con.put("machine_number", machineNumber);

        if (TextUtils.isEmpty(AppConfig.USER_PHONE)) {
            con.put("user_phone", "N/A");
        } else {
            con.put("user_phone", AppConfig.USER_PHONE);
        }
        if (TextUtils.isEmpty(AppConfig.USER_NAME)) {
            con.put("user_email", "N/A");
        } else {
            con.put("user_email", AppConfig.USER_NAME);
        }

        Call<SendProblemResponse> sendProblemResponse = retrofit.create(ApiInterface.class).sendUserProblem(AppConfig.WASHBOARD_KEY,
                con);
        sendProblemResponse.enqueue(callback);
    }


    public static void getAutoRefill(Callback<AutoRefillResponse> callback) {
        Log.i("Retrofit", "Get Bonus Balance...");
        Call<AutoRefillResponse> autoRefillResponseCall = retrofit.create(ApiInterface.class).getAutoRefill(AppConfig.WASHBOARD_KEY,
                AppConfig.ACNT_NO, AppConfig.USER_TOKEN);
        autoRefillResponseCall.enqueue(callback);
    }

    
    public static void getRefundHistory(Callback<RefundResponse> callback) {
        if(!"".equals(AppConfig.ACNT_NO) && !"".equals(AppConfig.USER_TOKEN)) {
            Log.i("Retrofit", "Get refund History...");
            Call<RefundResponse> usageResponse = retrofit.create(ApiInterface.class).getRefundHistory(AppConfig.WASHBOARD_KEY,
                    AppConfig.ACNT_NO, AppConfig.USER_TOKEN, "0");
            Log.w("-----",""+AppConfig.ACNT_NO+"+"+"1000");
            usageResponse.enqueue(callback);
        }
    }

    public static boolean thirdPartyPHSigninRequest(Callback<ThirdPartySigninResponse> callback, Map<String, String> phoneNumberWithPassword) {

        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            // Same guard and boolean contract as signinRequest, but it calls the third-party phone
            // sign-in endpoint.
            Call<ThirdPartySigninResponse> signinResponse = retrofit.create(ApiInterface.class).thirdPHSignin(AppConfig.WASHBOARD_KEY, phoneNumberWithPassword);
            signinResponse.enqueue(callback);
            return true;
        }
        return false;
    }

    public static boolean thirdPartySigninRequest(Callback<ThirdPartySigninResponse> callback, Map<String, String> phoneNumberWithPassword) {
        Log.i("Retrofit", "Signin...");

        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            // Third-party counterpart of signinRequest: the credential map is forwarded as is, and
            // true only means the request was enqueued.
            Call<ThirdPartySigninResponse> signinResponse = retrofit.create(ApiInterface.class).thirdSignin(AppConfig.WASHBOARD_KEY, phoneNumberWithPassword);
            signinResponse.enqueue(callback);
            return true;
        }
        return false;
    }

    public static boolean thirdPartyRegisterRequest(Callback<ThirdPartyRegisterResponse> callback, Map<String, String> info) {
        Log.i("Retrofit", "Signin...");

        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            // The registration info map is forwarded unchanged. A false return means no request
            // was sent and the callback will not run.
            Call<ThirdPartyRegisterResponse> signinResponse = retrofit.create(ApiInterface.class).thirdRegister(AppConfig.WASHBOARD_KEY, info);
            signinResponse.enqueue(callback);
            return true;
        }
        return false;
    }

    
    public static void sendFeedback(Callback<NormalResponse> callback, String content) {
        Log.i("Retrofit", "feedback...");

        // Sends the user id and location id with the free-text content; none of the three is
        // checked first.
        Call<NormalResponse> feedBackListResponse = retrofit.create(ApiInterface.class).sendFeedBack(AppConfig.WASHBOARD_KEY,
                AppConfig.USER_ID, AppConfig.LOCATION_ID,content);
        feedBackListResponse.enqueue(callback);
    }

    
    public static void getHelpLink(Callback<HelpLinkResponse> callback) {
        Log.i("Retrofit", "Get Help Link...");


        // The help link is requested with only the API key and session token.
        Call<HelpLinkResponse> helpLinkResponse = retrofit.create(ApiInterface.class).getHelpLink(AppConfig.WASHBOARD_KEY,
                AppConfig.USER_TOKEN);
        helpLinkResponse.enqueue(callback);

    }


    
    public static void uploadCheckMachine(Callback<NormalResponse> callback, Map<String, String> conv) {
        Log.i("Retrofit", "uploadCheckMachine...");
        // The caller builds the whole form and only the API key is added; the request is never
        // guarded.
        Call<NormalResponse> helpLinkResponse = retrofit.create(ApiInterface.class).uploadCheckMachine(AppConfig.WASHBOARD_KEY,
                conv);
        helpLinkResponse.enqueue(callback);
    }

    
    public static void sendProblemNew(Callback<SendProblemResponse> callback, String machineType, String problemType, String elaborate,
                                      String machineNumber) {

        Log.i("Retrofit", "Send user problem...");

        Map<String, String> con = new HashMap<>();
        // This variant has no serial number or room id, always takes location_id from AppConfig
        // and posts to sendUserProblemNew instead of sendUserProblem.
        con.put("location_id", AppConfig.LOCATION_ID);

        con.put("problem_type", problemType);
        con.put("elaborate",elaborate);

        con.put("machine_type", machineType);//机器类型
        con.put("machine_number", machineNumber);

        if (TextUtils.isEmpty(AppConfig.USER_PHONE)) {
            con.put("user_phone", "N/A");
        } else {
            con.put("user_phone", AppConfig.USER_PHONE);
        }
        if (TextUtils.isEmpty(AppConfig.USER_NAME)) {
            con.put("user_email", "N/A");
        } else {
            con.put("user_email", AppConfig.USER_NAME);
        }

        Call<SendProblemResponse> sendProblemResponse = retrofit.create(ApiInterface.class).sendUserProblemNew(AppConfig.WASHBOARD_KEY,
                con);
        sendProblemResponse.enqueue(callback);
    }

    
    public static void getSubAccounts(Map<String, String> con, Callback<SubAccountsList> callback) {
        // The five sub-account and history methods share this guard. When the URL or key is empty,
        // no request is made and the callback never runs, and with no return value the caller
        // cannot tell.
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<SubAccountsList> subAccountsListCall = retrofit.create(ApiInterface.class).getSubAccountsMethod(
                    AppConfig.WASHBOARD_KEY, con);
            subAccountsListCall.enqueue(callback);
        }
    }

    
    public static void getHistoryRecord(Map<String, String> con, Callback<HistoryRecord> callback) {
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<HistoryRecord> subAccountsListCall = retrofit.create(ApiInterface.class).getHistoryRecord(
                    AppConfig.WASHBOARD_KEY, con);
            subAccountsListCall.enqueue(callback);
        }
    }

    
    public static void addSubAccounts(Map<String, String> con, Callback<ValidateUserResponse> callback) {
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<ValidateUserResponse> validateUserResponseCall = retrofit.create(ApiInterface.class).addSubAccount(
                    AppConfig.WASHBOARD_KEY, con);
            validateUserResponseCall.enqueue(callback);
        }
    }

    
    public static void delSubAccounts(Map<String, String> con, Callback<ValidateUserResponse> callback) {
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<ValidateUserResponse> validateUserResponseCall = retrofit.create(ApiInterface.class).delSubAccount(
                    AppConfig.WASHBOARD_KEY, con);
            validateUserResponseCall.enqueue(callback);
        }
    }

    
    public static void modifySubAccounts(Map<String, String> con, Callback<ValidateUserResponse> callback) {
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<ValidateUserResponse> validateUserResponseCall = retrofit.create(ApiInterface.class).modifySubAccount(
                    AppConfig.WASHBOARD_KEY, con);
            validateUserResponseCall.enqueue(callback);
        }
    }

    
    public static void getHistoryAccount(Map<String, String> con, Callback<SubAccountsList> callback) {
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<SubAccountsList> subAccountsListCall = retrofit.create(ApiInterface.class).getHistorySubAccount(
                    AppConfig.WASHBOARD_KEY, con);
            subAccountsListCall.enqueue(callback);
        }
    }

    public static boolean selectLanguageRequest(Callback<SelectLanguageResponse> callback, Map<String, String> lanInfo) {

        Log.i("Retrofit", "selectLanguage...");

        // Returns whether the request was enqueued, using the same URL and key check as
        // signinRequest; the caller's language map is sent unchanged.
        if(!"".equals(AppConfig.WASHBOARD_URL) && !"".equals(AppConfig.WASHBOARD_KEY)) {
            Call<SelectLanguageResponse> selectLanguageResponseCall = retrofit.create(ApiInterface.class)
                    .selectLanguage(AppConfig.WASHBOARD_KEY, lanInfo);
            selectLanguageResponseCall.enqueue(callback);
            return true;
        }
        return false;
    }
}
