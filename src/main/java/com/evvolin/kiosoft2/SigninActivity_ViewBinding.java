package com.evvolin.kiosoft2;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvolin.kiosoft2.utils.customview.PhoneEditextView;

public class SigninActivity_ViewBinding implements Unbinder {
    private SigninActivity target;

    private View forgetView;
    private View rescanView;
    private View regBtnView;
    private View signinBtnView;
    private View btnBackView;

    @UiThread
    public SigninActivity_ViewBinding(SigninActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SigninActivity_ViewBinding(final SigninActivity target, View source) {
        this.target = target;

        View view;
        target.locText = Utils.findRequiredViewAsType(source, R.id.signin_location, "field 'locText'", TextView.class);
        target.addrText = Utils.findRequiredViewAsType(source, R.id.signin_address, "field 'addrText'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_signin, "field 'progressBar'", RelativeLayout.class);
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.signin_email, "field 'mEmail'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.signin_password, "field 'mPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.signin_forget, "field 'mForgotPwrd' and method 'onClickForgetPwrdBtn'");
        target.mForgotPwrd = Utils.castView(view, R.id.signin_forget, "field 'mForgotPwrd'", TextView.class);
        forgetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickForgetPwrdBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.signin_rescan, "field 'mRescan' and method 'onClickRescanBtn'");
        target.mRescan = Utils.castView(view, R.id.signin_rescan, "field 'mRescan'", TextView.class);
        rescanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRescanBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.signin_reg_btn, "field 'mRegistrationBtn' and method 'onClickRegistrationBtn'");
        target.mRegistrationBtn = Utils.castView(view, R.id.signin_reg_btn, "field 'mRegistrationBtn'", Button.class);
        regBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegistrationBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.signin_signin_btn, "field 'mSigninBtn' and method 'onClickSigninBtn'");
        target.mSigninBtn = Utils.castView(view, R.id.signin_signin_btn, "field 'mSigninBtn'", Button.class);
        signinBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSigninBtn();
            }
        });
        target.ll_thirdparty = Utils.findRequiredViewAsType(source, R.id.ll_thirdparty, "field 'll_thirdparty'", LinearLayout.class);
        target.tv_confirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tv_confirm'", TextView.class);
        target.rl_confirm = Utils.findRequiredViewAsType(source, R.id.rl_confirm, "field 'rl_confirm'", LinearLayout.class);
        target.reg_phone = Utils.findRequiredViewAsType(source, R.id.reg_phone, "field 'reg_phone'", PhoneEditextView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onClickBack'");
        target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", ImageView.class);
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        target.rl_select_country = Utils.findRequiredViewAsType(source, R.id.rl_select_country, "field 'rl_select_country'", RelativeLayout.class);
        target.text_countryCode = Utils.findRequiredViewAsType(source, R.id.text_countryCode, "field 'text_countryCode'", TextView.class);
        target.sp_area = Utils.findRequiredViewAsType(source, R.id.sp_area, "field 'sp_area'", Spinner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SigninActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.locText = null;
        target.addrText = null;
        target.progressBar = null;
        target.mEmail = null;
        target.mPassword = null;
        target.mForgotPwrd = null;
        target.mRescan = null;
        target.mRegistrationBtn = null;
        target.mSigninBtn = null;
        target.ll_thirdparty = null;
        target.tv_confirm = null;
        target.rl_confirm = null;
        target.reg_phone = null;
        target.btn_back = null;
        target.rl_select_country = null;
        target.text_countryCode = null;
        target.sp_area = null;

        forgetView.setOnClickListener(null);
        forgetView = null;
        rescanView.setOnClickListener(null);
        rescanView = null;
        regBtnView.setOnClickListener(null);
        regBtnView = null;
        signinBtnView.setOnClickListener(null);
        signinBtnView = null;
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
