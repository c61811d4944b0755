/*
 * Runs the SMS verification step of registration: it shows the phone number being confirmed,
 * requests a code by SMS, and on Continue sends the entered code together with the form data
 * passed in through newInstance. The currentStatus argument chooses the request: phone
 * registration, binding a phone to an existing user, or third-party registration. The register,
 * bind and sign-in callbacks close the loading dialog and show an error dialog on failure. On
 * success a new user is signed in with the saved email and password and the host is told to
 * continue, while the other paths save the user info and open the next activity. The host activity
 * must implement OnSMSCodeFragmentInteractionListener and is held from onAttach to onDetach.
 */
package com.evvolin.kiosoft2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvolin.kiosoft2.MainActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.RegistrationV2Activity;
import com.evvolin.kiosoft2.ServiceOnlyActivity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.RegisterWithPhoneRepository;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.SMSModel;
import com.evvolin.kiosoft2.responseModels.SigninResponse;
import com.evvolin.kiosoft2.responseModels.ThirdPartyRegisterResponse;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.ProgressDialogLoading;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.utils.customview.VerificationCodeView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationSMSCodeFragment extends Fragment {

    @BindView(R.id.tv_code_title)
    TextView tvCodeTitle;
    @BindView(R.id.vcv_bonus_code)
    VerificationCodeView vcvBonusCode;
    @BindView(R.id.tv_send_new_code)
    TextView tvSendNewCode;
    /**
     * Set in onCreateView and used in onDestroyView to clear the bound views.
     */
    Unbinder unbinder;
    /**
     * Holds the phone argument in the form "<country code>-<number>" until onCreateView replaces
     * it with the display form.
     */
    private String mPhone;
    /**
     * The digits after the first "-" of the phone argument; this is the number sent to each SMS
     * verify request.
     */
    private String smsPhone;
    /**
     * userName and password come from the "email" and "password" entries of the data map; they are
     * used to sign in after a new-user registration and are stored in AppConfig when that sign-in
     * succeeds.
     */
    private String userName;
    private String password;
    /**
     * One of the RegistrationV2Activity REDIRECT_FROM_* values; it picks which request Continue
     * sends and what happens after that request succeeds.
     */
    private int mCurrentStatus;
    /**
     * Form data from the previous step. Continue adds ver_code and, depending on the status,
     * language or user_id, plus country_code and country for older portal versions, then passes
     * the whole map to the request.
     */
    private HashMap<String, String> mData;
    private static final String TAG = "robin";
    private OnSMSCodeFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "phone";
    private static final String ARG_PARAM2 = "time";
    private static final String ARG_PARAM3 = "data";
    private static final String ARG_PARAM4 = "currentStatus";
    /**
     * When true, onCreateView requests an SMS code as soon as the view is built.
     */
    private boolean mNeedStartTimer;
    /**
     * The same object as mListener, kept with the activity type for dialogs, intents and finish();
     * null after onDetach.
     */
    private RegistrationV2Activity mContext;

    public RegistrationSMSCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the arguments into the fragment's Bundle so they are restored if the fragment is
     * re-created; the data map is stored as a Serializable HashMap.
     */
    public static RegistrationSMSCodeFragment newInstance(String phone, boolean isNeedTime,
                                                      HashMap<String,String> data,
                                                      int currentStatus) {
        RegistrationSMSCodeFragment fragment = new RegistrationSMSCodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, phone);
        args.putBoolean(ARG_PARAM2, isNeedTime);
        args.putSerializable(ARG_PARAM3, data);
        args.putInt(ARG_PARAM4, currentStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhone = getArguments().getString(ARG_PARAM1);
            // Precondition: the phone must contain a "-", otherwise index 1 is out of bounds. For
            // "1-5551234567", smsPhone is "5551234567".
            smsPhone = mPhone.split("-")[1];
            mNeedStartTimer = getArguments().getBoolean(ARG_PARAM2);
            // The map is read back as the HashMap type it was stored as; a null map leaves
            // userName and password null.
            mData = (HashMap<String, String>) getArguments().getSerializable(ARG_PARAM3);
            mCurrentStatus = getArguments().getInt(ARG_PARAM4);
            if (mData != null) {
                userName = mData.get("email");
                password = mData.get("password");
            }
            // Only the keys are logged, the map holds the password
            Log.i(TAG, "onCreate: mData==" + (mData != null ? mData.keySet() : null));
            Log.i(TAG, "onCreate: mCurrentStatus==" + mCurrentStatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_smscode, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (mPhone != null) {
            String[] strings = mPhone.split("-");
            // Country code "1" gets the (xxx) xxx-xxxx form, which needs at least 10 digits:
            // "1-5551234567" becomes "(555) 123-4567". Any other code shows the bare number
            // without its prefix.
            if (strings[0].equals("1")) {
                mPhone = "(" + strings[1].substring(0,3) + ") " + strings[1].substring(3,6) + "-" + strings[1].substring(6,10);
            } else {
                mPhone = strings[1];
            }
        }
        tvCodeTitle.setText(String.format(getString(R.string.reg_confirm_code),mPhone));

        // The resend view is handed to the host before any code is requested; the same call is
        // repeated on each resend click.
        if (mListener != null) mListener.onSMSSendListener(tvSendNewCode);
        if (mNeedStartTimer) {
            // country_code is parsed as an int when present, and a non-numeric value throws
            // NumberFormatException; without it, the request is sent without a country code.
            if (mData.get("country_code") != null) {
                WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone, Integer.parseInt(mData.get("country_code")));
            } else {
                WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone);
            }
        }

        return view;
    }

    public void onContinuePressed() {
        // Hands control back to the host; it is called after a successful sign-in.
        if (mListener != null) mListener.onContinueClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener and also be a RegistrationV2Activity, or the cast
        // throws ClassCastException.
        if (context instanceof OnSMSCodeFragmentInteractionListener) {
            mContext = (RegistrationV2Activity) context;
            mListener = (OnSMSCodeFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSMSCodeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references lets getVerifyCodeCallback skip its dialogs once the fragment
        // is detached.
        mListener = null;
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, so tvCodeTitle, vcvBonusCode and tvSendNewCode are null
        // afterwards.
        unbinder.unbind();
    }

    /**
     * Only errors are shown here: a non-200 response shows the server's message and a network
     * failure shows a retry message, while a 200 response does nothing.
     */
    Callback<SMSModel> getVerifyCodeCallback = new Callback<SMSModel>() {
        @Override
        public void onResponse(Call<SMSModel> call, Response<SMSModel> response) {
            if (response.code() != 200 && mContext != null) {
                CommonDialog.openSingleDialog(mContext, "", Utils.getErrorFromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<SMSModel> call, Throwable t) {
            if (mContext != null) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            }
        }
    };

    //注册回调
    Callback<RegisterWithPhoneRepository> registerCallback = new Callback<RegisterWithPhoneRepository>() {
        // Shared by phone registration and both phone-binding requests. The success dialog's
        // dismiss picks the next step from mCurrentStatus: a new user is signed in with the saved
        // email and password, and an existing user's info is saved before the main or service-only
        // screen opens.
        @Override
        public void onResponse(Call<RegisterWithPhoneRepository> call, final Response<RegisterWithPhoneRepository> response) {
            ProgressDialogLoading.dismiss();
            int code = response.code();
            // The error text is read before the code is checked and is used only when the code is
            // not 200.
            String error = Utils.getErrorFromResponse(response);
            if (code == 200) {
                String message = response.body().getMessage();
                CommonDialog.openSingleDialog(mContext, getString(R.string.reg_success_title), "", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (mCurrentStatus == RegistrationV2Activity.REDIRECT_FROM_ORIGINAL_NEW_USER) {
                            ProgressDialogLoading.show(mContext);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("login", userName);
                            params.put("password", password);
                            // Language is "1" for English and "2" for any other current language.
                            params.put("language", AppConfig.CURRENT_LANGUAGE.equals("en") ? "1" : "2");
                            // When AppDict.isPILIP() is true, sign-in goes to signinPHRequest with
                            // the extra srcode parameter.
                            if (AppDict.isPILIP()) {
                                params.put("srcode", AppConfig.SRC);
                                WbApiModule.signinPHRequest(signinCallback, params);
                            } else {
                                WbApiModule.signinRequest(signinCallback, params);
                            }
                        } else if (mCurrentStatus == RegistrationV2Activity.REDIRECT_FROM_ORIGINAL_OLD_USER || mCurrentStatus == RegistrationV2Activity.REDIRECT_FROM_3rd_OLD_USER){
                            ConfigManager.saveUserInfo();
                            Intent intent;
                            // ServiceOnlyActivity opens only when SERVICE_ONLY is "1" and
                            // isPILIP() is false; every other case goes to MainActivity.
                            if ("1".equals(AppConfig.SERVICE_ONLY) && !AppDict.isPILIP()) {
                                intent = new Intent(mContext, ServiceOnlyActivity.class);
                            } else {
                                intent = new Intent(mContext, MainActivity.class);
                            }
                            startActivity(intent);
                            // Finishing the host after starting the next activity means Back does
                            // not return to the registration screens.
                            mContext.finish();
                        }
                    }
                });
            } else {
                CommonDialog.openSingleDialog(mContext, "", error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
            }
        }
        @Override
        public void onFailure(Call<RegisterWithPhoneRepository> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    //登录回调
    Callback<SigninResponse> signinCallback = new Callback<SigninResponse>() {
        // Reached only from the new-user path after registration succeeds. On 200 it copies the
        // account, token, card and referral fields into AppConfig, saves them, marks the privacy
        // policy as not yet accepted for this user, and then calls onContinuePressed.
        @Override
        public void onResponse(Call<SigninResponse> call, Response<SigninResponse> response) {
            int statusCode = response.code();
            ProgressDialogLoading.dismiss();
            if (statusCode == 200) {
                AppConfig.USER_ID = response.body().getUserId();
                AppConfig.ACNT_NO = response.body().getAccountNo();
                AppConfig.ACNT_BALANCE = response.body().getAccountBalance();
                AppConfig.USER_TOKEN = response.body().getToken();
                AppConfig.USER_NAME = userName;
                AppConfig.PWD = password;
                // Without a card number both card fields are set to empty strings, so earlier
                // values are not kept.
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
                ConfigManager.saveUserInfo();//存至缓存

                //Set new user privacy policy acceptance status as '0'-not finished yet
                AppConfig.SHOW_PRIVACY = "0";
                ConfigManager.savePrivacy(AppConfig.SHOW_PRIVACY);
                ConfigManager.savePrivacyList(AppConfig.USER_ID);//当前用户未接受隐私条款

                onContinuePressed();
            } else {
                String error = Utils.getErrorFromResponse(response);
                // A ban message from the server is replaced by the localized account_deactivated
                // text; any other error is shown as received.
                CommonDialog.openSingleDialog(mContext, getString(R.string.signin_failed), error.contains("This account is banned for a reason.") ? getString(R.string.account_deactivated) : error);
            }
        }

        @Override
        public void onFailure(Call<SigninResponse> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),getString(R.string.err_msg_try_again_new));
        }
    };

    //第三方登录回调
    private Callback<ThirdPartyRegisterResponse> thirdPartyRegisterResponseCallback = new Callback<ThirdPartyRegisterResponse>() {
        // Handles third-party registration. Unlike sign-in, it takes the user name from the
        // response's email and also sets AUTO_REFILL, then opens MainActivity directly without
        // calling the listener.
        @Override
        public void onResponse(Call<ThirdPartyRegisterResponse> call, Response<ThirdPartyRegisterResponse> response) {
            ProgressDialogLoading.dismiss();
            int code = response.code();
            String error = Utils.getErrorFromResponse(response);
            if (code == 200) {
                AppConfig.USER_ID = response.body().getUserId();
                AppConfig.ACNT_NO = response.body().getAccountNo();
                AppConfig.ACNT_BALANCE = response.body().getAccountBalance();
                AppConfig.USER_TOKEN = response.body().getToken();
                AppConfig.USER_NAME = response.body().getEmail();
                AppConfig.USER_PHONE = response.body().getPhone();
                AppConfig.AUTO_REFILL = response.body().getAutorefill();
                AppConfig.IS_GET_BONUS = response.body().getBonus();
                AppConfig.REFERRING = response.body().getReferring();
                AppConfig.REFERRED = response.body().getReferred();
                AppConfig.AMOUNT_REFERRED = response.body().getAccountReferred();
                if (response.body().getCardNo() != null) {
                    AppConfig.CARD_NO = response.body().getCardNo();
                    AppConfig.CARD_BALANCE = response.body().getCardBalance();
                } else {
                    AppConfig.CARD_NO = "";
                    AppConfig.CARD_BALANCE = "";
                }
                ConfigManager.saveUserInfo();

                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                if (mContext != null) mContext.finish();
            } else if (error != null && error.contains("This account is banned for a reason.")) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), getString(R.string.account_deactivated));
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_signin), error);
            }
        }

        @Override
        public void onFailure(Call<ThirdPartyRegisterResponse> call, Throwable t) {
            ProgressDialogLoading.dismiss();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    /**
     * Continue sends the verification request chosen by mCurrentStatus; the resend button asks for
     * a new SMS.
     */
    @OnClick({R.id.tv_continue, R.id.tv_send_new_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_continue:
                // The loading dialog is shown before the length check, so the rejecting branch
                // dismisses it again.
                ProgressDialogLoading.show(mContext);
                // The entered code is stored in mData even when it is rejected below; a later tap
                // overwrites it.
                mData.put("ver_code",vcvBonusCode.getInputContent());
                // When the portal version number is below 2380, country_code and country are
                // forced to "1" and "US", overwriting any values from the form.
                long versionNumber = Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION);
                if (2380 > versionNumber) {
                    mData.put("country_code", "1");
                    mData.put("country", "US");
                }
                // The code must be exactly 4 characters; null or any other length shows
                // incorrect_code and sends nothing.
                if (vcvBonusCode.getInputContent()!=null && vcvBonusCode.getInputContent().length()==4){
                    if (mCurrentStatus == RegistrationV2Activity.REDIRECT_FROM_ORIGINAL_NEW_USER) { //注册
                        mData.put("language", AppConfig.CURRENT_LANGUAGE.equals("en") ? "1" : "2");
                        WbApiModule.registerWithPhone(registerCallback,mData);
                    } else if (mCurrentStatus == RegistrationV2Activity.REDIRECT_FROM_ORIGINAL_OLD_USER) { //已登录，绑定手机号
                        // Binding uses the signed-in user's id from AppConfig and shares
                        // registerCallback with registration.
                        mData.put("user_id", AppConfig.USER_ID);
                        WbApiModule.bindUserPhone(registerCallback, mData);
                    } else if (mCurrentStatus == RegistrationV2Activity.REDIRECT_FROM_3rd_NEW_USER) { //第三方登录绑定邮箱->注册
                        mData.put("language", AppConfig.CURRENT_LANGUAGE.equals("en") ? "1" : "2");
                        // Third-party registration goes to its own callback, which ends the flow
                        // itself.
                        WbApiModule.thirdPartyRegisterRequest(thirdPartyRegisterResponseCallback, mData);
                    } else if (mCurrentStatus == RegistrationV2Activity.REDIRECT_FROM_3rd_OLD_USER) { //第三方登录绑定手机号
                        mData.put("user_id", AppConfig.USER_ID);
                        WbApiModule.bindUserPhone(registerCallback, mData);
                    }
                } else {
                    CommonDialog.openSingleDialog(mContext,"",getString(R.string.incorrect_code));
                    ProgressDialogLoading.dismiss();
                }
                break;
            case R.id.tv_send_new_code:
                if (mListener != null)
                    mListener.onSMSSendListener(tvSendNewCode);
                // Resend repeats the listener call and the SMS request made in onCreateView, using
                // the same country_code rule.
                if (mData.get("country_code") != null) {
                    WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone, Integer.parseInt(mData.get("country_code")));
                } else {
                    WbApiModule.getSMSVerify(getVerifyCodeCallback, smsPhone);
                }
                break;
        }
    }

    /**
     * Implemented by the host activity: onSMSSendListener receives the resend view each time a
     * code is requested, and onContinueClick is called after sign-in succeeds.
     */
    public interface OnSMSCodeFragmentInteractionListener{
        void onSMSSendListener(TextView view);
        void onContinueClick();
    }
}
