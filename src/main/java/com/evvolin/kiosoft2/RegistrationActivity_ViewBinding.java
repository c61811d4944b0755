package com.evvolin.kiosoft2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegistrationActivity_ViewBinding implements Unbinder {
    private RegistrationActivity target;

    @UiThread
    public RegistrationActivity_ViewBinding(RegistrationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegistrationActivity_ViewBinding(RegistrationActivity target, View source) {
        this.target = target;

        target.mEmail = Utils.findRequiredViewAsType(source, R.id.reg_email, "field 'mEmail'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.reg_pwrd, "field 'mPassword'", EditText.class);
        target.mPasswordConf = Utils.findRequiredViewAsType(source, R.id.reg_pwrd_confirm, "field 'mPasswordConf'", EditText.class);
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.reg_phone, "field 'mPhone'", EditText.class);
        target.mCardNo = Utils.findRequiredViewAsType(source, R.id.reg_card_no, "field 'mCardNo'", EditText.class);
        target.mConfCardNo = Utils.findRequiredViewAsType(source, R.id.reg_conf_card_no, "field 'mConfCardNo'", EditText.class);
        target.mMobileNo = Utils.findRequiredViewAsType(source, R.id.reg_mobile_no, "field 'mMobileNo'", EditText.class);
        target.mVerifyCode = Utils.findRequiredViewAsType(source, R.id.reg_verifyCode, "field 'mVerifyCode'", EditText.class);
        target.mCvc = Utils.findRequiredViewAsType(source, R.id.reg_cvc, "field 'mCvc'", EditText.class);
        target.mSendSMS = Utils.findRequiredViewAsType(source, R.id.reg_tv_sendSMS, "field 'mSendSMS'", TextView.class);
        target.mSuiteNo = Utils.findRequiredViewAsType(source, R.id.reg_suite_no, "field 'mSuiteNo'", EditText.class);
        target.btCapContainer = Utils.findRequiredViewAsType(source, R.id.container_bt_capability, "field 'btCapContainer'", LinearLayout.class);
        target.rl_sms_verify = Utils.findRequiredViewAsType(source, R.id.rl_sms_verify, "field 'rl_sms_verify'", RelativeLayout.class);
        target.rl_send_code = Utils.findRequiredViewAsType(source, R.id.rl_send_code, "field 'rl_send_code'", RelativeLayout.class);
        target.cb_note = Utils.findRequiredViewAsType(source, R.id.cb_note, "field 'cb_note'", CheckBox.class);
        target.cb_note2 = Utils.findRequiredViewAsType(source, R.id.cb_note2, "field 'cb_note2'", CheckBox.class);
        target.tv_note2 = Utils.findRequiredViewAsType(source, R.id.tv_note2, "field 'tv_note2'", TextView.class);
        target.tv_submit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegistrationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmail = null;
        target.mPassword = null;
        target.mPasswordConf = null;
        target.mPhone = null;
        target.mCardNo = null;
        target.mConfCardNo = null;
        target.mMobileNo = null;
        target.mVerifyCode = null;
        target.mCvc = null;
        target.mSendSMS = null;
        target.mSuiteNo = null;
        target.btCapContainer = null;
        target.rl_sms_verify = null;
        target.rl_send_code = null;
        target.cb_note = null;
        target.cb_note2 = null;
        target.tv_note2 = null;
        target.tv_submit = null;
    }
}
