/*
 * Runs the account-registration screen: it shows a form, checks the input when the submit text is
 * tapped, and posts it to the server. Submitting copies the form into fields, then runs the checks
 * in a fixed order. If the SMS box is ticked and the portal version is 2100 or higher, an SMS-code
 * request is sent before registering. Otherwise toReg runs straight away. A 200 reply opens a
 * dialog whose OK signs the user in with the same email and password. The sign-in stores the
 * session in AppConfig and opens MainActivity. A separate send-code button starts a one-minute
 * countdown and asks for a code.
 */
package com.evvolin.kiosoft2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.RegisterResponse;
import com.evvolin.kiosoft2.responseModels.SMSModel;
import com.evvolin.kiosoft2.responseModels.SigninResponse;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.utils.Validation;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * UI to register an account
 */
public class RegistrationActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    String TAG = "reg_debug";

    @BindView(R.id.reg_email)
    EditText mEmail;
    @BindView(R.id.reg_pwrd)
    EditText mPassword;
    @BindView(R.id.reg_pwrd_confirm)
    EditText mPasswordConf;
    @BindView(R.id.reg_phone)
    EditText mPhone;
    @BindView(R.id.reg_card_no)
    EditText mCardNo;
    @BindView(R.id.reg_conf_card_no)
    EditText mConfCardNo;
    @BindView(R.id.reg_mobile_no)
    EditText mMobileNo;
    @BindView(R.id.reg_verifyCode)
    EditText mVerifyCode;
    @BindView(R.id.reg_cvc)
    EditText mCvc;
    @BindView(R.id.reg_tv_sendSMS)
    TextView mSendSMS;

    @BindView(R.id.reg_suite_no)
    EditText mSuiteNo;

    /**
     * When this container is visible, submit reads the phone from mMobileNo instead of mPhone;
     * onCreate hides it, so on this screen mPhone is the source.
     */
    @BindView(R.id.container_bt_capability)
    LinearLayout btCapContainer;

    @BindView(R.id.rl_sms_verify)
    RelativeLayout rl_sms_verify;

    @BindView(R.id.rl_send_code)
    RelativeLayout rl_send_code;

    /**
     * When ticked, a phone number is required on submit, the send-code button is allowed to send,
     * and on version 2100 or higher an SMS request runs before registration.
     */
    @BindView(R.id.cb_note)
    CheckBox cb_note;

    /**
     * Must be ticked to register; the submit checks refuse the form with the agree-terms message
     * otherwise.
     */
    @BindView(R.id.cb_note2)
    CheckBox cb_note2;

    /**
     * Shows the terms and privacy note; onCreate attaches the clickable spans that open the two
     * dialogs.
     */
    @BindView(R.id.tv_note2)
    TextView tv_note2;

    /**
     * Its alpha shows whether isSavable passes: 1.0 when it does, 0.5 when it does not.
     */
    @BindView(R.id.tv_submit)
    TextView tv_submit;

    /**
     * Snapshot of the form taken at submit time; toReg builds its request from these, and the
     * success dialog signs in with email and password.
     */
    String email, password, pwrdConfirm, cardNo, confCardNo, cvc, suiteNo, verifyCode;
    String newPhone;
    /**
     * Set in toReg to the phone about to be sent, before the server has answered, so it holds that
     * phone even if registration fails.
     */
    public static String REG_PHONE = "";

    /**
     * Written by the submit listener and by the mPhone focus listener; toReg may replace an empty
     * value with referPhone.
     */
    String regSendPhone;
    /**
     * Set true only after a successful registration when the SMS box was ticked on version 2100 or
     * higher; every failure path of the register and SMS callbacks sets it false.
     */
    public static boolean RECEIVE_CODE = false;
    /**
     * Read only in onCreate, and only for portal versions below 2100, to decide whether the two
     * SMS rows are shown.
     */
    public static boolean IS_SMS_ENABLE = false;
    String referPhone = "";
    String referCode = "";
    /**
     * Together with referPhone, decides the phone fallback in toReg and the bonus notice shown
     * when mPhone gains focus.
     */
    private boolean referVerifySucc = false;
    /**
     * Countdown length for the send-code button: 60 × 1000 = 60000 ms in total, ticking every
     * MILLISECOND (1000 ms).
     */
    private static int ONE_MINUTE = 60 * 1000;
    private static int MILLISECOND = 1000;

    /**
     * Submit handler: it hides the keyboard, reads the form, and shows a dialog for the first
     * check that fails, so only one problem is reported per tap.
     */
    private View.OnClickListener saveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // hideSoftInputFromWindow needs a window token, which comes from the focused view, so
            // the call is skipped when nothing has focus.
            if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            email = mEmail.getText().toString();
            password = mPassword.getText().toString();
            verifyCode = mVerifyCode.getText().toString();
            pwrdConfirm = mPasswordConf.getText().toString();
            cardNo = mCardNo.getText().toString().isEmpty()? "" : mCardNo.getText().toString();
            confCardNo = mConfCardNo.getText().toString().isEmpty()? "" : mConfCardNo.getText().toString();
            cvc = mCvc.getText().toString().isEmpty()? "" : mCvc.getText().toString();
            suiteNo = mSuiteNo.getText().toString().isEmpty()? "" : mSuiteNo.getText().toString();

            // Picks the phone field that matches the visible layout; an empty field gives "" so
            // the later TextUtils.isEmpty check works.
            if(btCapContainer.getVisibility() == View.VISIBLE){
                regSendPhone =  (!mMobileNo.getText().toString().isEmpty()) ? mMobileNo.getText().toString() : "";
            }else {
                regSendPhone =  (!mPhone.getText().toString().isEmpty()) ? mPhone.getText().toString() : "";
            }

            // When email, password or confirmation is empty, the tap does nothing and no dialog
            // appears; the dimmed submit text is the only hint.
            if(isSavable()){
                if(!Validation.isValidEmail(email)){
                    CommonDialog.openSingleDialog(mContext ,getString(R.string.regist_unsuccess),getString(R.string.email_not_valid) );
                } else if(!password.equals(pwrdConfirm)){
                    CommonDialog.openSingleDialog(mContext ,getString(R.string.regist_unsuccess),getString(R.string.password_not_match) );
                }else if(!cardNo.equals(confCardNo)){
                    CommonDialog.openSingleDialog(mContext ,getString(R.string.regist_unsuccess),getString(R.string.card_number_not_match) );
                }else if(password.length() < 6 || password.length() > 16 || pwrdConfirm.length() < 6 || pwrdConfirm.length() > 16){
                    CommonDialog.openSingleDialog(mContext,getString(R.string.password_between_6_16),getString(R.string.re_enter_password));
                }else if(!cb_note2.isChecked()){
                    //Determine whether the protocol is selected
                    CommonDialog.openSingleDialog(mContext ,getString(R.string.regist_unsuccess),getString(R.string.agree_terms) );
                }else if(cb_note.isChecked() && TextUtils.isEmpty(regSendPhone)){
                    CommonDialog.openSingleDialog(mContext ,getString(R.string.regist_unsuccess),getString(R.string.enter_mobile_number) );
                } else if(cardNo.length() > 0 && cvc.length() != 3){
                    CommonDialog.openSingleDialog(mContext ,getString(R.string.regist_unsuccess),getString(R.string.cvc_with_card_number));
                }else if(cardNo.length() == 0 && cvc.length() > 0){
                    CommonDialog.openSingleDialog(mContext ,getString(R.string.regist_unsuccess),getString(R.string.enter_card_number));
                } else{
                    // The progress bar stays on until registerCallback answers; on the SMS path it
                    // spans both requests.
                    progressBar.setVisibility(View.VISIBLE);
                    // The version string is turned into a number by Utils.getNumberFromString and
                    // compared with 2100. On this path registration starts from
                    // getVerifyCodeCallback, which calls toReg whatever the SMS reply was.
                    if(cb_note.isChecked() && Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) >= 2100){
                        WbApiModule.getSMSVerify(getVerifyCodeCallback, regSendPhone);
                    }else {
                        toReg();
                    }

                }

            }
        }
    };

    /**
     * Builds the registration form from the submit snapshot plus the site and location codes from
     * AppConfig. Country is fixed to code "1" and "US". The endpoint is "register" when API_STATUS
     * is "V0" and "register_verficasion" otherwise.
     */
    private void toReg() {
        // When the referral was verified and no phone was entered, the referral phone is sent
        // instead.
        if (referVerifySucc && TextUtils.isEmpty(regSendPhone)) {
            regSendPhone = referPhone;
        }

        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);
        map.put("confirm_password", pwrdConfirm);
        map.put("ver_code", verifyCode);
        map.put("sitecode", AppConfig.SITE_CODE);
        map.put("location_code", AppConfig.LOCATION_CODE);
        map.put("cardnumber", cardNo);
        map.put("confirm_cardnumber", confCardNo);
        map.put("cvc", cvc);
        map.put("suite", suiteNo);
        map.put("phone", regSendPhone);
        map.put("country_code", "1");
        map.put("country", "US");
        map.put("referred_code", referCode);
        REG_PHONE = regSendPhone;
        if ("V0".equals(AppConfig.API_STATUS)) {
            WbApiModule.register(registerCallback, "register", map);
        } else {
            WbApiModule.register(registerCallback, "register_verficasion", map);
        }

    }

    /**
     * Handles the register reply. It turns the progress bar off first, then either shows the
     * success dialog or shows the error text pulled out of the response by
     * Utils.getErrorFromResponse.
     */
    retrofit2.Callback<RegisterResponse> registerCallback = new retrofit2.Callback<RegisterResponse>(){

        @Override
        public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {

            progressBarOff();

            final int code = response.code();
            String errMsg = Utils.getErrorFromResponse(response);
            if(code == 200){
                // Uses the same condition as the submit handler, so RECEIVE_CODE turns true only
                // when the SMS request was actually sent before registering.
                if(cb_note.isChecked() && Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) >= 2100){
                    RECEIVE_CODE = true;
                }

                response.body().getMsg();

                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // automatically login
                        signinRequest(email, password);
                    }
                });

                dialog.setTitle(getString(R.string.reg_success_title));
                dialog.setMessage("Congratulations!");
                // The dialog cannot be cancelled, so the user must press OK, which is what starts
                // the automatic sign-in.
                dialog.setCancelable(false);
                dialog.create().show();

            }else{

                RECEIVE_CODE = false;

                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_reg), errMsg);
            }

        }

        // Called for network or conversion failures with no HTTP reply; it shows a generic retry
        // message and logs the stack trace.
        @Override
        public void onFailure(Call<RegisterResponse> call, Throwable t) {

            RECEIVE_CODE = false;

            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));

            t.printStackTrace();
        }

    };


    /**
     * Back navigation from this screen opens SigninActivity and finishes this activity, so this
     * screen is not left on the back stack.
     */
    private void onBackAction(){
        Intent intent = new Intent(this, SigninActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = findViewById(R.id.main_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Replaces whatever is in main_frame with the registration form, so the bound views exist
        // before initializeForm runs.
        frame.removeAllViews();
        View contentView = inflater.inflate(R.layout.content_registration_form, null, false);
        frame.addView(contentView);

        // Fine and coarse location are requested separately, with request codes 4 and 3.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);

        // Locks the drawer closed so it cannot be swiped open on this screen.
        if (drawer != null) {
            //disable drawer
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Must run before any view field is used below, because it performs the ButterKnife
        // binding that fills them.
        initializeForm();

        // Hiding this container makes submit read the phone from mPhone.
        btCapContainer.setVisibility(View.GONE);
        // On "ultra" devices the card fields are hidden. While they stay empty, the card and CVC
        // checks in submit pass with no card details.
        if ("ultra".equals(AppConfig.DEVICE_TYPE)) {
            mCardNo.setVisibility(View.GONE);
            mConfCardNo.setVisibility(View.GONE);
            mCvc.setVisibility(View.GONE);
            mCvc.addTextChangedListener(this);
        }

        tv_submit.setOnClickListener(saveBtnListener);

        mSendSMS.setOnClickListener(this);

        // The action-bar menu icon is turned into a return button that goes back to the sign-in
        // screen.
        mMenuBtn = findViewById(R.id.actionbar_menu_icon);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
            }
        });
        mMenuBtn.setImageResource(R.drawable.btn_title_return);
        mTitle.setText(getString(R.string.title_account_reg));

        //From version 2100 on, the send-code row is hidden and the verify row follows the SMS and bonus abilities.
        //Below 2100, both rows follow the API status and IS_SMS_ENABLE.
        if(Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) >= 2100){
            rl_send_code.setVisibility(View.GONE);
            if("1".equals(AppConfig.SMS_Ability) && "1".equals(AppConfig.BONUS_Ability)){
                rl_sms_verify.setVisibility(View.VISIBLE);
            }else{
                rl_sms_verify.setVisibility(View.GONE);
            }
        }else{
            if(!"V0".equals(AppConfig.API_STATUS) && IS_SMS_ENABLE){
                rl_sms_verify.setVisibility(View.VISIBLE);
                rl_send_code.setVisibility(View.VISIBLE);
            }else{
                rl_sms_verify.setVisibility(View.GONE);
                rl_send_code.setVisibility(View.GONE);
            }
        }

        // Links are attached at fixed character offsets into the string resource: English uses
        // [35,55) for terms and [60,74) for privacy, French uses [39,63) and [70,98). If the text
        // changes, these offsets must change with it. Otherwise the wrong words become links, or
        // setSpan throws IndexOutOfBoundsException when the string is shorter than the end offset.
        SpannableString reg_send_note2 = new SpannableString(getResources().getString(R.string.reg_send_note2));
        if(AppConfig.CURRENT_LANGUAGE.equals("fr")){
            reg_send_note2.setSpan(new TermsClickable(termsClickListener), 39, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            reg_send_note2.setSpan(new PrivacyClickable(privacyClickListener), 70, 98, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            reg_send_note2.setSpan(new TermsClickable(termsClickListener), 35, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            reg_send_note2.setSpan(new PrivacyClickable(privacyClickListener), 60, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv_note2.setText(reg_send_note2);
        // LinkMovementMethod is what passes touches on to the ClickableSpans; without it the links
        // draw but do not react.
        tv_note2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the countdown so its ticks stop updating mSendSMS once the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise back leads to the sign-in screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            onBackAction();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Registered on email, password and confirmation (and on mCvc for ultra devices). After each
     * edit it re-dims or brightens the submit text to match isSavable.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        if(isSavable()){
            tv_submit.setAlpha(1.0f);
        }else{
            tv_submit.setAlpha(0.5f);
        }

    }

    private void initializeForm(){
        // Fills every @BindView field from the current content view, so the form layout must
        // already be added to main_frame.
        ButterKnife.bind(this);
        Log.d(TAG, "Form initialized");

        mEmail.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mPasswordConf.addTextChangedListener(this);
        // Refreshes regSendPhone both when mPhone gains focus and when it loses focus. On gaining
        // focus, if the referral was verified and the number equals referPhone, a bonus notice is
        // shown.
        mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, "onFocusChange: .................." + hasFocus);
                regSendPhone =  !mPhone.getText().toString().isEmpty() ? mPhone.getText().toString() : "";
                if (hasFocus && referVerifySucc && referPhone.equals(regSendPhone)) {
                    CommonDialog.openSingleDialog(mContext, "", getString(R.string.bonus_with_number));
                }
            }
        });

        // Starts dimmed because all three required fields are empty when the form opens.
        tv_submit.setAlpha(0.5f);

    }

    /**
     * Checks only that email, password and confirmation are non-empty; format, match and length
     * are checked in the submit handler.
     */
    private boolean isSavable(){
        return mEmail.getText().length() > 0 && mPassword.getText().length() > 0 && mPasswordConf.getText().length() > 0;
    }

    /**
     * Signs in with the registered credentials. Language is "1" for English and "2" for any other
     * language. The AppDict.isPILIP variant also adds srcode and uses a separate sign-in endpoint.
     */
    private void signinRequest(String login, String pwd) {
        progressBarOn();
        String lan;
        if(AppConfig.CURRENT_LANGUAGE.equals("en")){
            lan = "1";
        }else{
            lan = "2";
        }

        Map<String, String> map = new HashMap<>();
        map.put("login", login);
        map.put("password", pwd);
        map.put("language", lan);
        if (AppDict.isPILIP()) {
            map.put("srcode", AppConfig.SRC);
            WbApiModule.signinPHRequest(signinCallback, map);
        } else {
            WbApiModule.signinRequest(signinCallback, map);
        }
    }

    /**
     * On 200 it copies the session values from the reply into AppConfig, then saves them through
     * ConfigManager, clears the privacy flag, and opens MainActivity. The progress bar is only
     * turned off on the error paths, because on success the activity finishes.
     */
    retrofit2.Callback<SigninResponse> signinCallback = new retrofit2.Callback<SigninResponse>() {
        @Override
        public void onResponse(Call<SigninResponse> call, Response<SigninResponse> response) {

            final int code = response.code();
            String errMsg = Utils.getErrorFromResponse(response);

            if(code == 200){
                AppConfig.USER_ID = response.body().getUserId();
                AppConfig.ACNT_NO = response.body().getAccountNo();
                AppConfig.ACNT_BALANCE = response.body().getAccountBalance();
                AppConfig.USER_TOKEN = response.body().getToken();
                // User name and password are read again from the form views, not from the snapshot
                // taken at submit.
                AppConfig.USER_NAME = mEmail.getText().toString();
                AppConfig.PWD = mPassword.getText().toString();
                // Without a card in the reply, the card number and balance are stored as empty
                // strings.
                if (response.body().getCardNo() != null) {
                    AppConfig.CARD_NO = response.body().getCardNo();
                    AppConfig.CARD_BALANCE = response.body().getCardBalance();
                } else {
                    AppConfig.CARD_NO = "";
                    AppConfig.CARD_BALANCE = "";
                }
                AppConfig.IS_GET_BONUS = response.body().getBonus();
                AppConfig.REFERRING = response.body().getReferring();
                AppConfig.REFERRED = response.body().getReferred();
                AppConfig.USER_PHONE = response.body().getPhone();
                AppConfig.AMOUNT_REFERRED = response.body().getAccountReferred();

                ConfigManager.saveUserInfo();

                AppConfig.SHOW_PRIVACY = "0";
                ConfigManager.savePrivacy("0");
                ConfigManager.savePrivacyList(AppConfig.USER_ID);

                Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                startActivity(intent);

                finish();

            }else{
                progressBarOff();

                // The server's banned-account message is replaced by the localized
                // account_deactivated text; any other error is shown as received.
                CommonDialog.openSingleDialog(mContext, getString(R.string.signin_failed), errMsg.contains("This account is banned for a reason.") ? getString(R.string.account_deactivated) : errMsg);
            }

        }

        @Override
        public void onFailure(Call<SigninResponse> call, Throwable t) {
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));

        }

    };

    /**
     * Used on the submit path. Registration goes ahead whether or not the SMS request succeeded;
     * only RECEIVE_CODE records a failure. Because toReg runs first, a later register success can
     * still set the flag back to true.
     */
    retrofit2.Callback<SMSModel> getVerifyCodeCallback = new retrofit2.Callback<SMSModel>(){

        @Override
        public void onResponse(Call<SMSModel> call, Response<SMSModel> response) {

            toReg();

            if (response != null) {
                Utils.getErrorFromResponse(response);

                if (200 != response.code()) { // error
                    RECEIVE_CODE = false;
                }
            }
        }

        @Override
        public void onFailure(Call<SMSModel> call, Throwable t) {

            RECEIVE_CODE = false;

            toReg();
        }

    };

    /**
     * Used by the send-code button. It shows the server's message under a success or error title
     * depending on whether the status is 200.
     */
    retrofit2.Callback<SMSModel> getVerifyCodeCallback2 = new retrofit2.Callback<SMSModel>(){

        @Override
        public void onResponse(Call<SMSModel> call, Response<SMSModel> response) {

            if (response != null) {
                String errMsg = Utils.getErrorFromResponse(response);

                if (200 == response.code()) {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_verify_code_title1), errMsg);
                } else { // error
                    RECEIVE_CODE = false;
                    CommonDialog.openSingleDialog(mContext,getString(R.string.err_verify_code_title2), errMsg);
                }
            }
        }

        @Override
        public void onFailure(Call<SMSModel> call, Throwable t) {

            RECEIVE_CODE = false;

            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
        }

    };

    /**
     * Created with the activity and started by the send-code button. For 60 s the button cannot be
     * clicked and shows the seconds left; for example, 59000 ms remaining shows "59 S". onFinish
     * restores the clickable state, background and label.
     */
    private CountDownTimer mTimer = new CountDownTimer(ONE_MINUTE , MILLISECOND) {

        @Override
        public void onTick(long millisUntilFinished) {
            mSendSMS.setClickable(false);
            mSendSMS.setBackground(getResources().getDrawable(R.drawable.bg_send_code_watting));
            mSendSMS.setText("      " + millisUntilFinished / 1000 + " S      ");
        }

        @Override
        public void onFinish() {
            mSendSMS.setClickable(true);
            mSendSMS.setBackground(getResources().getDrawable(R.drawable.bg_send_code));
            mSendSMS.setText(getResources().getString(R.string.reg_send));
        }

    };

    /**
     * Handles the send-code button. It needs a non-empty phone and the SMS box ticked, then starts
     * the countdown and requests a code for that number. The countdown keeps the button
     * unclickable, so the request cannot be repeated within a minute.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_tv_sendSMS:
                newPhone = mPhone.getText().toString();
                if (!TextUtils.isEmpty(newPhone)) {
                    Log.i("reg_debug", "onClick: cb_note.isChecked()==" + cb_note.isChecked());
                    if (cb_note.isChecked()) {
                        if (mTimer != null) {
                            mTimer.start();
                        }
                        WbApiModule.getSMSVerify(getVerifyCodeCallback2, newPhone);
                    } else {
                        CommonDialog.openSingleDialog(mContext, "", getString(R.string.read_note_check_box));
                    }
                } else {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.can_not_send), getString(R.string.enter_phone_number));
                }

        }

    }

    /**
     * Holds the terms or privacy dialog opened last; each link tap builds a new CenterDialog and
     * overwrites this field.
     */
    private CenterDialog privacyDialog;
    /**
     * Opens the terms layout as a dialog that cannot be cancelled; tv_ok is the only item id
     * passed in.
     */
    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            {
                privacyDialog = new CenterDialog(RegistrationActivity.this, R.layout.dialog_reg_terms, new int[]{R.id.tv_ok});
                privacyDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(CenterDialog dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_ok:
                                break;
                        }
                    }
                });
                privacyDialog.setCancelable(false);
                privacyDialog.show();
            }
        }
    };
    /**
     * Same as the terms listener, but with the privacy layout.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            {
                privacyDialog = new CenterDialog(RegistrationActivity.this, R.layout.dialog_reg_privacy, new int[]{R.id.tv_ok});
                privacyDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(CenterDialog dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_ok:
                                break;
                        }
                    }
                });
                privacyDialog.setCancelable(false);
                privacyDialog.show();
            }
        }
    };

    /**
     * Span for the terms link. It forwards taps to the given listener and draws the text
     * underlined in col_android_default, replacing the default link colour.
     */
    class TermsClickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public TermsClickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.col_android_default));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Span for the privacy link, with the same tap forwarding and drawing as TermsClickable.
     */
    class PrivacyClickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public PrivacyClickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.col_android_default));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Shows a yes/no dialog asking about a referral code, with an empty title; the no button
     * dismisses it.
     */
    private void showReferralCodeConfirmDialog() {
        CommonDialog.openDoubleDialog(mContext,
                getString(R.string.dig_btn_home_yes1), getString(R.string.dig_btn_home_no1), "",
                getString(R.string.receive_referral_code),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                null);
    }
}
