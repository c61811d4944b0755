package com.evvolin.kiosoft2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.NormalResponse;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {

    EditText mFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_feedback);
        mTitle.setText(getString(R.string.feedback_title));
        mNavigationView.getMenu().findItem(R.id.nav_feedback).setChecked(true);

        mFeedback = findViewById(R.id.et_feedback);
        findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    CommonDialog.openSingleDialog(mContext, "", getString(R.string.feedback_empty));
                } else if (!isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(mContext, getString(R.string.submit_failed), getString(R.string.check_internet));
                } else {
                    progressBarOn();
                    WbApiModule.sendFeedback(feedbackCallback, text);
                }
            }
        });
    }

    private retrofit2.Callback<NormalResponse> feedbackCallback = new retrofit2.Callback<NormalResponse>() {
        @Override
        public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {
            progressBarOff();
            int code = response.code();
            if (code == 200) {
                CommonDialog.openSingleDialog(mContext, "", getString(R.string.feedback_thanks), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else if (code == 401) {
                logout(getString(R.string.err_session_expired_msg));
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.submit_failed), Utils.getErrorFromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<NormalResponse> call, Throwable t) {
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };
}
