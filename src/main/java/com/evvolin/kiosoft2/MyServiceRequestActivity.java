/*
 * Runs the service request flow as a series of fragments swapped into one container. Callbacks
 * from the fragments move the flow on. Step 1 leads to step 2 (machine) or step 5 (other). A
 * machine connected in step 2 opens step 3 with the machine's details. Submitting leads to step 4,
 * and closing returns to MainActivity. Each step is added to the back stack. Step 3 also starts a
 * location lookup whose answer is written into that fragment's arguments. A single AlertDialog
 * field is reused for message dialogs, and closing the flow cancels it.
 */
package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.fragment.MyServiceRequest1Fragment;
import com.evvolin.kiosoft2.fragment.MyServiceRequest2Fragment;
import com.evvolin.kiosoft2.fragment.MyServiceRequest3Fragment;
import com.evvolin.kiosoft2.fragment.MyServiceRequest4Fragment;
import com.evvolin.kiosoft2.fragment.MyServiceRequest5Fragment;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.LocationResponse;

import retrofit2.Call;
import retrofit2.Response;

public class MyServiceRequestActivity extends BaseActivity implements
        MyServiceRequest1Fragment.OnFragment1InteractionListener,
        MyServiceRequest2Fragment.OnFragment2InteractionListener,
        MyServiceRequest3Fragment.OnFragment3InteractionListener,
        MyServiceRequest4Fragment.OnFragment4InteractionListener {


    private static final String TAG = "DevTrace";
    /**
     * The one dialog this screen owns; openSingleDialog replaces it and onPageClose cancels it.
     */
    private AlertDialog vDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_service_request);
        ButterKnife.bind(this);
        mTitle.setText(getString(R.string.navi_sr));
        mNavigationView.getMenu().findItem(R.id.nav_service_request).setChecked(true);

        mFragment1 = MyServiceRequest1Fragment.newInstance("", "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.service_request_fragment_container, mFragment1);
        // Because the first step is itself on the back stack, a plain back from it would leave an
        // empty container; onBackPressed handles that step separately.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only step 2 receives forwarded activity results, and only once it has been created.
        if(mFragment2 != null)
        {
            mFragment2.onActivityResult(requestCode, resultCode, data);
        }
        Log.i(TAG, "activity onActivityResult: requestCode=="+requestCode+"  resultCode=="+resultCode+"  data=="+data);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close an open drawer, then hide a showing progress overlay,
        // then leave the flow from step 1, else pop one step.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.service_request_fragment_container);
        Log.i(TAG, "onBackPressed: progressIsOn="+progressIsOn);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else{
            // progressIsOn comes from BaseActivity; while it is set, back only hides the progress
            // and does not navigate.
            if(progressIsOn)
                progressBarOff();
            else if (currentFragment instanceof MyServiceRequest1Fragment) {
                // Leaving from step 1 reopens MainActivity and finishes this activity rather than
                // showing an empty container.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                super.onBackPressed();
            }else
                super.onBackPressed();

        }

    }

    /**
     * Kept so step 2 can get forwarded results and step 3 can receive the location id; the others
     * are only assigned.
     */
    private MyServiceRequest1Fragment mFragment1;
    private MyServiceRequest2Fragment mFragment2;
    private MyServiceRequest3Fragment mFragment3;
    private MyServiceRequest4Fragment mFragment4;
    private MyServiceRequest5Fragment mFragment5;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 16) {
                onClickOther();
            }
        }
    };

    @Override
    public void onClickMachine() {
        // Each step is given empty strings for both factory arguments.
        mFragment2 = MyServiceRequest2Fragment.newInstance("", "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.service_request_fragment_container, mFragment2);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onClickOther() {
        mFragment5 = MyServiceRequest5Fragment.newInstance("", "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.service_request_fragment_container, mFragment5);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onConnectMachineSuccess(String machineId, String machineType, String serialNo, String model, String src) {
        // Step 3 is created before the location request starts, so the callback always finds
        // mFragment3 set when it writes the location id.
        mFragment3 = MyServiceRequest3Fragment.newInstance(machineId, machineType, serialNo, model, src);
        WbApiModule.getLocation(locationCallback, src);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.service_request_fragment_container, mFragment3);
        transaction.addToBackStack(null);
        transaction.commit();


    }

    @Override
    public void onClickSubmitSuccess() {
        mFragment4 = MyServiceRequest4Fragment.newInstance("", "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.service_request_fragment_container, mFragment4);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();// the answer may come while the screen is stopped
    }

    @Override
    public void onPageClose() {
        // Cancels any open dialog before finishing, so no dialog is left attached to a closing
        // window.
        if(vDialog != null)
            vDialog.cancel();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Shows a non-cancelable dialog with a single OK button, which only closes it. Any dialog
     * already showing is dismissed first, so at most one is visible. A failure while dismissing is
     * logged with the context's class name, and a failure while showing is logged too; neither one
     * stops the flow.
     */
    public void openSingleDialog(Context context, String title, String message, @Nullable DialogInterface.OnDismissListener listener) {
        try {
            if (vDialog != null)
                if (vDialog.isShowing()) {
                    vDialog.dismiss();
                }
        } catch (Exception e) {
            if (context != null && context.getClass() != null) {
                Log.i(TAG, "context==" + context.getClass().getSimpleName());
            }
            Log.i(TAG, "openSingleDialog==>catch");
            e.printStackTrace();
        }
        // After the dismiss above this is normally true; the else branch is reached only when
        // dismissing threw and the old dialog is still showing.
        if (vDialog == null || vDialog.isShowing() == false) {
            AlertDialog.Builder vDialogBuilder = new AlertDialog.Builder(context);
            vDialogBuilder.setCancelable(false);
            vDialogBuilder.setTitle(title);
            vDialogBuilder.setMessage(message);
            vDialogBuilder.setPositiveButton(R.string.dialog_ok, null);
            if (listener != null) {
                vDialogBuilder.setOnDismissListener(listener);
            }
            vDialog = vDialogBuilder.create();
            try {
                Log.i(TAG, "openSingleDialog: vDialog.show();");
                vDialog.show();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else
            Log.i(TAG, "else    vDialog==" + vDialog);
    }

    private retrofit2.Callback<LocationResponse> locationCallback = new retrofit2.Callback<LocationResponse>() {

        @Override
        public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
            // The progress bar is hidden on both success and failure.
            progressBar.setVisibility(View.GONE);
            int status = response.code();
            Log.e("SrTrace", "status: " + status);
            // Only HTTP 200 is handled; any other status is just logged and step 3 gets no
            // location id.
            if (status == 200) {
                response.body().getServiceOnly();
                Log.i(TAG, "onResponse: AppConfig.SERVICE_ONLY=="+AppConfig.SERVICE_ONLY);
                String locationId = response.body().getLocationId();
                Log.e("SrTrace", "onResponse: " + locationId);
                // getArguments returns the bundle step 3 was created with, so putString changes it
                // in place under the key locationid.
                Bundle args = mFragment3.getArguments();
                args.putString("locationid", locationId);
                if (!mFragment3.isStateSaved())// the bundle is the fragment's own: set again only while it may be
                    mFragment3.setArguments(args);
            }
        }

        @Override
        public void onFailure(Call<LocationResponse> call, Throwable t) {
            // On failure the location id is never set on step 3.
            Log.e("SrTrace", "onFailure: " + t.toString());
            progressBar.setVisibility(View.GONE);
            t.printStackTrace();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-marks this screen in the navigation drawer each time it returns to the foreground.
        mNavigationView.getMenu().findItem(R.id.nav_service_request).setChecked(true);
    }
}
