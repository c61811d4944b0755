/*
 * Runs the sign-in screen: email and password login, Google and Facebook login, and a follow-up
 * step that binds a phone number to accounts that lack one. Before any login request goes out, a
 * chain of callbacks sets up the backend: vendor id, then washboard key, then washboard URLs, then
 * location details and an API-version probe. getVendorIdFrom records which entry point started the
 * chain, so locationCallback knows whether to open registration, send the pending sign-in or just
 * stop. A successful sign-in fills static AppConfig fields, then opens the main or service-only
 * screen. When the account has no phone and the portal version number is above 2100, it first asks
 * for a phone, validates it and hands off to RegistrationV2Activity.
 */
package com.evvolin.kiosoft2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.FaceBookUserInfo;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.models.country_info_model;
import com.evvolin.kiosoft2.modules.ConfigApiModule;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.responseModels.SMSModel;
import com.evvolin.kiosoft2.responseModels.SigninResponse;
import com.evvolin.kiosoft2.responseModels.ThirdPartySigninResponse;
import com.evvolin.kiosoft2.responseModels.VendorIdResponse;
import com.evvolin.kiosoft2.responseModels.WashboardKeyResponse;
import com.evvolin.kiosoft2.responseModels.WashboardUrlResponse;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.MyLoginButton;
import com.evvolin.kiosoft2.utils.ProgressDialogLoading;
import com.evvolin.kiosoft2.utils.StatusBarUtils;
import com.evvolin.kiosoft2.utils.StrUtils;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.utils.customview.FormatXEditText;
import com.evvolin.kiosoft2.utils.customview.PhoneEditextView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SigninActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    @BindView(R.id.signin_location) TextView locText;
    @BindView(R.id.signin_address) TextView addrText;
    @BindView(R.id.progress_bar_signin) RelativeLayout progressBar;
    @BindView(R.id.signin_email) EditText mEmail;
    @BindView(R.id.signin_password) EditText mPassword;
    @BindView(R.id.signin_forget) TextView mForgotPwrd;
    @BindView(R.id.signin_rescan) TextView mRescan;
    @BindView(R.id.signin_reg_btn) Button mRegistrationBtn;
    @BindView(R.id.signin_signin_btn) Button mSigninBtn;
    @BindView(R.id.ll_thirdparty) LinearLayout ll_thirdparty;

    //sign in region country start
    //Google
    private SignInButton sign_in_button;
    /**
     * Built in onCreate with enableAutoManage, connected in onStart and disconnected in onStop
     * only while connected; signIn needs it to build the chooser intent.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code used to start the Google chooser; onActivityResult hands only results with this
     * code to handleSignInResult.
     */
    private  static int RC_SIGN_IN = 10001;
    //sign in region country end

    //facebook Start
    private MyLoginButton bt_facebook;
    /**
     * Must see every onActivityResult call, or the LoginManager callbacks registered in onCreate
     * never fire.
     */
    private com.facebook.CallbackManager mCallbackManager;
    private TextView tv_1;
    //facebook End
    private AccessToken mAccessToken;
    /**
     * The views from here to rl_select_country make up the inline phone-binding panel that
     * showNewConfirm opens and that onClickBack and onBackPressed close.
     */
    @BindView(R.id.tv_confirm) TextView tv_confirm;
    @BindView(R.id.rl_confirm) LinearLayout rl_confirm;
    @BindView(R.id.reg_phone) PhoneEditextView reg_phone;
    @BindView(R.id.btn_back) ImageView btn_back;
    @BindView(R.id.rl_select_country) RelativeLayout rl_select_country;

    // CONVENIENCE FIELDS
    HashMap<String, String> mData;
    /**
     * Set to this activity in onCreate; the dialogs and network checks in the callbacks use it as
     * their Context.
     */
    Context mContext;
    private String TAG = "Signin";


    /**
     * Static, so they outlive this activity instance. They are set only in signinCallback on a 200
     * reply, and showInputCodeDialog and showNewConfirm copy them into the registration data. A
     * third-party login does not set them, so they keep whatever the last password sign-in left in
     * this process, or "".
     */
    private static String emailStr = "";
    private static String pwdStr = "";
    /**
     * The number entered in the phone step, stripped of formatting by getPhoneNum in the panel
     * path; it goes into the validatePhone call and the RegistrationV2Activity extras.
     */
    String tiedPhone = "";

    // SHARED_PREFERENCES
    SharedPreferences sharedPref;
    private  String userid;
    private String email;
    private  String username;
    /**
     * "1" for Facebook and "2" for Google; sent as the "source" field of the third-party request
     * and stored in AppConfig.THIRD_BOARD on success.
     */
    private String source;
    private boolean isConnecting;
    /**
     * Tells locationCallback, in the sign-in case, to send thirdPartySigninRequest instead of the
     * password request, and stops onResume from restarting the chain while a third-party flow is
     * pending. Most failure handlers reset it to false.
     */
    private boolean isThirdParty = false;

    /**
     * Only ever assigned "--" (in onCreate), so every '"--".equals(mLocationName)' test in this
     * class is true and the vendor-id chain runs on each sign-in, registration and qualifying
     * resume.
     */
    String mLocationName;
    /**
     * Static redirect code passed to RegistrationV2Activity as "toReg". The sign-in callbacks set
     * it before opening the phone step, and onResume reuses it when the activity is relaunched
     * with redirect "fromRegV2".
     */
    private static int TO_REG;
    static final int GET_VENDOR_ID_FROM_RESUME = 1;
    static final int GET_VENDOR_ID_FROM_SIGNIN = 2;
    static final int GET_VENDOR_ID_FROM_REG = 3;
    /**
     * Holds one of the three GET_VENDOR_ID_FROM_* values; it is set just before
     * ConfigApiModule.getVendorId and read in locationCallback to choose what happens after setup.
     */
    int getVendorIdFrom;
    @BindView(R.id.text_countryCode) TextView text_countryCode;
    @BindView(R.id.sp_area) Spinner sp_area;
    /**
     * Filled from country.json in showNewConfirm; spinner positions index straight into this list.
     */
    List<country_info_model> phone_area_code;
    /**
     * Dialing code picked for the phone step; only the value 1 turns on the 10-digit check and the
     * PhoneEditLis formatting. It is 0 until showInputCodeDialog or the spinner sets it.
     */
    int countryCode;
    String country_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_signin);
        //状态栏适配
         StatusBarUtils.adapterStatusBar(this,R.color.col_State_Sign_M,R.color.col_State_Sign_Low);
        Log.e("setting_login--Sys", Utils.GetSysDefaultLanguage());
        Log.e("setting_login--App", Utils.GetAppLocalLanguage(this));
        getSupportActionBar().hide();
        // Logs out any cached Facebook session, so each visit to this screen starts a fresh
        // Facebook login.
        LoginManager.getInstance().logOut();

        sharedPref = getSharedPreferences("com.evvolin.kiosoft.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        mContext = this;
        // Must run before the addrText and mEmail calls below, which use bound views.
        ButterKnife.bind(this);
        mLocationName = "--";
        addrText.setText(mLocationName);
        // Fills the email box with the stored user name only when no email is stored, and moves
        // the cursor to the end of it.
        if (AppConfig.USER_EMAIL == null || "".equals(AppConfig.USER_EMAIL)) {
            mEmail.setText(AppConfig.USER_NAME);
            mEmail.setSelection(mEmail.getText().length());

        }
        // A limit of 14 fits a fully formatted US number: "(555) 123-4567" is 1+3+1+1+3+1+4 = 14
        // characters.
        reg_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        reg_phone.addTextChangedListener(new PhoneEditLis());

        // Only warns when offline; the Google and Facebook setup below still runs.
        if (!Utils.isNetworkAvailable(mContext)) {
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
        }
        // Google sign in region start
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestId()
                .build();

        // The options ask for email and id, so handleSignInResult can read getEmail and getId.
        // enableAutoManage ties the client to this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        sign_in_button = findViewById(R.id.sign_in_button);

        sign_in_button.setSize(SignInButton.SIZE_STANDARD);
        sign_in_button.setScopes(gso.getScopeArray());
        // Sends Google button clicks to this.onClick, which disables the button and starts signIn.
        sign_in_button.setOnClickListener(this);
        // Google sign in region end

        // Facebook sign in region start
        mCallbackManager = CallbackManager.Factory.create();
        bt_facebook = findViewById(R.id.facebook_login_button);

        // Requests the email permission so the Graph "me" request can return an email field.
        bt_facebook.setReadPermissions("email");

        // Callbacks registered on the button itself do nothing; login handling is in the
        // LoginManager callback below.
        bt_facebook.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //登录成功之后
            }

            @Override
            public void onCancel() {
                //点击取消时的操作.
            }

            @Override
            public void onError(FacebookException error) {
                //登录失败时的操作
            }
        });
        // Callback registration
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            // Sets source to "1" and starts the async Graph request, which fills USER_ID and
            // USER_NAME through facebookCallback. When setup is needed, it also starts the
            // vendor-id chain in sign-in mode. The two run independently, so
            // thirdPartySigninRequest sends whatever those fields hold when the location step
            // finishes.
            @Override
            public void onSuccess(LoginResult loginResult) {
                source = "1";
                getUserFacebookBasicInfo(facebookCallback);
                if ("".equals(AppConfig.WASHBOARD_URL) || "--".equals(mLocationName)) {
                    getVendorIdFrom = GET_VENDOR_ID_FROM_SIGNIN;
                    isThirdParty= true;
                    ConfigApiModule.getVendorId(vendorIdCallback);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                // A Facebook error shows a dialog only when the device is offline; other errors
                // pass silently.
                if (!Utils.isNetworkAvailable(mContext)) {
                    CommonDialog.openSingleDialog(mContext,getString(R.string.err_title_server_new),getString(R.string.err_msg_try_again_new));
                }
            }
        });
        // Facebook sign in region end
    }

    /**
     * Launches the Google account chooser; the result comes back through onActivityResult with
     * RC_SIGN_IN. source is set right after the launch, but before any result can arrive.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
        source = "2";
    }

    //当接收到的结果改变时此回调被触发
    private void handleSignInResult(GoogleSignInResult result) {
        // On success it copies the Google identity into AppConfig and marks the flow as
        // third-party, so the chain in sign-in mode ends in thirdPartySigninRequest. On failure it
        // dismisses the progress dialog and re-enables the button that onClick disabled.
        Log.i("SigninTrace", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            Log.i("SigninTrace", "成功");
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                Log.i("SigninTrace", "用户名是:" + acct.getDisplayName());
                Log.i("SigninTrace", "用户email是:" + acct.getEmail());
                Log.i("SigninTrace", "用户头像是:" + acct.getPhotoUrl());
                Log.i("SigninTrace", "用户Id是:" + acct.getId());

                // With an email, both USER_NAME and USER_EMAIL take it; without one, USER_NAME
                // takes the display name and USER_EMAIL keeps its previous value.
                if (acct.getEmail() != null && !"".equals(acct.getEmail())) {
                    AppConfig.USER_NAME = acct.getEmail();
                    AppConfig.USER_EMAIL = acct.getEmail();
                } else {
                    AppConfig.USER_NAME = acct.getDisplayName();
                    AppConfig.USER_ID = acct.getId();
                }
                AppConfig.USER_ID = acct.getId();
                isThirdParty = true;
                // No request is sent here; locationCallback sends thirdPartySigninRequest when the
                // chain reaches its sign-in case.
                if ("".equals(AppConfig.WASHBOARD_URL) || "--".equals(mLocationName)) {
                    getVendorIdFrom = GET_VENDOR_ID_FROM_SIGNIN;
                    ConfigApiModule.getVendorId(vendorIdCallback);
                    Log.i("SigninTrace", "WASHBOARD_URL");
                }
            }
        } else {
            ProgressDialogLoading.dismiss();
            sign_in_button.setEnabled(true);
            Log.i("SigninTrace", "没有成功" + result.getStatus());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Closes the phone panel and clears USER_ID left by the sign-in that opened it, then restores
     * the sign-in status-bar colors that showNewConfirm changed.
     */
    @OnClick(R.id.btn_back)
    void onClickBack(){

        AppConfig.USER_ID = "";
        rl_confirm.setVisibility(View.GONE);
        StatusBarUtils.adapterStatusBar(this,R.color.col_State_Sign_M,R.color.col_State_Sign_Low);

    }
    //Events
    @OnClick(R.id.signin_forget)
    void onClickForgetPwrdBtn() {
        // Opens the password-reset screen only when online; this activity stays on the back stack.
        if (Utils.isNetworkAvailable(mContext)) {
            startActivity(new Intent(mContext, ForgetActivity.class));
        } else {
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
        }
    }

    //应此点击按钮重新刷新扫描
    @OnClick(R.id.signin_rescan)
    void onClickRescanBtn() {
        // Starts SrcActivity with flag "click" without finishing this screen, so Back returns
        // here.
        Intent replaceIntent = new Intent(this, SrcActivity.class);
        replaceIntent.putExtra("flag", "click");
        startActivity(replaceIntent);
    }

    @OnClick(R.id.signin_reg_btn)
    void onClickRegistrationBtn() {
        // If setup is already done, a portal version number above 2100 picks
        // RegistrationV2Activity. Otherwise the chain runs in registration mode, and
        // locationCallback opens registration only if both BT and mobile capability are "true".
        if (Utils.isNetworkAvailable(mContext)) {
            //从新获取VendorId
            if (!("".equals(AppConfig.WASHBOARD_URL) || "--".equals(mLocationName))) { //如果之前VendorId没有获取成功 从新获取
                if (2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                    Utils.changeActivity(SigninActivity.this, RegistrationV2Activity.class);
                } else {
                    Utils.changeActivity(SigninActivity.this, RegistrationActivity.class);
                }
            } else {
                ProgressDialogLoading.show(this);
                getVendorIdFrom = GET_VENDOR_ID_FROM_REG;
                ConfigApiModule.getVendorId(vendorIdCallback);
            }
        } else {
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
        }
    }

    @OnClick(R.id.signin_signin_btn)
    void onClickSigninBtn() {
        // Hides the keyboard before the checks, so any error dialog or progress view is not
        // covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Forces the password path in locationCallback even if an earlier third-party attempt left
        // the flag set.
        isThirdParty = false;
        String email = "";
        String password = "";
        email = mEmail.getText().toString();
        password = mPassword.getText().toString();

        // USER_EMAIL is cleared for password logins; only the third-party paths refill it.
        AppConfig.USER_EMAIL ="";
        if (Utils.isNetworkAvailable(mContext)) {
            // An empty email or password sends no request: focus moves to the empty field and the
            // keyboard opens.
            if (TextUtils.isEmpty(email)) {
                mEmail.setFocusable(true);
                mEmail.setFocusableInTouchMode(true);
                mEmail.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mEmail.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEmail, 0);
            } else if (TextUtils.isEmpty(password)) {
                mPassword.setFocusable(true);
                mPassword.setFocusableInTouchMode(true);
                mPassword.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPassword, 0);
            } else {
                isConnecting = true;
                ProgressDialogLoading.show(this);
                // When setup is needed, the current field values are read again in
                // locationCallback after the chain, so edits made meanwhile are what get sent.
                if (!("".equals(AppConfig.WASHBOARD_URL) || "--".equals(mLocationName))) { //如果之前VendorId没有获取成功 从新获取
                    signinRequest(email,password);
                } else {
                    getVendorIdFrom = GET_VENDOR_ID_FROM_SIGNIN;
                    ConfigApiModule.getVendorId(vendorIdCallback);
                }
            }
        } else {
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
        }
    }


    /**
     * 键盘回退 设置
     */
    @Override
    public void onBackPressed() {
        // While the phone panel is open, Back only closes it and clears USER_ID; it leaves the
        // activity only when the panel is hidden.
        if(rl_confirm.getVisibility() == View.VISIBLE){
            AppConfig.USER_ID = "";
            rl_confirm.setVisibility(View.GONE);
            StatusBarUtils.adapterStatusBar(this,R.color.col_State_Sign_M,R.color.col_State_Sign_Low);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume. After a Google result, handleSignInResult has
        // already set the sign-in mode, and the isThirdParty guard keeps resume from overwriting
        // it with GET_VENDOR_ID_FROM_RESUME. In resume mode, locationCallback only dismisses
        // progress.
        super.onResume();
        Log.e(TAG, "onResume: sign_in_button.setEnabled(true);" );
        //Initialization VendorId
        if (Utils.isNetworkAvailable(mContext)) {
            //从新获取VendorId
            if ("".equals(AppConfig.WASHBOARD_URL) || "--".equals(mLocationName)) {
                ProgressDialogLoading.show(this);
                if (!isThirdParty){
                    getVendorIdFrom = GET_VENDOR_ID_FROM_RESUME;
                    ConfigApiModule.getVendorId(vendorIdCallback);
                }else{
                    ProgressDialogLoading.dismiss();
                }
            }
        }
        // getIntent returns the launching intent, so while it carries redirect "fromRegV2" every
        // resume of a non-third-party flow reopens the phone step with the static TO_REG. Below
        // 2380 it uses the dialog; otherwise it uses the panel.
        Intent intent = getIntent();
        String flag = intent.getStringExtra("redirect");
        if(!isThirdParty && "fromRegV2".equals(flag)) {
            progressBar.setVisibility(View.GONE);
            if(2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)){
                showInputCodeDialog(TO_REG);
            }else{
                showNewConfirm(TO_REG);
            }

        }else {

            Log.e("onResume", "Google sign in Resume");
        }

    }

    /**
     * Get location
     */
    private void getLocation() {
        // getLocation returning false means no request was sent. The error dialog's dismiss
        // listener then clears SRC and returns to SrcActivity.
        if (!WbApiModule.getLocation(locationCallback)) {
            ProgressDialogLoading.dismiss();
            sign_in_button.setEnabled(true);
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new), requestFailListener);
        }
    }

    /**
     * Probes the SMS verify endpoint with an empty argument only to learn the server API level
     * from the reply; getVerifyCodeCallback does the parsing.
     */
    private void getIsNewApi(){
        WbApiModule.getSMSVerify(getVerifyCodeCallback,"");
    }

    retrofit2.Callback<SMSModel> getVerifyCodeCallback = new retrofit2.Callback<SMSModel>() {
        @Override
        public void onResponse(retrofit2.Call<SMSModel> call, Response<SMSModel> response) {
            String sms_status = "";
            if(response !=null){
                try {
                    String strBody = response.errorBody().string();
                    if (strBody.contains("message")){
                        //V2
                        if(strBody.contains("sms_status")){
                            ConfigManager.saveIsNewApi("V2");
                            AppConfig.API_STATUS = "V2";
                            JSONObject m = new JSONObject(strBody);
                            sms_status = m.optString("sms_status");
                        }else{
                            //V1
                            ConfigManager.saveIsNewApi("V1");
                            AppConfig.API_STATUS = "V1";

                            sms_status = "open";
                        }
                    }else{
                        ConfigManager.saveIsNewApi("V0");
                        AppConfig.API_STATUS = "V0";
                    }

                } catch (IOException | JSONException e) {
                    // If reading or parsing fails, API_STATUS may already be saved, but sms_status
                    // stays "" and IS_SMS_ENABLE is left unchanged.
                    e.printStackTrace();
                }

                // Only the exact values "open" and "close" change the flag; any other value keeps
                // the previous setting.
                if ("open".equals(sms_status)){
                    RegistrationActivity.IS_SMS_ENABLE = true;
                }else if("close".equals(sms_status)){
                    RegistrationActivity.IS_SMS_ENABLE = false;
                }

            }else{
                ConfigManager.saveIsNewApi("V0");
                AppConfig.API_STATUS = "V0";
            }

        }

        @Override
        public void onFailure(Call<SMSModel> call, Throwable t) {
            // A network failure of the probe clears isThirdParty and shows the retry dialog, while
            // location loading may still be running in parallel.
            isThirdParty = false;
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
        }
    };

    /**
     * Get vendor ID callback
     */
    private retrofit2.Callback<VendorIdResponse> vendorIdCallback = new retrofit2.Callback<VendorIdResponse>() {
        // First step of the setup chain: a 200 reply saves the vendor id and asks for the
        // washboard key. Progress is shown again because the Facebook path starts the chain
        // without showing it.
        @Override
        public void onResponse(retrofit2.Call<VendorIdResponse> call, Response<VendorIdResponse> response) {
            int resCode = response.code();
            String errMsg = Utils.getErrorFromResponse(response);
            switch (resCode) {
                case 200:
                    ProgressDialogLoading.show(SigninActivity.this);
                    ConfigManager.saveVendorId(response.body().getVendorId());
                    ConfigApiModule.getWashboardKey(washboardKeyCallback);
                    break;
                // Any non-200 reply shows the server's error text; dismissing the dialog clears
                // the stored SRC and returns to SrcActivity through requestFailListener.
                default:
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_src), errMsg, requestFailListener);
                    ProgressDialogLoading.dismiss();
                    sign_in_button.setEnabled(true);

                    break;
            }
        }

        // A transport failure ends the chain: it dismisses progress, re-enables the Google button
        // and shows a retry dialog without leaving the screen.
        @Override
        public void onFailure(retrofit2.Call<VendorIdResponse> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            isThirdParty = false;
            sign_in_button.setEnabled(true);
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    /**
     * Get washboard key callback
     */
    private retrofit2.Callback<WashboardKeyResponse> washboardKeyCallback = new retrofit2.Callback<WashboardKeyResponse>() {
        // Second step: stores the API key in AppConfig and requests the washboard URLs; errors are
        // handled the same way as in vendorIdCallback.
        @Override
        public void onResponse(retrofit2.Call<WashboardKeyResponse> call, Response<WashboardKeyResponse> response) {
            String errMsg = Utils.getErrorFromResponse(response);
            switch (response.code()) {
                case 200:
                    AppConfig.WASHBOARD_KEY = response.body().getWashboardApiKey();

                    ConfigApiModule.getWashboardUrls(washboardUrlCallback);
                    break;
                default:
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_src), errMsg, requestFailListener);
                    ProgressDialogLoading.dismiss();
                    sign_in_button.setEnabled(true);

                    break;
            }
        }

        @Override
        public void onFailure(retrofit2.Call<WashboardKeyResponse> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            sign_in_button.setEnabled(true);
            isThirdParty = false;
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    /**
     * Get washboard url callback
     */
    private retrofit2.Callback<WashboardUrlResponse> washboardUrlCallback = new retrofit2.Callback<WashboardUrlResponse>() {
        // Third step: joins host and port with ":", e.g. host "wb.host" and port "8443" give
        // "wb.host:8443", for both the washboard and value-code URLs.
        @Override
        public void onResponse(retrofit2.Call<WashboardUrlResponse> call, Response<WashboardUrlResponse> response) {
            String errMsg = Utils.getErrorFromResponse(response);
            switch (response.code()) {
                case 200:
                    AppConfig.WASHBOARD_URL = response.body().getWashboardUrl() + ":" + response.body().getWashboardPort();
                    Log.e("imtest", "body:" + JSON.toJSONString(response.body()));
                    AppConfig.VALUE_URL = response.body().getValueCodeUrl() + ":" + response.body().getValueCodePort();
                    // initRetrofit and the config save happen before the two WbApiModule calls
                    // below. Location loading and the API probe then run in parallel, and neither
                    // waits for the other.
                    WbApiModule.initRetrofit();
                    ConfigManager.saveWashboardConfig();
                    getLocation();
                    getIsNewApi();
                    break;
                default:
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_src), errMsg, requestFailListener);
                    ProgressDialogLoading.dismiss();
                    sign_in_button.setEnabled(true);

                    break;
            }
        }

        @Override
        public void onFailure(retrofit2.Call<WashboardUrlResponse> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            sign_in_button.setEnabled(true);
            isThirdParty = false;
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    /**
     * Location callback
     */
    private retrofit2.Callback<LocationResponse> locationCallback = new retrofit2.Callback<LocationResponse>() {
        // Final step: copies the location's settings into AppConfig and saves them, sets which
        // third-party buttons show, records room facts, then resumes the flow that getVendorIdFrom
        // names.
        @Override
        public void onResponse(retrofit2.Call<LocationResponse> call, Response<LocationResponse> response) {
            Log.w("Okhttp-----","locationCallback");
            int resCode = response.code();
            String errMsg = Utils.getErrorFromResponse(response);
            switch (resCode) {
                case 200:
                    try {
                        AppConfig.LOCATION_NAME = response.body().getLocationName();
                        AppConfig.SITE_CODE = response.body().getSiteCode();
                        AppConfig.ZIPCODE = response.body().getZipCode();
                        AppConfig.DEVICE_TYPE = response.body().getDeviceType();
                        AppConfig.MACHINE_METHOD = response.body().getMethod();
                        AppConfig.LOCATION_CODE = response.body().getUln();
                        AppConfig.BT_CAPABILITY = response.body().getBtCapability();
                        AppConfig.MOBIL_CAPABILITY = response.body().getMobilCapability();
                        AppConfig.SMS_Ability = response.body().getSmsAbility();
                        AppConfig.BONUS_Ability = response.body().getBonusAbility();
                        AppConfig.LAUNDRY_PORTAL_VERSION = response.body().getLaundryPortalVersion();

                        AppConfig.REFERRAL_Ability = response.body().getReferalAbility();
                        AppConfig.OFFLINE = response.body().getOffline();

                        AppConfig.LOCATION_ID = response.body().getLocationId();

                        AppConfig.GOOGLE_ABILITY = response.body().getGoogleAbility();
                        AppConfig.FACEBOOK_ABILITY = response.body().getFacebookAbility();

                        AppConfig.HIDE_REFUND = response.body().getHideRefund();

                        AppConfig.SERVICE_ONLY = response.body().getServiceOnly();

                        // With a portal version number of 2100 or less, the whole third-party row
                        // is hidden whatever the Google and Facebook flags say.
                        if(2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)){
                            ll_thirdparty.setVisibility(View.VISIBLE);
                            if("1".equals(AppConfig.GOOGLE_ABILITY)){
                                sign_in_button.setVisibility(View.VISIBLE);
                            }else{
                                sign_in_button.setVisibility(View.GONE);
                            }
                            if("1".equals(AppConfig.FACEBOOK_ABILITY)){
                                // Facebook shows only when its flag is "1" and one of the listed
                                // AppDict checks holds; otherwise it stays hidden.
                                if(AppDict.isHercules() || AppDict.isCeclaundrypay() || AppDict.isALS() || AppDict.isPILIP() || AppDict.isNAL()
                                  || AppDict.isJLSPay() || AppDict.isNWLPay() || AppDict.isWASHCOPay()){
                                    bt_facebook.setVisibility(View.VISIBLE);
                                }else{
                                    bt_facebook.setVisibility(View.GONE);
                                }
                            }else{
                                bt_facebook.setVisibility(View.GONE);
                            }
                        }else{
                            ll_thirdparty.setVisibility(View.GONE);
                        }
                        List<LocationResponse.Room> rooms = response.body().getRooms();

                        // Rooms whose name starts with ":LC:" mark the location as having a location code
                        ConfigManager.saveIfHaveLC(false);

                        ConfigManager.saveRoomList(rooms);
                        // Reads the list back through ConfigManager after saving it. Spaces are
                        // removed before the prefix test, so ": LC: Room A" becomes ":LC:RoomA"
                        // and sets the flag.
                        for (int i=0;i<ConfigManager.getRoomList().size ();i++){
                            String ss = (ConfigManager.getRoomList().get (i).getRoomName ()).replaceAll (" ","");
                            Log.e ("0099", "11onResponse: "+ss );
                            if (ss.length ()>=4 && (ss.substring (0,4)).equals (":LC:")){
                                ConfigManager.saveIfHaveLC (true);
                            }
                        }

                        // A null and an empty room list are both saved as "empty".
                        if(rooms == null || rooms.isEmpty()){
                            // no rooms
                            ConfigManager.saveNoRooms("empty");

                        } else {
                            ConfigManager.saveNoRooms("not_empty");
                        }

                        ConfigManager.saveLocationInfo();

                        addrText.setText(AppConfig.LOCATION_NAME);
                        switch (getVendorIdFrom){
                            // Registration opens only when both capability strings are exactly
                            // "true"; otherwise an incompatibility message shows and the user
                            // stays here.
                            case GET_VENDOR_ID_FROM_REG:
                                ProgressDialogLoading.dismiss();
                                if ("true".equals(AppConfig.BT_CAPABILITY) && "true".equals(AppConfig.MOBIL_CAPABILITY)) {
                                    if (2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                                        Utils.changeActivity(SigninActivity.this, RegistrationV2Activity.class);
                                    } else {
                                        Utils.changeActivity(SigninActivity.this, RegistrationActivity.class);
                                    }
                                } else {
                                    CommonDialog.openSingleDialog(SigninActivity.this, "", getString(R.string.location_not_mobile_compatible));
                                }
                                break;
                            // Re-enables the Google button and sends the pending login, choosing
                            // by isThirdParty between the third-party request and the password
                            // request with the current fields.
                            case GET_VENDOR_ID_FROM_SIGNIN:
                                sign_in_button.setEnabled(true);
                                String email = mEmail.getText().toString();
                                String password = mPassword.getText().toString();
                                Log.w("SigninTrace","isThirdParty=" + isThirdParty);
                                if(isThirdParty){
                                    thirdPartySigninRequest();
                                }else{
                                    signinRequest(email, password);
                                }
                                break;
                            case GET_VENDOR_ID_FROM_RESUME:
                            default:
                                ProgressDialogLoading.dismiss();
                                break;
                        }

                    } catch (NullPointerException ne) {
                        // Any null body or null-dependent call above ends here; it shows the
                        // location-not-found dialog, whose dismiss returns to SrcActivity.
                        ProgressDialogLoading.dismiss();
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_loc_not_found), errMsg, requestFailListener);
                    }
                    break;
                default:
                    ProgressDialogLoading.dismiss();
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_loc_not_found), errMsg, requestFailListener);
                    break;
            }
        }

        @Override
        public void onFailure(retrofit2.Call<LocationResponse> call, Throwable t) {
            // Unlike the non-200 case, a network failure here does not return to SrcActivity; the
            // user stays on this screen.
            ProgressDialogLoading.dismiss();
            isThirdParty = false;
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };


    /**
     * Signin request
     *
     * @param email
     * @param password
     */
    private void signinRequest(String email, String password) {
        // Language is "1" for English and "2" for any other language. The AppDict.isPILIP variant
        // also sends srcode and uses a separate endpoint.
        if (AppDict.isPILIP()) { //ph login start
            String language ;
            if(!AppConfig.CURRENT_LANGUAGE.equals("en")){
                language = "2";
            }else{
                language = "1";
            }
            Map<String, String> data = new HashMap<>();
            data.put("login", email);
            data.put("password", password);
            data.put("srcode", AppConfig.SRC);
            data.put("language", language);

            // A false result means the request was not sent, so the callback will not run and
            // progress must be dismissed here.
            boolean res = WbApiModule.signinPHRequest(signinCallback, data);
            if (!res) {
                ProgressDialogLoading.dismiss();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                return;
            }

        } else {  //ph login end
            String language ;
            if(!AppConfig.CURRENT_LANGUAGE.equals("en")){
                language = "2";
            }else{
                language = "1";
            }
            Map<String, String> data = new HashMap<>();
            data.put("login", email);
            data.put("password", password);
            data.put("language", language);
            boolean res = WbApiModule.signinRequest(signinCallback, data);
            if (!res) {
                ProgressDialogLoading.dismiss();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                return;
            }
        }
    }

    /**
     * Signin callback
     */
    private retrofit2.Callback<SigninResponse> signinCallback = new retrofit2.Callback<SigninResponse>() {
        @Override
        public void onResponse(retrofit2.Call<SigninResponse> call, Response<SigninResponse> response) {
            // On 200 it stores the typed credentials in the statics that the phone step reuses,
            // copies account data into AppConfig, and then either asks for a phone or opens the
            // next screen.
            ProgressDialogLoading.dismiss();
            int resCode = response.code();
            String errMsg = Utils.getErrorFromResponse(response);
            switch (resCode) {
                case 200:
                    pwdStr = mPassword.getText().toString();
                    emailStr = mEmail.getText().toString();

                    AppConfig.USER_PHONE = response.body().getPhone();

                    AppConfig.USER_ID = response.body().getUserId();
                    AppConfig.ACNT_NO = response.body().getAccountNo();
                    AppConfig.ACNT_BALANCE = response.body().getAccountBalance();
                    AppConfig.USER_TOKEN = response.body().getToken();

                    // The user level is saved through ConfigManager right away, while the other
                    // fields are saved later by saveUserInfo, and only on the path that opens the
                    // next screen.
                    ConfigManager.saveUserLevel(response.body().getUserLevel());
                    AppConfig.USER_NAME = emailStr;
                    AppConfig.PWD = pwdStr;

                    AppConfig.AUTO_REFILL = response.body().getAutoRefill();
                    // Without a card number, both card fields are set to "" rather than left from
                    // an earlier login.
                    if(response.body().getCardNo()!=null){
                        AppConfig.CARD_NO = response.body().getCardNo();
                        AppConfig.CARD_BALANCE = response.body().getCardBalance();
                    }else{
                        AppConfig.CARD_NO = "";
                        AppConfig.CARD_BALANCE = "";
                    }
                    AppConfig.IS_GET_BONUS = response.body().getBonus();

                    AppConfig.REFERRING=response.body().getReferring();
                    AppConfig.REFERRED=response.body().getReferred();
                    AppConfig.AMOUNT_REFERRED = response.body().getAccountReferred();

                    // The phone step runs only for accounts with no phone when the version number
                    // is above 2100. Example: an empty phone with version number 2300 gives the
                    // dialog, because 2300 is below 2380; 2400 would give the inline panel.
                    if(TextUtils.isEmpty(AppConfig.USER_PHONE) &&  2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)){
                        TO_REG = RegistrationV2Activity.REDIRECT_FROM_ORIGINAL_OLD_USER;
                        if(2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                            showInputCodeDialog(TO_REG);
                        }else {
                            showNewConfirm(TO_REG);
                        }
                    }else {
                        // saveUserInfo runs only on this path, so accounts sent to the phone step
                        // are not saved yet. SERVICE_ONLY "1" opens ServiceOnlyActivity unless
                        // AppDict.isPILIP holds; finish takes sign-in off the back stack.
                        ConfigManager.saveUserInfo();
                        Intent intent;
                        if("1".equals(AppConfig.SERVICE_ONLY) && !AppDict.isPILIP()){
                            intent = new Intent(SigninActivity.this, ServiceOnlyActivity.class);
                        }else {
                            intent = new Intent(SigninActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    ProgressDialogLoading.dismiss();
                    // The server's banned-account text is swapped for the localized deactivated
                    // message; any other error text is shown as received.
                    if (errMsg!=null && errMsg.contains("This account is banned for a reason.")){
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), getString(R.string.account_deactivated));
                    }else{
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), errMsg);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(retrofit2.Call<SigninResponse> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            isThirdParty = false;
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    /**
     * Request failed
     */
    private DialogInterface.OnDismissListener requestFailListener = new DialogInterface.OnDismissListener() {
        // Used by the setup-chain and location errors: dismissing the dialog drops the stored SRC
        // and sends the user back to SrcActivity to scan again.
        @Override
        public void onDismiss(DialogInterface dialog) {
            ConfigManager.removeSrc();
            Utils.changeActivity(SigninActivity.this, SrcActivity.class);
        }
    };


    @Override
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        // Google results are routed by request code, but every result also goes to the Facebook
        // CallbackManager, which handles only its own codes.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("SigninTrace", "requestCode==" + requestCode + ",resultCode==" + resultCode + ",data==" + data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // 点击事件监听，当点击按钮的时候执行登录操作
    @Override
    public void onClick( View v) {
        // Only the Google button is handled here. It is disabled before launch to block double
        // starts, and re-enabled by handleSignInResult on failure, by the chain's error handlers
        // or by locationCallback's sign-in case.
        if (v.getId() == R.id.sign_in_button) {
            //加动画
            ProgressDialogLoading.show(this);
            sign_in_button.setEnabled(false);

            Log.i("SigninTrace", "点击了登录按钮");
            if (!Utils.isNetworkAvailable(mContext)) {
                ProgressDialogLoading.dismiss();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_refill_title), getString(R.string.check_internet_and_try));
                sign_in_button.setEnabled(true);
            } else {
                isThirdParty = true;
                signIn();
            }

        }
    }

    //连接成功调用此方法
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A Google connection failure only clears isThirdParty; no message is shown.
        isThirdParty = false;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Sends the identity that the Google or Facebook handlers put in AppConfig, with source and
     * language. AppDict.isPILIP adds srcode and uses its own endpoint. If the request is not sent,
     * USER_ID is cleared so the half-set identity is not reused.
     */
    public void thirdPartySigninRequest(){
        Log.w("SigninTrace","thirdPartySigninRequest");
        String language ;
        if(AppConfig.CURRENT_LANGUAGE.equals("en")){
            language = "1";
        }else{
            language = "2";
        }
        Map<String, String> data = new HashMap<>();
        data.put("userid", AppConfig.USER_ID);
        data.put("name", AppConfig.USER_NAME);
        data.put("source", source);
        data.put("language", language);
        if (AppDict.isPILIP()) { //ph login start
            data.put("srcode", AppConfig.SRC);
            boolean res = WbApiModule.thirdPartyPHSigninRequest(thirdPartySigninResponseCallback, data);
            if (!res) {
                ProgressDialogLoading.dismiss();
                AppConfig.USER_ID = "";
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            }
        } else {  //ph login end
            boolean res = WbApiModule.thirdPartySigninRequest(thirdPartySigninResponseCallback, data);
            if (!res) {
                ProgressDialogLoading.dismiss();
                AppConfig.USER_ID = "";
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            }
        }
    }

    private retrofit2.Callback<ThirdPartySigninResponse> thirdPartySigninResponseCallback = new retrofit2.Callback<ThirdPartySigninResponse>() {
        @Override
        public void onResponse(Call<ThirdPartySigninResponse> call, Response<ThirdPartySigninResponse> response) {
            ProgressDialogLoading.dismiss();
            int errCode = response.code();
            String errMsg = Utils.getErrorFromResponse(response);
            switch (errCode) {
                case 200:
                    if(response.body().getStatus()!=null && response.body().getStatus().equals("200")){
                        AppConfig.USER_PHONE = response.body().getPhone();
                        AppConfig.USER_ID = response.body().getUserId();
                        // If the body email is null, USER_NAME becomes null here; the check below
                        // only adds USER_EMAIL when an email is present.
                        AppConfig.USER_NAME = response.body().getEmail();
                        AppConfig.ACNT_NO = response.body().getAccountNo();
                        AppConfig.ACNT_BALANCE = response.body().getAccountBalance();
                        AppConfig.THIRD_BOARD = source;

                        if(response.body().getEmail()!=null){
                            AppConfig.USER_NAME = response.body().getEmail();
                            AppConfig.USER_EMAIL = response.body().getEmail();
                        }

                        AppConfig.USER_TOKEN = response.body().getToken();
                        AppConfig.AUTO_REFILL = response.body().getAutorefill();
                        AppConfig.IS_GET_BONUS = response.body().getBonus();
                        AppConfig.REFERRING=response.body().getReferring();
                        AppConfig.REFERRED=response.body().getReferred();
                        AppConfig.AMOUNT_REFERRED = response.body().getAccountReferred();
                        if(response.body().getCardNo()!=null){
                            AppConfig.CARD_NO = response.body().getCardNo();
                            AppConfig.CARD_BALANCE = response.body().getCardBalance();
                        }else{
                            AppConfig.CARD_NO = "";
                            AppConfig.CARD_BALANCE = "";
                        }
                        // Same phone-step rule as the password path, but with the third-party
                        // redirect code, so RegistrationV2Activity can tell the two apart.
                        if(TextUtils.isEmpty(AppConfig.USER_PHONE) && 2100 < Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)){
                            TO_REG = RegistrationV2Activity.REDIRECT_FROM_3rd_OLD_USER;
                            if(2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                                showInputCodeDialog(TO_REG);
                            }else {
                                showNewConfirm(TO_REG);
                            }
                        } else{
                            ConfigManager.saveUserInfo();
                            Intent intent;
                            if("1".equals(AppConfig.SERVICE_ONLY) && !AppDict.isPILIP()){
                                intent = new Intent(SigninActivity.this, ServiceOnlyActivity.class);
                            }else {
                                intent = new Intent(SigninActivity.this, MainActivity.class);
                            }
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        String msg = response.body().getMsg();
                        if (msg!=null && msg.contains("This account is banned for a reason.")){
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), getString(R.string.account_deactivated));
                        }else {
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), msg);
                        }
                    }
                    break;
                case 206://一级填写邮箱 FFFFFF
                    // 206 leads to the email step: the server's user id and the source are kept,
                    // and a registration map is built for EmailActivity.
                    AppConfig.USER_ID = response.body().getUserId();
                    AppConfig.THIRD_BOARD = source;
                    // Go to register second step page
                    Map<String,String> mData = new HashMap<>();
                    // USER_EMAIL here is whatever the Google or Facebook handler set, or the ""
                    // set by onClickSigninBtn if the provider gave no email. The two password
                    // fields are fixed literals.
                    mData.put("email",AppConfig.USER_EMAIL);
                    mData.put("password","FFFFFF");
                    mData.put("confirm_password","FFFFFF");
                    mData.put("sitecode",  AppConfig.SITE_CODE);
                    mData.put("location_code",  AppConfig.LOCATION_CODE);
                    mData.put("userid",  response.body().getUserId());

                    // Cast to HashMap so the map goes in as a Serializable extra; EmailActivity
                    // reads it under "3rdData".
                    Intent intent = new Intent(SigninActivity.this, EmailActivity.class);
                    intent.putExtra("3rdData",(HashMap)mData);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    AppConfig.USER_ID = "";
                    ProgressDialogLoading.dismiss();
                    if (errMsg!=null && errMsg.contains("This account is banned for a reason.")){
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), getString(R.string.account_deactivated));
                    }else {
                        CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), errMsg);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Call<ThirdPartySigninResponse> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            // Clears USER_ID so a failed third-party attempt leaves no identity for a later
            // request.
            AppConfig.USER_ID = "";
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };
    /**
     * A non-empty Facebook email becomes both USER_EMAIL and USER_NAME; otherwise USER_NAME takes
     * the profile name. USER_ID always takes the Facebook id.
     */
    FacebookUserInfoCallback facebookCallback = new FacebookUserInfoCallback() {
        @Override
        public void onCompleted(FaceBookUserInfo info) {
            Log.w(TAG,"facebookCallback");
            if(info.email != null & !("".equals(info.email))){
                AppConfig.USER_EMAIL = info.email;
                AppConfig.USER_NAME = info.email;
            }else{
                AppConfig.USER_NAME = info.userName;
            }
            AppConfig.USER_ID = info.id;
        }
        @Override
        public void onFailed(String message) {
           // A failed profile fetch only clears isThirdParty; a setup chain already running still
           // reaches locationCallback, which then sends the password request.
           isThirdParty = false;
        }
    };
    /**
     * Lets the static Graph helper report a parsed profile or a failure message without holding a
     * reference to this activity.
     */
    public interface FacebookUserInfoCallback{
        void onCompleted(FaceBookUserInfo info);
        void onFailed(String message);
    }

    /**
     * Static; uses the current Facebook access token and runs the Graph "me" request
     * asynchronously, so the callback runs later. A null callback returns without sending
     * anything.
     */
    public static void getUserFacebookBasicInfo(final FacebookUserInfoCallback callback){
        Log.i("FbGraph","准备获取facebook用户基本信息");
        if(callback == null)
            return;
        GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // With no response, or a response without a JSON object, the callback gets
                // onFailed; the second case adds the Graph error type and message to the text.
                if (response== null){
                    callback.onFailed("无法获取用户基本信息");
                    return;
                }
                Log.i("FbGraph","获取用户基本信息完毕，object是"+object);
                JSONObject data = response.getJSONObject();
                Log.i("FbGraph","而response 的object是"+data);
                if(data == null){
                    callback.onFailed("无法获取用户基本信息2"+response.getError().getErrorType()+"   "+response.getError().getErrorMessage());
                }else{
                    FaceBookUserInfo info = new FaceBookUserInfo();
                    info.id = getFacebookGraphResponseString(data,"id");
                    info.firstName = getFacebookGraphResponseString(data,"first_name");
                    info.lastName = getFacebookGraphResponseString(data,"last_name");
                    info.userName = getFacebookGraphResponseString(data,"name");
                    info.birthday = getFacebookGraphResponseString(data,"birthday");
                    info.updateTime = getFacebookGraphResponseString(data,"updated_time");
                    info.email = getFacebookGraphResponseString(data,"email");
                    info.gender = getFacebookGraphResponseString(data,"gender");
                    callback.onCompleted(info);
                }
            }
        });
        // Sets the comma-separated field list the Graph request returns. Fields not in it, such as
        // birthday, reach the parser missing and come back as "".
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email," +
                "first_name,last_name,gender,locale,timezone,updated_time,verified");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * 获取facebook返回的JSONObject里的字符串数据
     * @param data  返回的JSONObject数据
     * @param flag   对应的字段名
     * @return  获取到的字段数据
     */
    private static String getFacebookGraphResponseString(JSONObject data,String flag){
        // A missing key gives "" instead of an exception, so an absent email reaches
        // facebookCallback as "" and counts as no email.
        String result;
        try{
            result = data.getString(flag);
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        Log.i("FbGraph","获取用户信息 flag="+flag+"   结果是"+result);
        return result;
    }

    /**
     * Dialog form of the phone step, fixed to US numbers. OK checks the number, builds the
     * registration map from the stored credentials, and calls validatePhone; a 200 reply opens
     * RegistrationV2Activity and finishes. Each error reopens the dialog, and Cancel also logs out
     * of Facebook.
     */
    private void showInputCodeDialog(int toReg){
                countryCode = 1;// the dialog takes US numbers, as validatePhone below
                country_name = "US";
                //加载布局
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_input_code, null);
                //获取里面控件

                FormatXEditText vcv_phone = dialogView.findViewById(R.id.vcv_phone);

                CommonDialog.openDoubleDialog(mContext, getString(R.string.dialog_ok), getString(R.string.dialog_cancel), "", "", new DialogInterface.OnClickListener() {
                    //此方法实现点击确定事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        //得到内容
                        tiedPhone = vcv_phone.getInputContent();
                        AppConfig.USER_PHONE = tiedPhone;

                        Log.i(TAG, "showInputCodeDialog: vcv_phone==" + vcv_phone.getInputContent());
                        // An empty entry, or anything other than exactly 10 digits while the code
                        // is 1, shows an error; e.g. "555123456" has 9 digits and fails.
                        // Dismissing the error reopens this dialog.
                        if(TextUtils.isEmpty(tiedPhone) || (countryCode == 1 && tiedPhone.length()!=10)){
                            CommonDialog.openSingleDialog(mContext, "", getString(R.string.number_10_digits), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                    showInputCodeDialog(toReg);
                                }
                            });
                        }else{
                            ProgressDialogLoading.show(SigninActivity.this);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("email", emailStr);
                            data.put("password", pwdStr);
                            data.put("confirm_password", pwdStr);
                            data.put("sitecode",  AppConfig.SITE_CODE);
                            data.put("location_code",  AppConfig.LOCATION_CODE);
                            data.put("phone",  tiedPhone);
                            data.put("country_code",  countryCode+"");
                            data.put("country",  country_name);
                            // Kept in a field so the async callback can put it in the intent; a
                            // later submit replaces it before an earlier reply arrives.
                            mData = data;

                            WbApiModule.validatePhone(new retrofit2.Callback<ValidateUserResponse>() {
                                @Override
                                public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                                    ProgressDialogLoading.dismiss();
                                    int errCode = response.code();
                                    String errMsg = Utils.getErrorFromResponse(response);
                                    switch (errCode) {
                                        case 200:
                                            Intent newintent = new Intent(SigninActivity.this, RegistrationV2Activity.class);
                                            newintent.putExtra("phone", tiedPhone);
                                            newintent.putExtra("data", mData);
                                            newintent.putExtra("toReg", toReg);
                                            newintent.putExtra("country_code", countryCode+"");
                                            newintent.putExtra("country", country_name);
                                            startActivity(newintent);
                                            finish();
                                            break;
                                        default:
                                            CommonDialog.openSingleDialog(mContext, "", errMsg, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    showInputCodeDialog(toReg);
                                                }
                                            });

                                            break;
                                    }
                                }

                                @Override
                                public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                                    ProgressDialogLoading.dismiss();
                                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                                    t.printStackTrace();
                                }
                            }, tiedPhone, 1,AppConfig.CURRENT_LANGUAGE.equals("en") ? "1" : "2");
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    //此方法实现点击取消事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling ends the Facebook session but leaves USER_ID and other
                        // AppConfig values set by the sign-in.
                        LoginManager.getInstance().logOut();
                        dialog.dismiss();
                    }
                },dialogView);
    }

    /**
     * Formats US numbers as "(XXX) XXX-XXXX" while typing; it does nothing unless countryCode is
     * 1. setText fires this watcher again with count equal to the new length, and those counts
     * never match the 0 or 1 checked here, so it does not recurse.
     */
    class PhoneEditLis implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(countryCode == 1 ){
                int le = s.toString().length();

                // count 0 means a deletion. Example: "(555)" (length 5) becomes "555"; "(555)
                // 123-" (length 10) drops the dash and becomes "(555) 123".
                if(count==0){
                    if(le==5){
                        reg_phone.setText(s.subSequence(1,4));
                    }

                    if(le==10){
                        reg_phone.setText(s.subSequence(0,9));
                    }
                }
                // count 1 means one character was typed. Example: "5551" (length 4) becomes "(555)
                // 1"; "(555) 1234" (length 10) becomes "(555) 123-4".
                if(count==1){
                    if(le==4){
                        String head = s.subSequence(0,3).toString();
                        String foot = s.subSequence(3,le).toString();
                        reg_phone.setText("("+head+") "+foot);
                    }
                    if(le==10){
                        String head = s.subSequence(0,9).toString();
                        String foot = s.subSequence(9,le).toString();
                        reg_phone.setText(head+"-"+foot);
                    }

                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still showing, so it does not outlive the activity.
        ProgressDialogLoading.dismiss();
    }

    /**
     * Inline form of the phone step: shows the panel with its own status-bar colors and fills the
     * country spinner from country.json. On confirm it strips the formatting, checks the number,
     * and validates it with the chosen country code before opening RegistrationV2Activity. Each
     * call rebuilds the list and spinner.
     */
    private void showNewConfirm(final int toReg) {
        rl_confirm.setVisibility(View.VISIBLE);
        StatusBarUtils.adapterStatusBar(this,R.color.col_State_Main_M,R.color.col_State_Main_Low);

        String string = Utils.getJson("country.json");
        Gson gson = new Gson();
        Type type = new TypeToken<List<country_info_model>>() {
        }.getType();
        // Gson maps the JSON array into country_info_model entries; the spinner shows their names
        // in the same order, so a spinner position is also a list index.
        phone_area_code = gson.fromJson(string, type);

        List<String> area_code = new ArrayList<>();
        for (int i = 0; i < phone_area_code.size(); i++) {
            area_code.add(phone_area_code.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, area_code);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_area.setAdapter(adapter);
        sp_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The entry's code must be a numeric string; Integer.parseInt throws on anything
                // else.
                countryCode = (Integer.parseInt((phone_area_code.get(position).getCode())));
                country_name = phone_area_code.get(position).getShort_code();
                text_countryCode.setText("+" + countryCode);
                // Clears the number so formatting done for the old code does not carry over.
                reg_phone.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(AppDict.isPILIP()){//PH
            // Preselects spinner position 160 for this AppDict case; the selection listener then
            // fills countryCode and country_name from that entry.
            sp_area.setSelection(160);
        }

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips formatting first, so "(555) 123-4567" is checked as "5551234567". For
                // code 63 it also goes through StrUtils.getPhoneNumPH.
                tiedPhone = getPhoneNum(reg_phone);

                if(countryCode==63){//ph
                    tiedPhone = StrUtils.getPhoneNumPH(tiedPhone);
                }

                AppConfig.USER_PHONE = tiedPhone;

                // Check for valid credentials
                boolean proceed = true;
                if (TextUtils.isEmpty(tiedPhone)) {
                    // Check for valid phone number
                    CommonDialog.openSingleDialog(mContext, getString(R.string.regist_unsuccess), getString(R.string.enter_mobile_number));
                    proceed = false;
                } else if ((countryCode == 1 && tiedPhone.length()!=10)) {
                    Log.e(TAG, "onClick:2300 " );
                    CommonDialog.openSingleDialog(mContext, getString(R.string.regist_unsuccess), getString(R.string.number_10_digits));
                    proceed = false;
                }
                if (proceed) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Code and country are read again from the spinner's current position, so the
                    // request uses the visible choice.
                    countryCode =  (Integer.parseInt(phone_area_code.get(sp_area.getSelectedItemPosition()).getCode()));
                    country_name =  phone_area_code.get (sp_area.getSelectedItemPosition()).getShort_code();
                    Log.i(TAG, "onClick: countryCode" + countryCode);
                    HashMap<String, String> data = new HashMap<>();

                    data.put("email", emailStr);
                    data.put("password", pwdStr);
                    data.put("confirm_password", pwdStr);
                    data.put("sitecode", AppConfig.SITE_CODE);
                    data.put("location_code", AppConfig.LOCATION_CODE);
                    data.put("country_code", countryCode+"");
                    data.put("country", country_name);

                    data.put("phone", tiedPhone);

                    mData = data;

                    //Check for duplicated phone number
                    WbApiModule.validatePhone(new retrofit2.Callback<ValidateUserResponse>() {
                        @Override
                        public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                            progressBar.setVisibility(View.GONE);
                            int errCode = response.code();
                            String errMsg = Utils.getErrorFromResponse(response);
                            switch (errCode) {
                                case 200:
                                    //Change page
                                    Intent newintent = new Intent(SigninActivity.this, RegistrationV2Activity.class);
                                    newintent.putExtra("phone", tiedPhone);
                                    newintent.putExtra("data", mData);
                                    newintent.putExtra("toReg", toReg);
                                    Log.e(TAG, "onResponse: "+countryCode );
                                    newintent.putExtra("country_code", countryCode+"");
                                    newintent.putExtra("country", country_name);
                                    startActivity(newintent);
                                    finish();
                                    break;
                                // On a validation error the dialog's dismiss does nothing, so the
                                // panel stays open for the user to correct the number.
                                default:
                                    CommonDialog.openSingleDialog(mContext, "", errMsg, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });

                                    break;
                            }
                        }

                        @Override
                        public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                            // A network failure hides the progress view but leaves the panel open
                            // for another try.
                            progressBar.setVisibility(View.GONE);
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
                            t.printStackTrace();
                        }
                    }, tiedPhone, countryCode,AppConfig.CURRENT_LANGUAGE.equals("en") ? "1" : "2");
                }
            }
        });
    }

    /**
     * Trims, then removes dashes, parentheses and spaces; e.g. " (555) 123-4567 " gives
     * "5551234567". Empty input comes back as "".
     */
    public String getPhoneNum(EditText et_phone) {
        String number = et_phone.getText().toString().trim();
        if (!TextUtils.isEmpty(number)) {
            number = number
                    .replace("-", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace(" ", "");
        }
        return number;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the one Utils.attachBaseContext returns before the
        // activity uses it for resources.
        super.attachBaseContext(Utils.attachBaseContext(newBase));
    }
}
