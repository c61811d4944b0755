/*
 * Wires MainActivity's view fields to the views of its layout. The constructor finds each view by
 * id under a root view, checks its class, and stores it in the matching field of the activity.
 * unbind() later sets all of those fields back to null. It can run only once for each binding.
 */
package com.evvolin.kiosoft2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/** @noinspection ALL*/
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind() sets it to null, and that null is how a
   * second unbind() call is detected.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so each id is looked up anywhere in the
    // activity's window; the content view must already be set or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is not found under source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.primaryBtn = Utils.findRequiredViewAsType(source, R.id.start_btn, "field 'primaryBtn'", ImageView.class);
    target.creditBtn = Utils.findRequiredViewAsType(source, R.id.edit_credit_btn, "field 'creditBtn'", LinearLayout.class);
    target.reloadBtn = Utils.findRequiredViewAsType(source, R.id.main_reload_btn, "field 'reloadBtn'", LinearLayout.class);
    target.userIdView = Utils.findRequiredViewAsType(source, R.id.user_id, "field 'userIdView'", TextView.class);
    target.cardNoView = Utils.findRequiredViewAsType(source, R.id.card_id, "field 'cardNoView'", TextView.class);
    target.cardBalContainer = Utils.findRequiredViewAsType(source, R.id.card_bal_container, "field 'cardBalContainer'", LinearLayout.class);
    target.creditBalContainer = Utils.findRequiredViewAsType(source, R.id.credit_bal_container, "field 'creditBalContainer'", LinearLayout.class);
    target.bonusBalContainer = Utils.findRequiredViewAsType(source, R.id.bonus_bal_container, "field 'bonusBalContainer'", LinearLayout.class);
    target.creditBalance = Utils.findRequiredViewAsType(source, R.id.balance_credit, "field 'creditBalance'", TextView.class);
    target.bonusBalance = Utils.findRequiredViewAsType(source, R.id.balance_bonus, "field 'bonusBalance'", TextView.class);
    target.cardBalance = Utils.findRequiredViewAsType(source, R.id.balance_card, "field 'cardBalance'", TextView.class);
    target.secondaryBtn = Utils.findRequiredViewAsType(source, R.id.manual_btn, "field 'secondaryBtn'", TextView.class);
    target.tv_or = Utils.findRequiredViewAsType(source, R.id.tv_or, "field 'tv_or'", TextView.class);
    target.bottomSheetBackground = Utils.findRequiredViewAsType(source, R.id.bottomsheet_background, "field 'bottomSheetBackground'", RelativeLayout.class);
    target.srcView = Utils.findRequiredViewAsType(source, R.id.text_washbard_src, "field 'srcView'", TextView.class);
    // view1 is bound as a plain View, so no class check is made for it.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.ll_room_status = Utils.findRequiredViewAsType(source, R.id.ll_room_status, "field 'll_room_status'", LinearLayout.class);
    target.ll_refill = Utils.findRequiredViewAsType(source, R.id.ll_refill, "field 'll_refill'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Guards against unbinding twice: the second call finds target null and throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so an unbind() re-entered during the steps below fails
    // at the guard.
    this.target = null;

    // Nulling every field lets the activity drop its references to the views once the binding is
    // released.
    target.primaryBtn = null;
    target.creditBtn = null;
    target.reloadBtn = null;
    target.userIdView = null;
    target.cardNoView = null;
    target.cardBalContainer = null;
    target.creditBalContainer = null;
    target.bonusBalContainer = null;
    target.creditBalance = null;
    target.bonusBalance = null;
    target.cardBalance = null;
    target.secondaryBtn = null;
    target.tv_or = null;
    target.bottomSheetBackground = null;
    target.srcView = null;
    target.view1 = null;
    target.ll_room_status = null;
    target.ll_refill = null;
  }
}
