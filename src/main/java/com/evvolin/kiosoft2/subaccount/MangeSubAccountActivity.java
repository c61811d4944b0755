/*
 * Lists the signed-in user's sub-accounts and lets them add, rename or delete them. onCreate wires
 * the add button and the adapter's row callbacks, then calls getSubList, which fills the shared
 * list with the server's entries whose status is 0 or 1. Rename and delete each open a custom
 * dialog kept in commDialog; confirming sends a request and, on status 200, changes the list in
 * place and notifies the adapter. Adding opens AddNewSubActivity with request code 100;
 * onActivityResult refetches on result 101 and logs out on 102.
 */
package com.evvolin.kiosoft2.subaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evvolin.kiosoft2.BaseActivity;
import com.evvolin.kiosoft2.MainActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.adapters.ManageSubAdapter;
import com.evvolin.kiosoft2.adapters.onManageItemClickListener;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.SubAccountsList;
import com.evvolin.kiosoft2.responseModels.SubAccountsList.SubBean;
import com.evvolin.kiosoft2.utils.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MangeSubAccountActivity extends BaseActivity {

    private LinearLayout text_add;
    private TextView tv_nodata;
    private RecyclerView recyclerView;
    private ManageSubAdapter adapter;
    /**
     * The dialog most recently opened by moreDialog or delDialog; each new dialog replaces the
     * reference, and the button handlers, network callbacks and onDestroy dismiss whatever it
     * points to at that moment.
     */
    private AlertDialog commDialog;
    /**
     * Passed by reference to the adapter, so edits here followed by notifyDataSetChanged are what
     * the rows show; row positions from the adapter index straight into it.
     */
    private List<SubBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_mange_sub_account);
        // Marks this screen's entry in the navigation drawer as the selected one.
        mNavigationView.getMenu().findItem(R.id.manage_sub).setChecked(true);
        mTitle.setText(getString(R.string.manage_sub_accounts));
        text_add = findViewById(R.id.text_add);
        tv_nodata = findViewById(R.id.tv_nodata);
        recyclerView = findViewById(R.id.recycleView_manage);

        text_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is offered only while fewer than 10 sub-accounts are listed, otherwise a
                // message dialog is shown. The current list goes along as JSON, and request code
                // 100 is what onActivityResult matches.
                if (null != list && list.size() < 10) {
                    startActivityForResult(new Intent(MangeSubAccountActivity.this, AddNewSubActivity.class)
                            .putExtra("subList", new Gson().toJson(list)), 100);
                } else {
                    CommonDialog.openSingleDialog(MangeSubAccountActivity.this, "", MangeSubAccountActivity.this.getString(R.string.at_most_10_sub));
                }
            }
        });

        // The adapter shares this list instance, so getSubList can refill it without handing the
        // adapter a new list.
        adapter = new ManageSubAdapter(MangeSubAccountActivity.this, list);
        adapter.setOnManageItemClickListener(new onManageItemClickListener() {
            @Override
            public void onMoreItemClick(View v, int pos) {
                moreDialog(pos);
            }

            @Override
            public void onDelItemClick(View v, int pos) {
                delDialog(pos);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so the response can refresh it through
        // notifyDataSetChanged.
        getSubList();
    }

    private void getSubList() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", AppConfig.USER_ID);
        map.put("token", AppConfig.USER_TOKEN);
        progressBarOn();
        WbApiModule.getSubAccounts(map, new Callback<SubAccountsList>() {
            @Override
            public void onResponse(Call<SubAccountsList> call, Response<SubAccountsList> response) {
                progressBarOff();
                // A missing body or a status other than 200 leaves the list and both views as they
                // were; only the progress bar is hidden.
                if (null != response.body() && response.body().getStatus() == 200) {
                    List<SubBean> data = response.body().getData();
                    if (null != data && data.size() > 0) {
                        list.clear();
                        for (SubBean subBean : data) {
                            // Only entries with status 0 or 1 are kept. For example, three entries
                            // with statuses 0, 1 and 2 give two rows.
                            if (subBean.getStatus() == 0 || subBean.getStatus() == 1) {
                                list.add(subBean);
                            }
                        }
                        tv_nodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no data the list is emptied and the no-data text replaces the
                        // recycler, which is hidden, so its adapter is not notified.
                        list.clear();
                        tv_nodata.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubAccountsList> call, Throwable t) {
                progressBarOff();
                // On a network failure the error dialog's dismiss listener leaves for the main
                // screen through onBackAction.
                CommonDialog.openSingleDialog(MangeSubAccountActivity.this, getString(R.string.err_title_server), getString(R.string.err_msg_try_again_new), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MangeSubAccountActivity.this.onBackAction();
                    }
                });
            }
        });
    }

    /**
     * 更改昵称
     */
    public void moreDialog(final int index) {
        // index must be a valid position in list when the row is tapped; the same index is used
        // again to update the entry after a successful reply.
        final SubBean subBean = list.get(index);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_more, null);
        final EditText ed_name = inflate.findViewById(R.id.ed_name);
        final TextView tv_phone = inflate.findViewById(R.id.tv_phone);
        Button bt_ok = inflate.findViewById(R.id.bt_ok);

        // Concatenating with an empty string turns a null nickname into the text "null" instead of
        // throwing.
        ed_name.setText("" + subBean.getNickname());
        ed_name.setSelection(ed_name.getText().toString().length());

        // Phone and email both present give two lines; with only an email that is shown; in every
        // other case the phone is shown, even if empty.
        if (!TextUtils.isEmpty(subBean.getPhone()) && !TextUtils.isEmpty(subBean.getEmail())) {
            tv_phone.setText(subBean.getPhone() + "\n" + subBean.getEmail());
        } else if (!TextUtils.isEmpty(subBean.getEmail())) {
            tv_phone.setText(subBean.getEmail());
        } else {
            tv_phone.setText(subBean.getPhone());
        }

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before any outcome, so a blank name shows its prompt in a
                // new dialog rather than inside this one.
                commDialog.dismiss();
                // A blank name after trimming is refused, a name equal to the current nickname
                // sends nothing, and any other name is sent to the server.
                if (TextUtils.isEmpty(ed_name.getText().toString().trim())) {
                    CommonDialog.openSingleDialog(MangeSubAccountActivity.this, "", MangeSubAccountActivity.this.getString(R.string.enter_alias));
                } else if (ed_name.getText().toString().trim().equals(subBean.getNickname())) {
                    // nickname unchanged, nothing to send
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("user_id", AppConfig.USER_ID);
                    map.put("token", AppConfig.USER_TOKEN);
                    // The request names the sub-account by its user id and repeats its current
                    // phone and email along with the new nickname.
                    map.put("sub_id", subBean.getUser_id());
                    map.put("phone", subBean.getPhone());
                    map.put("email", subBean.getEmail());
                    map.put("sub_nickname", ed_name.getText().toString().trim());
                    progressBarOn();
                    WbApiModule.modifySubAccounts(map, new Callback<ValidateUserResponse>() {
                        @Override
                        public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                            progressBarOff();
                            if (null != commDialog) {
                                commDialog.dismiss();
                            }
                            if (null != response.body() && response.body().getStatus() == 200) {
                                // The entry is updated in place with the trimmed text, read from
                                // the EditText this closure still holds.
                                list.get(index).setNickname(ed_name.getText().toString().trim());
                                adapter.notifyDataSetChanged();
                            } else {
                                // Any reply other than status 200 is reported with the
                                // repeated-nickname message.
                                CommonDialog.openSingleDialog(MangeSubAccountActivity.this, "", MangeSubAccountActivity.this.getString(R.string.nickname_repeat));
                            }
                        }

                        @Override
                        public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                            progressBarOff();
                            if (null != commDialog) {
                                commDialog.dismiss();
                            }
                            CommonDialog.openSingleDialog(MangeSubAccountActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                        }
                    });
                }
            }
        });

        // The field is assigned after the OK listener is set up; the listener reads commDialog
        // when tapped, so by then it points to this dialog.
        commDialog = new AlertDialog.Builder(MangeSubAccountActivity.this).setView(inflate).create();
        commDialog.show();
    }

    /**
     * 删除
     */
    public void delDialog(final int position) {
        final SubBean subBean = list.get(position);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_del, null);
        final TextView tv_text = inflate.findViewById(R.id.text_content);
        final TextView tv_del = inflate.findViewById(R.id.tv_Del);
        TextView tv_can = inflate.findViewById(R.id.tv_can);

        // The confirmation text is the delete_nickname format string filled in with this
        // sub-account's nickname.
        tv_text.setText(String.format(getString(R.string.delete_nickname), subBean.getNickname()));
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                Map<String, String> map = new HashMap<>();
                map.put("user_id", AppConfig.USER_ID);
                map.put("token", AppConfig.USER_TOKEN);
                map.put("sub_id", subBean.getUser_id());
                map.put("phone", subBean.getPhone());
                map.put("email", subBean.getEmail());
                progressBarOn();
                WbApiModule.delSubAccounts(map, new Callback<ValidateUserResponse>() {
                    @Override
                    public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                        progressBarOff();
                        if (null != commDialog) {
                            commDialog.dismiss();
                        }
                        // With a body, the row is removed only on status 200 and other statuses
                        // are silent; with no body, the HTTP response message is toasted.
                        if (null != response.body()) {
                            if (response.body().getStatus() == 200) {
                                // Removes by the position captured when the dialog was opened.
                                list.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(MangeSubAccountActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                        progressBarOff();
                        if (null != commDialog) {
                            commDialog.dismiss();
                        }
                        CommonDialog.openSingleDialog(MangeSubAccountActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_refill_msg));
                    }
                });

            }
        });

        tv_can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commDialog.dismiss();
            }
        });
        commDialog = new AlertDialog.Builder(this).setView(inflate).create();
        commDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled: result 101 refetches the list, 102 logs out with the
        // session-expired message, and any other result does nothing.
        if (requestCode == 100 && resultCode == 101) {
            getSubList();
        } else if (requestCode == 100 && resultCode == 102) {
            logout(getString(R.string.err_session_expired_msg));
        }
    }

    @Override
    protected void onDestroy() {
        // close alert dialog if shown
        if (commDialog != null && commDialog.isShowing()) {
            commDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when it is closed does back go to the main screen
        // and finish this one.
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // close drawer if open
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            startActivity(new Intent(MangeSubAccountActivity.this, MainActivity.class));
            finish();
            super.onBackPressed();
        }
    }

    /**
     * go back to the main screen
     */
    private void onBackAction() {
        startActivity(new Intent(MangeSubAccountActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the drawer item again when the screen comes back into view.
        mNavigationView.getMenu().findItem(R.id.manage_sub).setChecked(true);
    }
}
