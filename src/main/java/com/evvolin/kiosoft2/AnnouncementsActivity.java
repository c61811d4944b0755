package com.evvolin.kiosoft2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.adapters.AnnouncementsHistoryListAdapter;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.DetailMessageResponse;
import com.evvolin.kiosoft2.responseModels.HistoryMessageResponse;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The location's announcements, page by page; tapping one shows it in full.
 */
public class AnnouncementsActivity extends BaseActivity {
    private static final String TAG = "AnnouncementsActivity";
    private static final int PAGE_SIZE = 10;

    private SmartRefreshLayout mRefreshLayout;
    private ListView mAnnouncementsList;
    private TextView mAnnouncementsEmpty;
    private AnnouncementsHistoryListAdapter mAdapter;
    private ArrayList<HistoryMessageResponse.MsgsBean> mMessages = new ArrayList<>();
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_announcements);
        mTitle.setText(getString(R.string.announcements_title));
        mNavigationView.getMenu().findItem(R.id.nav_announcement).setChecked(true);

        mAnnouncementsEmpty = findViewById(R.id.announcements_empty);
        mAnnouncementsList = findViewById(R.id.announcements_list);
        mAdapter = new AnnouncementsHistoryListAdapter(mContext, mMessages);
        mAnnouncementsList.setAdapter(mAdapter);
        mAnnouncementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressBarOn();
                WbApiModule.getDetailMessage(detailCallback, mMessages.get(position).getMessage_id());
            }
        });

        mRefreshLayout = findViewById(R.id.announcements_refresh);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPage(mPage + 1);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPage(1);
            }
        });

        progressBarOn();
        loadPage(1);
    }

    private void loadPage(int page) {
        mPage = page;
        WbApiModule.getHistoryMessage(historyCallback, page, PAGE_SIZE);
    }

    private retrofit2.Callback<HistoryMessageResponse> historyCallback = new retrofit2.Callback<HistoryMessageResponse>() {
        @Override
        public void onResponse(Call<HistoryMessageResponse> call, Response<HistoryMessageResponse> response) {
            progressBarOff();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            if (response.code() == 200) {
                ArrayList<HistoryMessageResponse.MsgsBean> page = response.body().getMsgs();
                if (mPage == 1) {
                    mMessages.clear();
                }
                if (page == null || page.isEmpty()) {
                    mPage = Math.max(1, mPage - 1);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.updateData(page);
                }
                mAnnouncementsEmpty.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (response.code() == 401) {
                logout(getString(R.string.err_session_expired_msg));
            } else {
                mPage = Math.max(1, mPage - 1);
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), Utils.getErrorFromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<HistoryMessageResponse> call, Throwable t) {
            Log.e(TAG, "announcements: " + t);
            mPage = Math.max(1, mPage - 1);
            progressBarOff();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
        }
    };

    private retrofit2.Callback<DetailMessageResponse> detailCallback = new retrofit2.Callback<DetailMessageResponse>() {
        @Override
        public void onResponse(Call<DetailMessageResponse> call, Response<DetailMessageResponse> response) {
            progressBarOff();
            if (response.code() == 200) {
                HistoryMessageResponse.MsgsBean message = response.body().getMsgs().get(0);
                CommonDialog.openSingleDialog(mContext, message.getTitle(), message.getBody());
            } else if (response.code() == 401) {
                logout(getString(R.string.err_session_expired_msg));
            } else {
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), Utils.getErrorFromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<DetailMessageResponse> call, Throwable t) {
            Log.e(TAG, "announcement: " + t);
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
