package com.evvolin.kiosoft2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolin.kiosoft2.adapters.RefundHistoryListAdapter;
import com.evvolin.kiosoft2.models.RefundHistory;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.RefundResponse;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The account's refund requests and their status.
 */
public class RefundActivity extends BaseActivity {
    private static final String TAG = "RefundActivity";

    private ListView mRefundList;
    private TextView mRefundEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refund);
        mTitle.setText(getString(R.string.refund_title));
        mNavigationView.getMenu().findItem(R.id.nav_refund).setChecked(true);
        mRefundList = findViewById(R.id.refund_list);
        mRefundEmpty = findViewById(R.id.refund_empty);

        progressBarOn();
        WbApiModule.getRefundHistory(refundCallback);
    }

    private retrofit2.Callback<RefundResponse> refundCallback = new retrofit2.Callback<RefundResponse>() {
        @Override
        public void onResponse(Call<RefundResponse> call, Response<RefundResponse> response) {
            progressBarOff();
            if (response.code() == 200) {
                List<RefundHistory> refunds = response.body().getRefundHistories();
                mRefundEmpty.setVisibility(refunds == null || refunds.isEmpty() ? View.VISIBLE : View.GONE);
                if (refunds != null) {
                    mRefundList.setAdapter(new RefundHistoryListAdapter(mContext, refunds));
                }
            } else if (response.code() == 401) {
                logout(getString(R.string.err_session_expired_msg));
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), Utils.getErrorFromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<RefundResponse> call, Throwable t) {
            Log.e(TAG, "refunds: " + t);
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
        }
    };
}
