/*
 * Lists the signed-in account followed by the main accounts returned by
 * WbApiModule.getMainAccount, and hands the chosen one back to the caller. The list is shared with
 * ChangeAccountAdapter and is filled only after the server answers. The signed-in account goes
 * first with an empty user id. The entry whose email equals the "mainSub" extra is marked
 * selected. Tapping an unselected row sets result 102 with that row's email and id, and any tap
 * closes the screen.
 */
package com.evvolin.kiosoft2.subaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvolin.kiosoft2.BaseActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.adapters.ChangeAccountAdapter;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeAccountActivity extends BaseActivity {

    @BindView(R.id.rv_account)
    RecyclerView rvAccount;

    /**
     * Owned here and passed to the adapter; it is changed in place so notifyDataSetChanged can
     * show the additions.
     */
    List<ChangeAccountResponse.DataBean> list = new ArrayList<>();
    private ChangeAccountAdapter adapter;
    private String mainSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_change_account);
        ButterKnife.bind(this);
        this.mTitle.setText(getText(R.string.title_change_account));
        this.mMenuBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeAccountActivity.this.finish();
            }
        });
        mMenuBtn.setImageResource(R.drawable.btn_title_return);
        mainSub = getIntent().getStringExtra("mainSub");
        rvAccount.setLayoutManager(new LinearLayoutManager(ChangeAccountActivity.this));
        adapter = new ChangeAccountAdapter(ChangeAccountActivity.this, list);
        rvAccount.setAdapter(adapter);
        adapter.setOnMainSubOnclick(new ChangeAccountAdapter.onMainSubOnclick() {
            @Override
            public void onItemClick(int position) {
                // Tapping the already-selected row finishes without setting a result, so the
                // caller gets the default cancel result.
                if (!list.get(position).isSelected()) {
                    Intent intent = new Intent();
                    intent.putExtra("mainName", list.get(position).getEmail());
                    intent.putExtra("mainId", list.get(position).getUser_id());
                    setResult(102, intent);

                }
                finish();
            }
        });
        progressBarOn();
        WbApiModule.getMainAccount(new Callback<ChangeAccountResponse>() {
            @Override
            public void onResponse(Call<ChangeAccountResponse> call, Response<ChangeAccountResponse> response) {
                progressBarOff();
                // Only a 200 reply fills the list; any other status just hides the progress bar
                // and leaves the list empty.
                if (response.code() == 200) {
                    ChangeAccountResponse response1=response.body();
                    // The signed-in account is built from AppConfig and placed at index 0. Its
                    // empty user id is what a caller receives when it is chosen.
                    ChangeAccountResponse.DataBean dataBean=new ChangeAccountResponse.DataBean();
                    dataBean.setEmail(AppConfig.USER_NAME);
                    dataBean.setUser_id("");
                    dataBean.setAccount_number(AppConfig.ACNT_NO);
                    list.add(0,dataBean);
                    if (response1.getData() != null) list.addAll(response1.getData());
                    adapter.notifyDataSetChanged();
                    // Email match is exact; when mainSub is null or empty, no selection flags are
                    // changed.
                    if (!TextUtils.isEmpty(mainSub)) {
                        for (ChangeAccountResponse.DataBean dataBean1 : list) {
                            if (dataBean1.getEmail().equals(mainSub)) {
                                dataBean1.setSelected(true);
                            } else {
                                dataBean1.setSelected(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangeAccountResponse> call, Throwable t) {
                progressBarOff();
                // On a network failure the activity closes as soon as the error dialog is
                // dismissed.
                CommonDialog.openSingleDialog(ChangeAccountActivity.this, getString(R.string.err_title_server), getString(R.string.err_msg_try_again_new)
                        , new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ChangeAccountActivity.this.finish();
                            }
                        });
            }
        });


    }
}
