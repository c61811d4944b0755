/*
 * Binds ServiceOnlyActivity's views for ButterKnife and is used by ButterKnife.bind(this) in that
 * activity. The constructor looks up rl_sign_out and tv_message in the given view tree, stores
 * them in the activity's fields and sends sign-out clicks to onViewClicked. unbind undoes both.
 */
package com.evvolin.kiosoft2;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ServiceOnlyActivity_ViewBinding implements Unbinder {
    private ServiceOnlyActivity target;

    private View rlSignOutView;

    @UiThread
    public ServiceOnlyActivity_ViewBinding(ServiceOnlyActivity target) {
        // Without a source view, the whole window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ServiceOnlyActivity_ViewBinding(final ServiceOnlyActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted field and method names in its message when the id
        // is missing from the layout.
        view = Utils.findRequiredView(source, R.id.rl_sign_out, "field 'rlSignOut' and method 'onViewClicked'");
        target.rlSignOut = Utils.castView(view, R.id.rl_sign_out, "field 'rlSignOut'", RelativeLayout.class);
        rlSignOutView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before the first is handled,
        // so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ServiceOnlyActivity target = this.target;
        // A second unbind throws, since target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlSignOut = null;
        target.tvMessage = null;

        // The listener is removed so the view no longer holds the activity through this object.
        rlSignOutView.setOnClickListener(null);
        rlSignOutView = null;
    }
}
