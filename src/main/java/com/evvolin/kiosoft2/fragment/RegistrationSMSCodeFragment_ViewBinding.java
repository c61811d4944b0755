/*
 * Binds a RegistrationSMSCodeFragment's views from a root view. The constructor looks up the
 * title, code-entry and send-new-code views and assigns them to the fragment's fields. It sends
 * clicks on the send-new-code and continue views to the fragment's one onViewClicked handler
 * through debounced listeners. It keeps its own references to those two clickable views so unbind
 * can detach their listeners and clear the fragment fields, which works once per binding.
 */
package com.evvolin.kiosoft2.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.utils.customview.VerificationCodeView;

public class RegistrationSMSCodeFragment_ViewBinding implements Unbinder {
  private RegistrationSMSCodeFragment target;

  /**
   * Kept only so unbind can remove the listeners; the continue view has no fragment field, so this
   * is its only reference.
   */
  private View tvSendNewCodeView;
  private View tvContinueView;

  @UiThread
  public RegistrationSMSCodeFragment_ViewBinding(final RegistrationSMSCodeFragment target,
                                                 View source) {
    this.target = target;

    target.tvCodeTitle = Utils.findRequiredViewAsType(source, R.id.tv_code_title, "field 'tvCodeTitle'", TextView.class);
    target.vcvBonusCode = Utils.findRequiredViewAsType(source, R.id.vcv_bonus_code, "field 'vcvBonusCode'", VerificationCodeView.class);
    View view;
    // Looked up as a plain View first because the same instance is both cast into the fragment
    // field and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_send_new_code, "field 'tvSendNewCode' and method 'onViewClicked'");
    target.tvSendNewCode = Utils.castView(view, R.id.tv_send_new_code, "field 'tvSendNewCode'", TextView.class);
    tvSendNewCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both views call the same handler, which must tell them apart by the view passed in.
    view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onViewClicked'");
    tvContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistrationSMSCodeFragment target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCodeTitle = null;
    target.vcvBonusCode = null;
    target.tvSendNewCode = null;

    // Each listener holds the fragment, so removing it stops clicks from reaching an unbound
    // fragment.
    tvSendNewCodeView.setOnClickListener(null);
    tvSendNewCodeView = null;
    tvContinueView.setOnClickListener(null);
    tvContinueView = null;
  }
}
