/*
 * Looks up each required view of the registration form in the inflated layout and assigns it to
 * the matching field of the fragment, then sets those same fields back to null when unbind is
 * called. The constructor runs on the UI thread once the layout exists, and unbind may be called
 * only once per binding.
 */
package com.evvolin.kiosoft2.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.utils.customview.FormatXEditText;
import com.evvolin.kiosoft2.utils.customview.PhoneEditextView;

public class RegistrationFormFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects a second
   * call.
   */
  private RegistrationFormFragment target;

  @UiThread
  public RegistrationFormFragment_ViewBinding(RegistrationFormFragment target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing from the layout or the view has another type,
    // Utils throws, with the quoted field name in its message.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.reg_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.reg_pwrd, "field 'mPassword'", EditText.class);
    target.mPasswordConf = Utils.findRequiredViewAsType(source, R.id.reg_pwrd_confirm, "field 'mPasswordConf'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.reg_phone, "field 'mPhone'", PhoneEditextView.class);
    target.cb_note2 = Utils.findRequiredViewAsType(source, R.id.cb_note2, "field 'cb_note2'", CheckBox.class);
    target.tv_note2 = Utils.findRequiredViewAsType(source, R.id.tv_note2, "field 'tv_note2'", TextView.class);
    target.tv_submit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    // Field names and ids differ here: mPhoneFormat is bound to reg_phone2, not reg_phone, and
    // line_phone to rl_phone.
    target.mPhoneFormat = Utils.findRequiredViewAsType(source, R.id.reg_phone2, "field 'mPhoneFormat'", FormatXEditText.class);
    target.line_phone = Utils.findRequiredViewAsType(source, R.id.rl_phone, "field 'line_phone'", LinearLayout.class);
    target.ll_new_phone = Utils.findRequiredViewAsType(source, R.id.ll_new_phone, "field 'll_new_phone'", LinearLayout.class);
    target.text_countryCode = Utils.findRequiredViewAsType(source, R.id.text_countryCode, "field 'text_countryCode'", TextView.class);
    target.spArea = Utils.findRequiredViewAsType(source, R.id.sp_area, "field 'spArea'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared, so a
    // second unbind fails at once with IllegalStateException.
    RegistrationFormFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null, so the fragment keeps no references to views of this
    // layout after unbind.
    target.mEmail = null;
    target.mPassword = null;
    target.mPasswordConf = null;
    target.mPhone = null;
    target.cb_note2 = null;
    target.tv_note2 = null;
    target.tv_submit = null;
    target.mPhoneFormat = null;
    target.line_phone = null;
    target.ll_new_phone = null;
    target.text_countryCode = null;
    target.spArea = null;
  }
}
