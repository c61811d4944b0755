package com.evvolin.kiosoft2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.adapters.TransactionHistoryListAdapter;
import com.evvolin.kiosoft2.adapters.UsageHistoryListAdapter;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.TransactionHistory;
import com.evvolin.kiosoft2.models.UsageHistory;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.TransactionResponse;
import com.evvolin.kiosoft2.responseModels.UsageResponse;
import com.evvolin.kiosoft2.subaccount.NewHistoryActivity;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Account history: the transactions (refills) and the machine usage of the account,
 * and the way to the sub-accounts' history (NewHistoryActivity), which returns here.
 */
public class HistoryActivity extends BaseActivity {
    private static final String TAG = "HistoryActivity";

    private ListView mHistoryList;
    private TextView mTransactionTab;
    private TextView mUsageTab;
    private TextView mHistoryEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_history);
        mTitle.setText(getString(R.string.history_title));
        mNavigationView.getMenu().findItem(R.id.nav_history).setChecked(true);

        mHistoryList = findViewById(R.id.history_list);
        mHistoryEmpty = findViewById(R.id.history_empty);
        mTransactionTab = findViewById(R.id.tv_transaction);
        mUsageTab = findViewById(R.id.tv_usage);
        mTransactionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactions();
            }
        });
        mUsageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUsage();
            }
        });

        // sub-accounts exist from portal 2.4.2.0 on, as the drawer's manage_sub item
        TextView subHistory = findViewById(R.id.tv_sub_history);
        if (Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION) >= 2420) {
            subHistory.setVisibility(View.VISIBLE);
        }
        subHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.changeActivity(HistoryActivity.this, NewHistoryActivity.class);
            }
        });

        showTransactions();
    }

    private void showTransactions() {
        mTransactionTab.setSelected(true);
        mUsageTab.setSelected(false);
        progressBarOn();
        WbApiModule.getTransactionHistory(transactionCallback);
    }

    private void showUsage() {
        mTransactionTab.setSelected(false);
        mUsageTab.setSelected(true);
        progressBarOn();
        WbApiModule.getUsageHistory(usageCallback);
    }

    private void showEmpty(boolean empty) {
        mHistoryEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void onError(Response<?> response) {
        if (response.code() == 401) {
            logout(getString(R.string.err_session_expired_msg));
        } else {
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), Utils.getErrorFromResponse(response));
        }
    }

    private retrofit2.Callback<TransactionResponse> transactionCallback = new retrofit2.Callback<TransactionResponse>() {
        @Override
        public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
            progressBarOff();
            if (response.code() == 200 && mTransactionTab.isSelected()) {
                List<TransactionHistory> histories = response.body().getTransactionHistories();
                showEmpty(histories == null || histories.isEmpty());
                if (histories != null) {
                    mHistoryList.setAdapter(new TransactionHistoryListAdapter(mContext, histories));
                } else {
                    mHistoryList.setAdapter(null);
                }
            } else if (response.code() != 200) {
                onError(response);
            }
        }

        @Override
        public void onFailure(Call<TransactionResponse> call, Throwable t) {
            Log.e(TAG, "transactions: " + t);
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
        }
    };

    private retrofit2.Callback<UsageResponse> usageCallback = new retrofit2.Callback<UsageResponse>() {
        @Override
        public void onResponse(Call<UsageResponse> call, Response<UsageResponse> response) {
            progressBarOff();
            if (response.code() == 200 && mUsageTab.isSelected()) {
                List<UsageHistory> usages = response.body().getUsageHistories();
                showEmpty(usages == null || usages.isEmpty());
                if (usages != null) {
                    mHistoryList.setAdapter(new UsageHistoryListAdapter(mContext, usages));
                } else {
                    mHistoryList.setAdapter(null);
                }
            } else if (response.code() != 200) {
                onError(response);
            }
        }

        @Override
        public void onFailure(Call<UsageResponse> call, Throwable t) {
            Log.e(TAG, "usage: " + t);
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
        }
    };

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
