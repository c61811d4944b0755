/*
 * Shows paginated history records, filtered by sub-account through a popup chooser. onCreate sets
 * the refresh header and footer texts, wires pull-to-refresh (page 1) and load-more (next page),
 * then calls getSubList. getSubList builds the chooser names with an "all" entry at index 0 whose
 * user id is empty, then starts getRecord(""). pageIndex, user_id and popindex are shared state:
 * the chooser sets user_id and resets the page, and getRecord replaces the list on page 1, appends
 * on later pages, and steps pageIndex back when a later page fails.
 */
package com.evvolin.kiosoft2.subaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evvolin.kiosoft2.HistoryActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.adapters.NewHistoryAdapter;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.HistoryRecord;
import com.evvolin.kiosoft2.responseModels.SubAccountsList;
import com.evvolin.kiosoft2.utils.CommmonPopWindow;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.StatusBarUtils;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_title;
    private ImageView img_back;
    private LinearLayout ll_chose;
    private TextView tv_userName;
    private ImageView iv_arrow;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recycleView_his;
    /**
     * Passed by reference to the adapter, so getRecord's clear and addAll followed by
     * notifyDataSetChanged are what the rows show.
     */
    private List<HistoryRecord.SubBean> list = new ArrayList<>();
    /**
     * Parallel to subBeans: name i belongs to sub-account i, so a chooser position can be turned
     * into a user id. Names are appended on each successful getSubList.
     */
    private List<String> userNameList = new ArrayList<>();
    private List<SubAccountsList.SubBean> subBeans;
    /**
     * The 1-based page last requested; load-more raises it before the request, and a failed later
     * page lowers it again.
     */
    private int pageIndex = 1;
    private NewHistoryAdapter adapter;
    private TextView history_not_found;
    /**
     * The sub-account id sent as sub_id. It starts empty, the same value as the "all" entry that
     * getSubList puts first.
     */
    private String user_id = "";
    /**
     * The chooser position shown as selected the next time the popup opens.
     */
    private int popindex = 0;
    public RelativeLayout progressBar;//loading控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_history);
        StatusBarUtils.adapterStatusBar(this, R.color.col_State_Main_M, R.color.col_State_Main_Low);
        rl_title = findViewById(R.id.rl_title);
        img_back = findViewById(R.id.img_back);
        ll_chose = findViewById(R.id.ll_chose);
        tv_userName = findViewById(R.id.tv_userName);
        iv_arrow = findViewById(R.id.iv_arrow);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recycleView_his = findViewById(R.id.recycleView_his);
        history_not_found = findViewById(R.id.history_not_found);
        progressBar = findViewById(R.id.progress_bar);
        getSupportActionBar().hide();
        ll_chose.setOnClickListener(this);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        iv_arrow.setImageResource(R.drawable.icon_write_down);

        // The header's text fields are static, so they are set before the header below is built in
        // order for it to use these strings.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling1);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getResources().getString(R.string.srl_header_refreshing1);
        ClassicsHeader.REFRESH_HEADER_LOADING = getResources().getString(R.string.srl_header_loading1);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getResources().getString(R.string.srl_header_release1);
        ClassicsHeader.REFRESH_HEADER_FINISH = getResources().getString(R.string.srl_header_finish1);
        ClassicsHeader.REFRESH_HEADER_FAILED = getResources().getString(R.string.srl_header_failed1);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getResources().getString(R.string.srl_header_update1);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getResources().getString(R.string.srl_header_secondary1);
        // app使用的经典下拉头
        ClassicsHeader classicsHeader = new ClassicsHeader(this);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getResources().getString(R.string.srl_footer_pulling1);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getResources().getString(R.string.srl_footer_release1);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getResources().getString(R.string.srl_footer_loading1);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getResources().getString(R.string.srl_footer_refreshing1);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getResources().getString(R.string.srl_footer_finish1);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getResources().getString(R.string.srl_footer_failed1);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getResources().getString(R.string.srl_footer_nothing1);
        // app使用的经典上拉尾
        ClassicsFooter classicsFooter = new ClassicsFooter(this);

        swipeRefreshLayout.setRefreshHeader(classicsHeader);
        swipeRefreshLayout.setRefreshFooter(classicsFooter);

        swipeRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the next page with the current filter; the response appends to the
                // list.
                pageIndex += 1;
                getRecord(user_id);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes the response replace the list instead of appending to
                // it.
                pageIndex = 1;
                getRecord(user_id);
            }
        });

        adapter = new NewHistoryAdapter(this, list);
        recycleView_his.setLayoutManager(new LinearLayoutManager(this));
        recycleView_his.setAdapter(adapter);
        // The sub-account fetch chains into the first record fetch, so the chooser names exist
        // before records load.
        getSubList();
    }

    private void getSubList() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", AppConfig.USER_ID);
        map.put("token", AppConfig.USER_TOKEN);
        progressBar.setVisibility(View.VISIBLE);
        WbApiModule.getHistoryAccount(map, new Callback<SubAccountsList>() {
            @Override
            public void onResponse(Call<SubAccountsList> call, Response<SubAccountsList> response) {
                // On success the names are built with "all" first. For example, a server list [A,
                // B] becomes [all, A, B] in both subBeans and userNameList, so position 0 has an
                // empty user id.
                if (null != response.body() && response.body().getStatus() == 200) {
                    subBeans = response.body().getData();
                    if (subBeans == null) {
                        subBeans = new ArrayList<>();
                    }
                    SubAccountsList.SubBean subBean1 = new SubAccountsList.SubBean();
                    subBean1.setNickname(getString(R.string.all));
                    subBean1.setUser_id("");
                    subBeans.add(0, subBean1);

                    if (subBeans != null && subBeans.size() > 0) {
                        for (SubAccountsList.SubBean subBean : subBeans) {
                            userNameList.add(subBean.getNickname());
                        }
                    }
                }
                // Runs on any response, including non-200, so the first page of all records still
                // loads; it also hides the progress bar this method showed.
                getRecord("");
            }

            @Override
            public void onFailure(Call<SubAccountsList> call, Throwable t) {
                // On a network failure no records are requested; only the error dialog is shown.
                progressBar.setVisibility(View.GONE);
                CommonDialog.openSingleDialog(NewHistoryActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
        });
    }

    private void getRecord(String userId) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", AppConfig.USER_ID);
        map.put("token", AppConfig.USER_TOKEN);
        map.put("sub_id", userId);
        // Pages are 10 records long and pageIndex picks which one.
        map.put("page", pageIndex + "");
        map.put("limit", "10");
        progressBar.setVisibility(View.VISIBLE);
        WbApiModule.getHistoryRecord(map, new Callback<HistoryRecord>() {
            @Override
            public void onResponse(Call<HistoryRecord> call, Response<HistoryRecord> response) {
                progressBar.setVisibility(View.GONE);
                // Both indicators are stopped whichever gesture started the request.
                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishLoadMore();
                if (null != response.body() && response.body().getStatus() == 200) {
                    List<HistoryRecord.SubBean> subBeans = response.body().getData();
                    // Page 1 replaces the list and switches between recycler and not-found text.
                    // For example, page 1 returns 10, load-more asks for page 2, 4 come back, and
                    // the list holds 14.
                    if (pageIndex == 1) {
                        list.clear();
                        if (subBeans != null && subBeans.size() > 0) {
                            recycleView_his.setVisibility(View.VISIBLE);
                            history_not_found.setVisibility(View.GONE);
                            list.addAll(subBeans);
                        } else {
                            recycleView_his.setVisibility(View.GONE);
                            history_not_found.setVisibility(View.VISIBLE);
                        }
                    } else if (subBeans != null) {
                        list.addAll(subBeans);
                    }
                    adapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    pageIndex -= 1;
                }

            }

            @Override
            public void onFailure(Call<HistoryRecord> call, Throwable t) {
                // A network failure rolls back the page number the same way, but never below 1.
                if (pageIndex > 1) pageIndex -= 1;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishLoadMore();
                CommonDialog.openSingleDialog(NewHistoryActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * go back to the history screen
     */
    private void onBackAction() {
        // Moves to the history screen through Utils.changeActivity; the system back button takes
        // the same route.
        Utils.changeActivity(this, HistoryActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_chose) {
            // The arrow points up while the chooser is open and back down once a user is picked or
            // the popup is dismissed.
            iv_arrow.setImageResource(R.drawable.icon_write_up);
            CommmonPopWindow.showUser(this, rl_title, popindex, userNameList, new CommmonPopWindow.UserClickListener() {
                @Override
                public void getUserPosition(int position) {
                    // The picked position indexes both userNameList and subBeans. Resetting to
                    // page 1 makes the new filter's records replace the old ones.
                    popindex = position;
                    tv_userName.setText(userNameList.get(position));
                    iv_arrow.setImageResource(R.drawable.icon_write_down);
                    user_id = subBeans.get(position).getUser_id();
                    pageIndex = 1;
                    getRecord(user_id);
                }

                @Override
                public void onDismissL() {
                    iv_arrow.setImageResource(R.drawable.icon_write_down);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity is attached to the context that Utils.attachBaseContext returns for newBase
        // rather than to newBase itself.
        super.attachBaseContext(Utils.attachBaseContext(newBase));

    }
}
