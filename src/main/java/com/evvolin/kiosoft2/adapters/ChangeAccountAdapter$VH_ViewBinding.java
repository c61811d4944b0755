/*
 * Binds the three views of a ChangeAccountAdapter.VH row to its fields by id and clears them again
 * on unbind; it is the binding class ButterKnife uses when VH calls ButterKnife.bind.
 */
package com.evvolin.kiosoft2.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvolin.kiosoft2.R;

public class ChangeAccountAdapter$VH_ViewBinding implements Unbinder {
  private ChangeAccountAdapter.VH target;

  @UiThread
  public ChangeAccountAdapter$VH_ViewBinding(ChangeAccountAdapter.VH target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing from the row layout or the view has a
    // different type, instead of leaving a null field behind.
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.llSelect = Utils.findRequiredViewAsType(source, R.id.ll_select, "field 'llSelect'", LinearLayout.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'ivSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeAccountAdapter.VH target = this.target;
    // Unbinding a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccount = null;
    target.llSelect = null;
    target.ivSelect = null;
  }
}
