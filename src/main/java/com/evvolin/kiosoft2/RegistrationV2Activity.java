/*
 * Runs the account registration flow inside one fragment container. It shows either a form page
 * followed by an SMS code page, or, when launched with a nonzero "toReg" extra, goes straight to
 * the code page using the phone, country code and data map passed in. The form fragment reports a
 * successful submit through onFormPageSubmitSuccess, which swaps in the code fragment. The code
 * fragment hands over its resend TextView through onSMSSendListener, so the activity's one-minute
 * CountDownTimer can drive that view's label. needStartTimer is shared between the timer and that
 * listener so a running countdown is not restarted, and every back press goes through
 * onBackAction, which either pops the stack or leaves for another activity.
 */
package com.evvolin.kiosoft2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.fragment.RegistrationFormFragment;
import com.evvolin.kiosoft2.fragment.RegistrationSMSCodeFragment;
import com.evvolin.kiosoft2.utils.AppDict;

import java.util.HashMap;

public class RegistrationV2Activity extends BaseActivity
        implements RegistrationFormFragment.OnFormFragmentListener,
        RegistrationSMSCodeFragment.OnSMSCodeFragmentInteractionListener
{
    /**
     * Form page, created only when the activity starts with progress 0.
     */
    private RegistrationFormFragment mFragment1;
    /**
     * Code page; replaced each time a new one is built, either by onCreate or by a successful form
     * submit.
     */
    private RegistrationSMSCodeFragment mFragment2;

    /**
     * Resend label owned by the code fragment; null until onSMSSendListener delivers it, and the
     * timer checks for null before each update.
     */
    private TextView mTvSendNewCode;
    /**
     * True while no countdown is running: set false on each tick and true on finish, and read by
     * onSMSSendListener and when building a code fragment.
     */
    private boolean needStartTimer = true;

    /**
     * Phone from the launching intent; it may be null, and the form path never sets it, which is
     * what lets onBackAction tell the two entry paths apart.
     */
    String phone = "";
    private String country_code;
    /**
     * Entry path: 0 for the form, or one of the REDIRECT_FROM constants below; passed to the code
     * fragment and checked on back.
     */
    private int currentProgress = 0;
    HashMap<String, String> dataFromSignin;

    /**
     * Value 1 is set by onFormPageSubmitSuccess; if an intent carries 1, onCreate matches no
     * branch and adds no fragment.
     */
    public static final int REDIRECT_FROM_ORIGINAL_NEW_USER = 1;
    public static final int REDIRECT_FROM_ORIGINAL_OLD_USER = 2;
    public static final int REDIRECT_FROM_3rd_NEW_USER = 3;
    public static final int REDIRECT_FROM_3rd_OLD_USER = 4;

    private static String TAG = "robin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = findViewById(R.id.main_frame);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        frame.removeAllViews();
        View contentView = layoutInflater.inflate(R.layout.content_registration_form_v2, null, false);
        frame.addView(contentView); // Adding content to frame.

        // Both location permissions are asked for on every creation, with request codes 4 and 3;
        // the results are not read in this class.
        ActivityCompat.requestPermissions(RegistrationV2Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
        ActivityCompat.requestPermissions(RegistrationV2Activity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        // Locking the drawer closed keeps the navigation menu from being swiped open during
        // registration.
        if (drawer != null)
        {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        ButterKnife.bind(this);
        mMenuBtn = findViewById(R.id.actionbar_menu_icon); // Overriding Nav Bar menu button for fragment
        // The title button becomes a return arrow that runs the same back logic as the system back
        // key.
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        mMenuBtn.setImageResource(R.drawable.btn_title_return);
        mTitle.setText(getString(R.string.title_account_reg));

        //If open registration page from sign in page
        Intent intent = getIntent();
        // Extras are read before the saved-state check so these fields are filled again after
        // recreation, when no fragment is added.
        phone = intent.getStringExtra("phone");
        dataFromSignin = (HashMap<String, String>) intent.getSerializableExtra("data");
        currentProgress = intent.getIntExtra("toReg", 0);
        country_code = intent.getStringExtra("country_code");
        if (savedInstanceState != null)
        {
            return; // the fragment manager has restored the page that was shown
        }
        // Progress 0 shows the form; 2, 3 and 4 go straight to the code page, all built the same
        // way with the number shown as country code, hyphen and phone, e.g. "1" and "5551234" give
        // "1-5551234".
        if (currentProgress == 0)
        {
            mFragment1 = RegistrationFormFragment.newInstance("", "");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Replace the contents of the container with the new fragment
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.registration_fragment_container, mFragment1);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (currentProgress == REDIRECT_FROM_ORIGINAL_OLD_USER) {
            mTitle.setText(getString(R.string.title_account_confirm));
            mFragment2 = RegistrationSMSCodeFragment.newInstance(country_code + "-" + phone, needStartTimer, dataFromSignin, currentProgress);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Replace the contents of the container with the new fragment
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.registration_fragment_container, mFragment2);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (currentProgress == REDIRECT_FROM_3rd_NEW_USER) {
            mTitle.setText(getString(R.string.title_account_confirm));
            mFragment2 = RegistrationSMSCodeFragment.newInstance(country_code + "-" + phone, needStartTimer, dataFromSignin, currentProgress);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Replace the contents of the container with the new fragment
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.registration_fragment_container, mFragment2);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (currentProgress == REDIRECT_FROM_3rd_OLD_USER) {
            mTitle.setText(getString(R.string.title_account_confirm));
            mFragment2 = RegistrationSMSCodeFragment.newInstance(country_code + "-" + phone, needStartTimer, dataFromSignin, currentProgress);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Replace the contents of the container with the new fragment
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.registration_fragment_container, mFragment2);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here keeps ticks from touching views after the activity is gone.
        if (mTimer != null) mTimer.cancel();
    }

    /**
     * An open progress bar consumes the press and is only hidden. On the code page an empty phone
     * means the user came from the form, so the stack pops back to it. Otherwise the user came
     * from sign-in and is sent to the email page (third-party new user, with the sign-in data) or
     * back to sign-in. The form page always returns to sign-in.
     */
    private void onBackAction()
    {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
        if (progressIsOn)
        {
            progressBarOff();
        } else if (currentFragment instanceof RegistrationSMSCodeFragment)
        {
            // TextUtils.isEmpty treats the null phone left by a form-path start as empty.
            if (TextUtils.isEmpty(phone))
            {
                mTitle.setText(getString(R.string.title_account_reg));
                super.onBackPressed();
            } else
            {
                if (currentProgress == REDIRECT_FROM_3rd_NEW_USER)
                {
                    Intent intent = new Intent(this, EmailActivity.class);
                    intent.putExtra("3rdData", dataFromSignin);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, SigninActivity.class);
                    intent.putExtra("redirect", "fromRegV2");
                    startActivity(intent);
                    finish();
                }
                super.onBackPressed();
            }
        } else if (currentFragment instanceof RegistrationFormFragment)
        {
            startActivity(new Intent(this, SigninActivity.class));
            finish();
            super.onBackPressed();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public void onFormPageSubmitSuccess(String phoneNumber, HashMap<String, String> formData)
    {
        mTitle.setText(getString(R.string.title_account_confirm));
        currentProgress = REDIRECT_FROM_ORIGINAL_NEW_USER;
        mFragment2 = RegistrationSMSCodeFragment.newInstance(phoneNumber, needStartTimer, formData, currentProgress);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replace the contents of the container with the new fragment
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.registration_fragment_container, mFragment2);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws if the
        // submit result arrives after the activity's state was saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFormPageSubmitFailed()
    {
    }

    @Override
    public void onContinueClick()
    {
        Intent intent;
        if ("1".equals(AppConfig.SERVICE_ONLY) && !AppDict.isPILIP())
        {
            intent = new Intent(this, ServiceOnlyActivity.class);
        }
        else
        {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Tick interval in milliseconds; five ticks make one second, which the label division relies
     * on.
     */
    public static int MILLISECOND = 200;
    public static int ONE_MINUTE = 60 * 1000;
    /**
     * timer
     */
    private CountDownTimer mTimer = new CountDownTimer(ONE_MINUTE, MILLISECOND) {
        @Override
        public void onTick(long millisUntilFinished)
        {
            needStartTimer = false;
            if (mTvSendNewCode != null)
            {
                mTvSendNewCode.setClickable(false);
                mTvSendNewCode.setBackground(getResources().getDrawable(R.drawable.bg_send_code_watting));
                // Dividing by MILLISECOND * 5, i.e. 1000, turns milliseconds into whole seconds:
                // 45300 ms left shows "45 S".
                mTvSendNewCode.setText("      " +
                        millisUntilFinished / (MILLISECOND * 5) + " S      ");
            }
        }

        @Override
        public void onFinish()
        {
            // Re-arms the flag so the next onSMSSendListener call starts a new countdown, and
            // makes the resend label clickable again.
            needStartTimer = true;
            if (mTvSendNewCode != null)
            {
                mTvSendNewCode.setClickable(true);
                mTvSendNewCode.setBackground(getResources().getDrawable(R.drawable.bg_send_code));
                mTvSendNewCode.setText(getString(R.string.send_new_code));
            }
        }
    };

    @Override
    public void onSMSSendListener(TextView tvSendNewCode) {
        mTvSendNewCode = tvSendNewCode; //store that textview for updating view of timer;
        if (needStartTimer)
        {
            mTimer.start();
        }
    }
}
