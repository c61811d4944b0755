package com.evvolin.kiosoft2.interfaces;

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
import com.evvolin.kiosoft2.responseModels.LogoutResponse;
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

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The location's Washboard server. Every call sends the Washboard API key in the "X-API-KEY" header.
 */
public interface ApiInterface {

    String KEY = "X-API-KEY";

    @GET("api/location")
    Call<LocationResponse> getLocation(@Header(KEY) String key, @Query("srcode") String srcode, @Query("language") String language);

    @GET("api/main_accounts")
    Call<ChangeAccountResponse> getMainAccountList(@Header(KEY) String key, @Query("token") String token, @Query("user_id") String userId);

    @GET("api/invites")
    Call<CheckInviteResponse> checkInviteList(@Header(KEY) String key, @Query("token") String token, @Query("user_id") String userId,
                                              @Query("phone") String phone, @Query("email") String email);

    // Callers pass (apply id, "0" decline / "1" accept).
    @FormUrlEncoded
    @POST("api/invites/operation")
    Call<ValidateUserResponse> sendInviteOperation(@Header(KEY) String key, @Field("token") String token, @Field("user_id") String userId,
                                                   @Field("apply_id") String applyId, @Field("operation") String operation);

    @FormUrlEncoded
    @POST("api/signin")
    Call<SigninResponse> signin(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/signin_ph")
    Call<SigninResponse> signinph(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @GET("api/card_balance")
    Call<CardBalanceResponse> getCardBalance(@Header(KEY) String key, @Query("card_number") String cardNo, @Query("token") String token);

    @FormUrlEncoded
    @POST("api/token")
    Call<TokenResponse> getToken(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/shell_key")
    Call<NormalResponse> getShellKey(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/verify_token")
    Call<VerifyTokenResponse> verifyToken(@Header(KEY) String key, @FieldMap Map<String, String> data);

    // Callers pass the endpoint: "register" or "register_verficasion".
    @FormUrlEncoded
    @POST("api/{action}")
    Call<RegisterResponse> registerAcnt(@Header(KEY) String key, @Path("action") String action, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/validate_user")
    Call<ValidateUserResponse> validateUserReg(@Header(KEY) String key, @FieldMap Map<String, String> data);

    // Callers pass the language ("1"/"2") last.
    @FormUrlEncoded
    @POST("api/validate_phone")
    Call<ValidateUserResponse> validatePhone(@Header(KEY) String key, @Field("phone") String phone, @Field("country_code") int countryCode,
                                             @Field("language") String language);

    @FormUrlEncoded
    @POST("api/register_phone")
    Call<RegisterWithPhoneRepository> registerWithPhone(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/bind_phone")
    Call<RegisterWithPhoneRepository> bindUserPhone(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @GET("api/room_status")
    Call<RoomStatusResponse> getRoomStatus(@Header(KEY) String key, @Query("room_id") String roomId, @Query("token") String token);

    @GET("api/transactions")
    Call<TransactionResponse> getTransactionHistory(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token);

    @GET("api/usages")
    Call<UsageResponse> getUsageHistory(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token);

    @GET("api/credit_balance")
    Call<BalanceResponse> getCreditBalance(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token);

    @GET("api/bonus_balance")
    Call<BalanceResponse> getBonusBalance(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token);

    @FormUrlEncoded
    @POST("api/sms_send")
    Call<SMSModel> getVerifyNumber(@Header(KEY) String key, @Field("phone") String phone, @Field("country_code") int countryCode);

    @GET("api/messages/new")
    Call<NewMessageResponse> getNewMessage(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token,
                                           @Query("ts") String ts);

    @GET("api/messages")
    Call<HistoryMessageResponse> getMessageHistory(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token,
                                                   @Query("page") String page, @Query("page_num") String pageNum);

    @GET("api/messages/detail")
    Call<DetailMessageResponse> getMessageDetail(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token,
                                                 @Query("message_id") String messageId);

    @FormUrlEncoded
    @POST("api/user_bonus")
    Call<ResponseBody> updateUserBonus(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @GET("api/refer_code")
    Call<ResponseBody> verifyReferCode(@Header(KEY) String key, @Query("location_id") String locationId, @Query("room_code") String roomCode,
                                       @Query("refer_code") String referCode);

    @FormUrlEncoded
    @POST("api/referred_mark")
    Call<ResponseBody> setReferredMark(@Header(KEY) String key, @Field("token") String token, @Field("user_id") String userId);

    @GET("api/referring")
    Call<ResponseBody> getReferring(@Header(KEY) String key, @Query("token") String token, @Query("user_id") String userId);

    @FormUrlEncoded
    @POST("api/referring")
    Call<ResponseBody> updateReferring(@Header(KEY) String key, @Field("token") String token, @Field("user_id") String userId,
                                       @Field("amount") String amount);

    @FormUrlEncoded
    @POST("api/coin_collection")
    Call<CoinCollectionResponse> collectCoin(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @GET("api/account_info")
    Call<AccountInfoResponse> getAccountInfo(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token,
                                             @Query("location_id") String locationId);

    @FormUrlEncoded
    @POST("api/service_request")
    Call<SendProblemResponse> sendUserProblem(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/service_request_new")
    Call<SendProblemResponse> sendUserProblemNew(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/auto_refill")
    Call<AutoRefillResponse> getAutoRefill(@Header(KEY) String key, @Field("account_number") String acntNo, @Field("token") String token);

    @GET("api/refunds")
    Call<RefundResponse> getRefundHistory(@Header(KEY) String key, @Query("account_number") String acntNo, @Query("token") String token,
                                          @Query("type") String type);

    @FormUrlEncoded
    @POST("api/third_signin_ph")
    Call<ThirdPartySigninResponse> thirdPHSignin(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/third_signin")
    Call<ThirdPartySigninResponse> thirdSignin(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/third_register")
    Call<ThirdPartyRegisterResponse> thirdRegister(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/feedback")
    Call<NormalResponse> sendFeedBack(@Header(KEY) String key, @Field("user_id") String userId, @Field("location_id") String locationId,
                                      @Field("content") String content);

    @GET("api/help_link")
    Call<HelpLinkResponse> getHelpLink(@Header(KEY) String key, @Query("token") String token);

    @FormUrlEncoded
    @POST("api/check_machine")
    Call<NormalResponse> uploadCheckMachine(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/sub_accounts")
    Call<SubAccountsList> getSubAccountsMethod(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/sub_accounts/records")
    Call<HistoryRecord> getHistoryRecord(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/sub_accounts/add")
    Call<ValidateUserResponse> addSubAccount(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/sub_accounts/delete")
    Call<ValidateUserResponse> delSubAccount(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/sub_accounts/modify")
    Call<ValidateUserResponse> modifySubAccount(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/sub_accounts/history")
    Call<SubAccountsList> getHistorySubAccount(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/language")
    Call<SelectLanguageResponse> selectLanguage(@Header(KEY) String key, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("api/logout")
    Call<LogoutResponse> logout(@Header(KEY) String key, @Field("token") String token);
}
