/*
 * Runs the first page of a multi-page registration form: it reads email, password, confirmation
 * and phone, checks them locally, then asks the server to validate the user and, on HTTP 200,
 * hands the phone and the submitted map to the host activity. onAttach stores the host as both
 * mContext and mListener, and onDetach clears both, so callbacks that arrive later skip all UI
 * work. The numeric portal version picks one of two phone inputs: below 2380 a formatted field
 * with the country fixed to 1/US, otherwise a country spinner built from country.json plus a phone
 * field. The fields email, password, regSendPhone, countryCode and country_name carry values from
 * the submit handler through toValidate to the validation callback. Links inside the agreement
 * note open the terms and privacy text.
 */
package com.evvolin.kiosoft2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.RegistrationV2Activity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.models.country_info_model;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.StrUtils;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.utils.Validation;
import com.evvolin.kiosoft2.utils.customview.FormatXEditText;
import com.evvolin.kiosoft2.utils.customview.PhoneEditextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationFormFragment extends Fragment {

    private static final String TAG = "regform";

    // *********************** Fragment
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    //初始化表单页面的监听器，点击提交后回调给activity
    private OnFormFragmentListener mListener;


    // *********************** View
    @BindView(R.id.reg_email)EditText mEmail;
    @BindView(R.id.reg_pwrd)EditText mPassword;
    @BindView(R.id.reg_pwrd_confirm)EditText mPasswordConf;
    @BindView(R.id.cb_note2)CheckBox cb_note2;
    @BindView(R.id.tv_note2)TextView tv_note2;
    @BindView(R.id.tv_submit)TextView tv_submit;

    /**
     * Row for the formatted phone field, shown only when the portal version is below 2380.
     */
    @BindView(R.id.rl_phone) LinearLayout line_phone;

    /**
     * Phone field used with the country spinner; it is length-limited and digit-filtered in
     * onCreateView and reformatted by PhoneEditLis.
     */
    @BindView(R.id.reg_phone) PhoneEditextView mPhone;
    /**
     * Phone field used when the version is below 2380; its getInputContent value is what gets
     * submitted.
     */
    @BindView(R.id.reg_phone2) FormatXEditText mPhoneFormat;

    /**
     * Holds the country spinner and the "+code" label; shown only when the version is 2380 or
     * above.
     */
    @BindView(R.id.ll_new_phone)LinearLayout ll_new_phone;
    @BindView(R.id.sp_area)
    Spinner spArea;
    @BindView(R.id.text_countryCode)
    TextView text_countryCode;

    // *********************** Data
    private RegistrationV2Activity mContext;
    /**
     * Snapshot of mPhoneFormat taken in onPause and written back in onViewStateRestored; the empty
     * string means there is nothing to restore.
     */
    private String phoneNumberBeforeSubmit;

    /**
     * Written by the submit handler and read by toValidate; regSendPhone is also overwritten on
     * every change to mPhone.
     */
    String email,password,pwrdConfirm,regSendPhone;
    private CenterDialog privacyDialog;

    /**
     * Stays 0 until a spinner item is selected or submit runs, so PhoneEditLis applies US
     * formatting only once code 1 is in effect.
     */
    int countryCode;
    String country_name;
    /**
     * Parsed from country.json; spinner positions index this list directly, so the adapter must
     * list names in the same order.
     */
    List<country_info_model> phone_area_code;

    /**
     * Map built by the most recent toValidate call, sent to the listener when validation succeeds.
     */
    HashMap<String, String> mData;
    private Boolean ifFirst=true;
    /**
     * dialogFragment is the web dialog currently shown; termFragment and privacyFragment are kept
     * and reused while they are still added.
     */
    WebDialogFragment dialogFragment,termFragment,privacyFragment;


    // *********************** Fragment Life Cycle
    public static RegistrationFormFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle so they survive recreation; onCreate reads them
        // back.
        RegistrationFormFragment fragment = new RegistrationFormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Starts empty so onViewStateRestored restores nothing until onPause has saved content.
        phoneNumberBeforeSubmit = "";
        Log.e(TAG,"Form onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        View v = inflater.inflate(R.layout.fragment_registration_form, container, false);
        ButterKnife.bind(this, v);

        tv_submit.setOnClickListener(saveBtnListener);

        // Set Clickable Span
        SpannableString ss = new SpannableString(getResources().getString(R.string.reg_send_note2));
        Log.e("setting_note2:",AppConfig.CURRENT_LANGUAGE+", "+getResources().getString(R.string.reg_send_note2));

        // Span ranges are fixed character offsets into reg_send_note2 for each language, with
        // exclusive ends; in the non-French case chars 35 to 54 form the terms link and 60 to 73
        // the privacy link. If the string text changes these offsets must move, and setSpan throws
        // when an end passes the string length.
        if(AppConfig.CURRENT_LANGUAGE.equals("fr")) {
            ss.setSpan(new TermsClickable(termsClickListener), 39, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new PrivacyClickable(privacyClickListener),70, 98, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            ss.setSpan(new TermsClickable(termsClickListener), 35, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new PrivacyClickable(privacyClickListener), 60, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tv_note2.setText(ss);
        tv_note2.setMovementMethod(LinkMovementMethod.getInstance());
        // Length 14 fits a fully formatted US number such as "(555) 123-4567". The second filter
        // drops a single typed non-digit; returning null keeps the input as is. Multi-character
        // input passes, and that lets PhoneEditLis put back text that contains brackets and
        // dashes.
        mPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14),new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (needIgnore(source.toString())) {
                    return "";
                }
                return null;
            }
        }});
        mPhone.addTextChangedListener(new PhoneEditLis());


        // Utils.getNumberFromString turns the portal version into a number; values below 2380 take
        // the fixed-US path.
        if(2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)){
            ll_new_phone.setVisibility(View.GONE);
            line_phone.setVisibility(View.VISIBLE);

        }else{

            String jsonStr = Utils.getJson("country.json");
            Type listType = new TypeToken<List<country_info_model>>() {}.getType();
            phone_area_code = new Gson().fromJson(jsonStr,listType);
            List<String> areaList= new ArrayList<>();
            for (int i = 0 ;i<phone_area_code.size();i++){
                areaList.add(phone_area_code.get(i).getName());
            }

            // mContext is already set here because onAttach runs before onCreateView.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, areaList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spArea.setAdapter(adapter);
            spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Integer.parseInt throws if a country code in country.json is not numeric.
                    countryCode = Integer.parseInt(phone_area_code.get(position).getCode());
                    country_name = phone_area_code.get(position).getShort_code();
                    text_countryCode.setText("+"+countryCode);
                    // Clearing the phone stops digits formatted for one country from being carried
                    // into another.
                    mPhone.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Preselects the entry at position 160 of country.json, which needs that list to have
            // more than 160 entries.
            if(AppDict.isPILIP()) {
                spArea.setSelection(160);
            }
            ll_new_phone.setVisibility(View.VISIBLE);
            line_phone.setVisibility(View.GONE);
        }

        return v;
    }
    /**
     * Returns true only for one non-digit character, so "a" is dropped by the filter and "7" is
     * kept; null, empty and multi-character input return false and pass through.
     */
    private boolean needIgnore(String destStr) {
        if (destStr != null && destStr.length() == 1) {
            if ("0".equals(destStr) ||
                    "1".equals(destStr) ||
                    "2".equals(destStr) ||
                    "3".equals(destStr) ||
                    "4".equals(destStr) ||
                    "5".equals(destStr) ||
                    "6".equals(destStr) ||
                    "7".equals(destStr) ||
                    "8".equals(destStr) ||
                    "9".equals(destStr)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // Save button click event (next page)
    private View.OnClickListener saveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // hide keyboard when click
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when no view has focus, so the keyboard is hidden only
            // when one does.
            if(mContext.getCurrentFocus()!=null) {
                inputManager.hideSoftInputFromWindow(
                        mContext.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }

            email   = mEmail.getText().toString();
            password= mPassword.getText().toString();
            pwrdConfirm = mPasswordConf.getText().toString();

            // Re-reads the spinner selection at submit time instead of relying on onItemSelected
            // having fired.
            if(2380 <= Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                countryCode = Integer.parseInt(phone_area_code.get(spArea.getSelectedItemPosition()).getCode());
                country_name = phone_area_code.get(spArea.getSelectedItemPosition()).getShort_code();
                // getPhoneNum strips formatting, so "(555) 123-4567" is sent as "5551234567".
                regSendPhone = mPhone.getText().toString().isEmpty() ? "" : getPhoneNum(mPhone);
                // Code 63 numbers are passed through StrUtils.getPhoneNumPH before the length
                // check and the request.
                if(countryCode == 63){
                    regSendPhone = StrUtils.getPhoneNumPH(regSendPhone);
                }
                Log.e(TAG, "countryCode: "+countryCode);
            }else{
                // The fixed-US path never shows the spinner, so code and country are set here.
                countryCode = 1;
                country_name = "US";

                regSendPhone = mPhoneFormat.getInputContent().isEmpty() ? "" :mPhoneFormat.getInputContent();
            }
            Log.i(TAG,"onSubmitSuccess: "+countryCode);

            // Checks run in order and only the first failure shows a dialog: email, then password
            // match, then password length of 6 to 16 inclusive.
            if(!Validation.isValidEmail(email)) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.regist_unsuccess), getString(R.string.email_not_valid));
            }else if(!password.equals(pwrdConfirm)) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.regist_unsuccess), getString(R.string.password_not_match));
            } else if(password.length() < 6 || password.length() > 16 || pwrdConfirm.length() < 6 || pwrdConfirm.length() > 16) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.password_between_6_16), getString(R.string.re_enter_password));
            } else if((countryCode == 1 || countryCode == 63 ) && regSendPhone.length() < 10  && regSendPhone.length() > 0 ) {
                CommonDialog.openSingleDialog(mContext, getString(R.string.regist_unsuccess), getString(R.string.number_10_digits));
            }  else{
                // The agreement checkbox is checked before the empty-phone check.
                if(!cb_note2.isChecked()) {
                    CommonDialog.openSingleDialog(mContext, "", getString(R.string.agree_terms));

                } else if(TextUtils.isEmpty(regSendPhone)) {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.regist_unsuccess), getString(R.string.enter_mobile_number));
                }else{
                    // Progress is shown before the request, and both callback paths turn it off.
                    if(mContext != null) {
                        mContext.progressBarOn();
                    }
                    toValidate();
                }
            }
        }
    };

    /**
     * Retrofit 2 callback :
     * Validate user
     */
    Callback<ValidateUserResponse> validateCallback = new Callback<ValidateUserResponse>() {
        // A 200 result reports "code-phone", so code 1 with "5551234567" gives "1-5551234567". Any
        // other code shows the message from Utils.getErrorFromResponse, but only while the
        // fragment is still attached.
        @Override
        public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
            if(mContext != null) {
                mContext.progressBarOff();
            }

            int     resCode = response.code();
            String  resMsg  = Utils.getErrorFromResponse(response);
            if(resCode == 200) {
                onSubmitSuccess(countryCode+"-"+regSendPhone);
            } else if(mContext != null) {
                CommonDialog.openSingleDialog(mContext,"",resMsg);
            }
        }
        @Override
        public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
            // Runs when the request does not complete, for example on a network error, and shows a
            // generic server error dialog.
            if(mContext != null) {
                mContext.progressBarOff();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            }
            t.printStackTrace();
        }
    };

    // Terms of Use click event
    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        // For the NAL, JLSPay and WASHCOPay builds the bundled terms HTML is shown in a
        // WebDialogFragment, and a new instance is created only when the cached one is null or no
        // longer added.
        @Override
        public void onClick(View v) {
            if (AppDict.isNAL() || AppDict.isJLSPay() || AppDict.isWASHCOPay()) {
                if (termFragment == null || !termFragment.isAdded()) {
                    termFragment = WebDialogFragment.newInstance("file:///android_asset/web/termsandconditions-black.html");
                }
                switchwebDialogFragment(termFragment);
            }
            else {
                // Other builds show a non-cancelable CenterDialog with tv_ok registered as its
                // clickable item.
                privacyDialog = new CenterDialog(mContext, R.layout.dialog_reg_terms, new int[]{R.id.tv_ok});
                privacyDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(CenterDialog dialog, View view) {
                        switch (view.getId()) {

                        }
                    }
                });
                privacyDialog.setCancelable(false);
                privacyDialog.show();
            }
        }
    };

    // Privacy click event
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same branching as the terms link, using the privacy HTML and the privacy dialog
            // layout; it reuses the privacyDialog field.
            if (AppDict.isNAL() || AppDict.isJLSPay() || AppDict.isWASHCOPay()) {
                if (privacyFragment == null || !privacyFragment.isAdded()) {
                    privacyFragment = WebDialogFragment.newInstance("file:///android_asset/web/privacyandpolicy-black.html");
                }
                switchwebDialogFragment(privacyFragment);
            }
            else {
                privacyDialog = new CenterDialog(mContext, R.layout.dialog_reg_privacy, new int[]{R.id.tv_ok});
                privacyDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(CenterDialog dialog, View view) {
                        switch (view.getId()) {

                        }
                    }
                });
                privacyDialog.setCancelable(false);
                privacyDialog.show();
            }
        }
    };

    /**
     * 在表单第一页点击下一页后的回调
     */
    public void onSubmitSuccess(String phone) {
        // Passes mData, the map built in toValidate, along with the "code-phone" string; does
        // nothing once detached.
        if (mListener != null) {
            mListener.onFormPageSubmitSuccess(phone, mData);
        }
    }
    /**
     * Reports a failed page to the host, and only while attached.
     */
    public void onSubmitFailed() {
        if (mListener != null) {
            mListener.onFormPageSubmitFailed();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFormFragmentListener and must also be a
        // RegistrationV2Activity, because the same context is cast to both; otherwise attaching
        // throws.
        if (context instanceof OnFormFragmentListener) {
            mContext = (RegistrationV2Activity) context;
            mListener = (OnFormFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFormFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip progress and dialog calls.
        mListener = null;
        mContext = null;
    }

    /**
     * 在多页表单的布局中实现该接口,
     * 接收该页面表单提交按钮回调的数据
     */
    public interface OnFormFragmentListener {
        /**
         * phone arrives as "countryCode-number"; formData is the map sent for validation.
         */
        void onFormPageSubmitSuccess(String phone, HashMap<String, String> formData);
        void onFormPageSubmitFailed();
    }


    /**
     * Builds the request map from the fields set by the submit handler and sends it through
     * WbApiModule.validateUser; the result arrives in validateCallback.
     */
    private void toValidate() {
        //组装表单数据并校验用户
        HashMap<String, String> data = new HashMap<>();
        data.put("email",email);
        data.put("password",password);
        data.put("confirm_password",pwrdConfirm);
        data.put("sitecode",AppConfig.SITE_CODE);
        data.put("location_code",AppConfig.LOCATION_CODE);
        data.put("phone",regSendPhone);
        data.put("country_code",countryCode+"");
        data.put("country",country_name);
        // Language is "1" for English and "2" for any other current language.
        data.put("language", AppConfig.CURRENT_LANGUAGE.equals("en")?"1":"2");
        // Stored before the request so the success callback forwards exactly what was validated.
        mData = data;

        WbApiModule.validateUser(validateCallback, data);
    }
    /**
     * Shows one web dialog at a time and records it in dialogFragment as the current one.
     */
    private void switchwebDialogFragment(WebDialogFragment targetFragment) {
        FragmentManager fm = mContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The first call has nothing to hide, so it just adds the target. Later calls hide the
        // current dialog, then add the target if it is not yet added or show it if it is. The
        // empty tag means the dialog cannot be found by tag. commitAllowingStateLoss allows the
        // commit after state is saved, at the cost of losing it on restore.
        if (dialogFragment == null) {
            ft.add(targetFragment, "").commitAllowingStateLoss();
        }
        else if (!targetFragment.isAdded()) { // 如果targetFragment没有被add
            ft.hide(dialogFragment).add(targetFragment, "").commitAllowingStateLoss();
        } else {
            ft.hide(dialogFragment).show(targetFragment).commitAllowingStateLoss();
        }

        dialogFragment = targetFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG,"Form onPause");
        // Saves the formatted phone so it can be written back when the view state is restored.
        phoneNumberBeforeSubmit = mPhoneFormat.getInputContent();
    }



    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e(TAG,"Form onViewStateRestored");
        // Restores only non-empty content, so the field keeps whatever the framework restored
        // otherwise.
        if(!"".equals(phoneNumberBeforeSubmit)) {
            mPhoneFormat.updateContent(phoneNumberBeforeSubmit);
        }
    }

    /**
     * 自定义的Term clickable span
     */
    class TermsClickable extends ClickableSpan {
        /**
         * This is the link's own click listener, which hides the fragment's mListener inside this
         * class.
         */
        private final View.OnClickListener mListener;

        public TermsClickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        /**
         * Replaces the default link style with the theme color and an underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.top_theme_color));

            ds.setUnderlineText(true);
        }
    }

    /**
     * 自定义的Privacy clickable span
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

        /**
         * Same styling as the terms link so both links look alike.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.top_theme_color));

            ds.setUnderlineText(true);
        }
    }
    //手机号加横线
    class PhoneEditLis implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Formats only for code 1, and only on a single-character insert (count 1) or a
            // deletion (count 0). Typing "5551" gives "(555) 1", and typing the tenth character of
            // "(555) 1234" gives "(555) 123-4". Deleting the ")" of "(555) " leaves length 5,
            // which becomes "555", and deleting the last digit of "(555) 123-4" leaves length 10,
            // which becomes "(555) 123". Each setText triggers this method again with count equal
            // to the new length, which matches no case for these lengths, so formatting does not
            // loop.
            if(countryCode == 1) {
                int length = s.toString().length();

                if (count == 0) {
                    if (length == 5) {
                        mPhone.setText(s.subSequence(1, 4));
                    }
                    if (length == 10) {
                        mPhone.setText(s.subSequence(0, 9));
                    }
                }
                if (count == 1) {
                    if (length == 4) {
                        String head = s.subSequence(0, 3).toString();
                        String foot = s.subSequence(3, length).toString();
                        mPhone.setText("(" + head + ") " + foot);
                    }
                    if (length == 10) {
                        String head = s.subSequence(0, 9).toString();
                        String foot = s.subSequence(9, length).toString();
                        mPhone.setText(head + "-" + foot);
                    }
                }
            }
            // Keeps regSendPhone as the unformatted digits after every edit.
            regSendPhone = getPhoneNum(mPhone);

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    /**
     * Trims the text and removes dashes, brackets and spaces; empty input gives "".
     */
    public String getPhoneNum(EditText editText) {
        String et_phoneNumber = editText.getText().toString().trim();
        String replace = "";
        if (!TextUtils.isEmpty(et_phoneNumber))
            replace = et_phoneNumber.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
        return replace;
    }
}
