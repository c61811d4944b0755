/*
 * Runs a two-step service request form. The first fragment collects machine type, problem type and
 * remarks, and the second receives them to finish the request. The activity puts its own content
 * into main_frame, locks the drawer, and uses the title menu button as a return button only while
 * the second step shows. currentFragment tracks the visible step for back handling and for
 * forwarding activity results. After submit, a three-second countdown shows in tvMessage and then
 * restarts this activity with an empty form.
 */
package com.evvolin.kiosoft2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvolin.kiosoft2.fragment.ServiceOnly1Fragment;
import com.evvolin.kiosoft2.fragment.ServiceOnly2Fragment;

public class ServiceOnlyActivity extends BaseActivity implements ServiceOnly1Fragment.OnFragmentInteractionListener,
        ServiceOnly2Fragment.OnFragment2InteractionListener {
    private static final String TAG = "jordan";
    @BindView(R.id.rl_sign_out)
    RelativeLayout rlSignOut;

    @BindView(R.id.tv_message)
    TextView tvMessage;

    public String content = "";

    ServiceOnly1Fragment mFragment1;
    ServiceOnly2Fragment mFragment2;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = findViewById(R.id.main_frame);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The base frame is emptied and filled with this screen's layout before ButterKnife.bind,
        // which needs rl_sign_out and tv_message to be present already.
        layout.removeAllViews();
        View contentView = inflater.inflate(R.layout.activity_service_only, null, false);
        layout.addView(contentView);
        ButterKnife.bind(this);

        // Locking the drawer closed keeps it from opening by swipe on this screen.
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mTitle.setText(getString(R.string.navi_sr));
        // Hidden on the first step; onClickNext shows the button and onBackAction hides it again
        // on return.
        mMenuBtn.setVisibility(View.GONE);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        mMenuBtn.setImageResource(R.drawable.btn_title_return);

        tvMessage.setVisibility(View.GONE);
        scrollView = contentView.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, 0);

        mFragment1 = ServiceOnly1Fragment.newInstance("", "");
        // currentFragment must point at the first step before any switchFragment call, since
        // switchFragment hides whatever it points to.
        currentFragment = mFragment1;
        getSupportFragmentManager().beginTransaction().add(R.id.service_only_fragment_container, mFragment1).commit();
    }

    @OnClick(R.id.rl_sign_out)
    public void onViewClicked() {
        logout(null);
    }

    private Fragment currentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the visible step. The first step receives them whenever the second is not
        // current, including before the second exists.
        if (currentFragment == mFragment2) {
            mFragment2.onActivityResult(requestCode, resultCode, data);
        } else {
            mFragment1.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onBackAction() {
        // Back is ignored while progressIsOn is set. Otherwise, any running countdown is cancelled
        // first, so dismissing the message or leaving also stops the restart.
        if (progressIsOn) return;
        if (submitTimer != null) submitTimer.cancel();

        Fragment fragment = currentFragment;// the container also holds the hidden steps
        Log.i(TAG, "onBackAction: " + fragment.getClass().getSimpleName());
        // The order is: hide the countdown message if shown, else go from step two to step one,
        // else hand back to BaseActivity's handling.
        if (tvMessage.getVisibility() == View.VISIBLE) {
            tvMessage.setVisibility(View.GONE);
        } else if (fragment instanceof ServiceOnly2Fragment) {
            mMenuBtn.setVisibility(View.GONE);
            switchFragment(mFragment1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();

    }

    @Override
    public void onClickNext(String machineType, String problemType, String remarks) {
        scrollView.scrollTo(0, 0);
        mMenuBtn.setVisibility(View.VISIBLE);
        // A new second step is built from the values of each Next click, so it always shows the
        // latest answers.
        mFragment2 = ServiceOnly2Fragment.newInstance(machineType, problemType, remarks);
        switchFragment(mFragment2);
    }

    private void switchFragment(Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Switching to the fragment already shown does nothing and leaves the transaction
        // uncommitted. The old step is only hidden, not removed, so its entries remain when the
        // user returns to it.
        if (currentFragment != to) {
            transaction.hide(currentFragment);
            currentFragment = to;
            if (!to.isAdded()) {
                transaction.add(R.id.service_only_fragment_container, to).show(to).commit();
            } else {
                transaction.show(to).commit();
            }
        }
    }

    /**
     * Runs for 3 seconds with a tick each second, and onFinish fires at the end unless cancelled.
     */
    CountDownTimer submitTimer = new CountDownTimer(3 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // The shown number is l/1000+1: with about 2998 ms left it reads 3, then 2 near 1998
            // ms and 1 near 998 ms.
            tvMessage.setText(getString(R.string.countDownMessage, "" + (l / 1000 + 1)));
        }

        @Override
        public void onFinish() {
            // Starting a fresh copy of this activity and finishing this one resets the form to its
            // first step.
            Intent intent = new Intent(ServiceOnlyActivity.this, ServiceOnlyActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onClickSubmit() {
        tvMessage.setVisibility(View.VISIBLE);
        submitTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from starting a new screen after this one is gone.
        if (submitTimer != null) submitTimer.cancel();
    }
}
