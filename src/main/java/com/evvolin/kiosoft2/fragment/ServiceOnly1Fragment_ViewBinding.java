/*
 * Connects the fragment to its inflated layout: the constructor looks up each view by id, assigns
 * it to the matching fragment field and routes clicks on the submit view to onViewClicked. unbind
 * reverses the process by clearing those fields and the click listener. Each instance binds once,
 * and a second unbind throws.
 */
package com.evvolin.kiosoft2.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvolin.kiosoft2.R;

public class ServiceOnly1Fragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value also marks the bindings as already released.
   */
  private ServiceOnly1Fragment target;

  /**
   * Kept so unbind can remove the click listener from the submit view.
   */
  private View submitView;

  @UiThread
  public ServiceOnly1Fragment_ViewBinding(final ServiceOnly1Fragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception if the id is missing from the layout or the view has the
    // wrong type.
    target.spType = Utils.findRequiredViewAsType(source, R.id.sp_type, "field 'spType'", Spinner.class);
    target.spProblemType = Utils.findRequiredViewAsType(source, R.id.sp_problem_type, "field 'spProblemType'", Spinner.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.tvNumberOther = Utils.findRequiredViewAsType(source, R.id.tv_number_other, "field 'tvNumberOther'", TextView.class);
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onViewClicked'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", TextView.class);
    submitView = view;
    // Repeated clicks in quick succession are dropped before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    target.llOtherDesc = Utils.findRequiredViewAsType(source, R.id.ll_other_desc, "field 'llOtherDesc'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceOnly1Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spType = null;
    target.spProblemType = null;
    target.tv2 = null;
    target.etContent = null;
    target.tvNumber = null;
    target.tvNumberOther = null;
    target.submit = null;
    target.llOtherDesc = null;

    // Removing the listener stops the view from keeping the fragment reachable through the click
    // handler.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
