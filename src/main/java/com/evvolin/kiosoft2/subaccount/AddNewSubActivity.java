/*
 * Collects an alias plus either a phone number or an email for a new sub-account, checks each
 * field as it is typed, and sends the invitation through WbApiModule.addSubAccounts. Three text
 * watchers share the flags aliasCorrect, phoneCorrect and emailCorrect, along with isVisible and
 * phoneNum. Each watcher recomputes its flags and then calls checkSubmitState, which enables the
 * submit button only when the alias and the field for the current type are both valid. Existing
 * sub-accounts arrive as JSON in the "subList" extra and are used to reject a duplicate alias. The
 * caller receives result 101 after a successful invitation and 102 on a 401 reply.
 */
package com.evvolin.kiosoft2.subaccount;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.BaseActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.SubAccountsList;
import com.evvolin.kiosoft2.utils.CommmonPopWindow;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.ProgressDialogLoading;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.utils.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewSubActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;
    private LinearLayout ll_spinner;
    private TextView text_tipName, text_tip_input,tv_inputName,tv_send;
    private TextView tv_way,tv_submit;
    private EditText ed_name, ed_number,ed_email;
    /**
     * Selects which contact field is used: 0 for phone, 1 for email. The popup in onClick sets it,
     * and both checkSubmitState and the submit branch read it.
     */
    private int type = 0;  //(0 phone ，1 email）
    /**
     * Replaced at the end of onCreate by the parsed "subList" extra; the alias watcher compares
     * typed text against each entry's nickname.
     */
    private List<SubAccountsList.SubBean> list = new ArrayList<>();
    /**
     * The phone field's text with dashes removed, e.g. "555-123-4567" becomes "5551234567";
     * judgePhone checks this value and submit sends it.
     */
    private String phoneNum = "";
    /**
     * True when the trimmed alias exactly matches an existing nickname. Only the alias watcher
     * rescans the list; the phone and email watchers reuse this value.
     */
    private boolean isVisible = false;
    private boolean aliasCorrect = false;
    private boolean phoneCorrect = false;
    private boolean emailCorrect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFrame(R.layout.activity_add_new_sub);
        mTitle.setText(getString(R.string.new_sub_accounts));
        mMenuBtn = this.findViewById(R.id.actionbar_menu_icon);
        mMenuBtn.setImageResource(R.drawable.btn_title_return);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_spinner = findViewById(R.id.ll_spinner);
        imageView = findViewById(R.id.tv_direction);
        ed_name = findViewById(R.id.ed_name);
        ed_number = findViewById(R.id.ed_number);
        ed_email = findViewById(R.id.ed_email);
        tv_submit = findViewById(R.id.tv_submit);
        tv_way = findViewById(R.id.tv_way);
        tv_inputName = findViewById(R.id.tv_inputName);
        tv_send = findViewById(R.id.tv_send);
        text_tipName = findViewById(R.id.text_tip_name);
        text_tip_input = findViewById(R.id.text_tip_input);
        ll_spinner.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it to keep the
        // button off until the fields are valid.
        tv_submit.setClickable(false);
        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The invitation line is rebuilt from the trimmed alias on every keystroke.
                tv_send.setText(String.format(getString(R.string.sent_invitation),ed_name.getText().toString().trim()));
                // An empty or whitespace-only alias shows the add_newsub1 tip. Otherwise the alias
                // is compared case-sensitively with each nickname, and a match shows add_newsub2.
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    isVisible = false;
                    for (SubAccountsList.SubBean sub : list) {
                        if (charSequence.toString().trim().equals(sub.getNickname())) {
                            isVisible = true;
                            break;
                        }
                    }
                    if (isVisible) {
                        text_tipName.setText(getString(R.string.add_newsub2));
                        text_tipName.setVisibility(View.VISIBLE);
                        aliasCorrect = false;
                    } else {
                        text_tipName.setVisibility(View.GONE);
                        aliasCorrect = true;
                    }
                } else {
                    aliasCorrect = false;
                    text_tipName.setText(getString(R.string.add_newsub1));
                    text_tipName.setVisibility(View.VISIBLE);
                }
                checkSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ed_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Inserts dashes in a 3-3-4 pattern. Typing one character (count 1) that makes the
                // length 4 turns "5551" into "555-1", and length 8 turns "555-1234" into
                // "555-123-4". Deleting (count 0) down to "555-" also drops the trailing dash,
                // leaving "555".
                final int length = s.toString().length();
                if (count == 0) {
                    if (length == 4) {
                        // setText re-enters this watcher with count equal to the whole new length,
                        // so these branches do not fire again for the replaced text.
                        ed_number.setText(s.subSequence(0, 3));
                    }
                    if (length == 8) {
                        ed_number.setText(s.subSequence(0, 7));
                    }

                }
                if (count == 1) {
                    if (length == 4) {
                        String ac = s.subSequence(0, 3).toString();
                        String ic = s.subSequence(3, length).toString();
                        ed_number.setText(ac + "-" + ic);
                    }
                    if (length == 8) {
                        String ac = s.subSequence(0, 7).toString();
                        String ic = s.subSequence(7, length).toString();
                        ed_number.setText(ac + "-" + ic);
                    }
                }
                // Reads the field again rather than s, because the setText calls above may have
                // replaced the text.
                if (ed_number.getText().toString().trim().contains("-")) {
                    phoneNum = ed_number.getText().toString().trim().replaceAll("-", "");
                } else {
                    phoneNum = ed_number.getText().toString().trim();
                }
                // Restores the alias flag and tip from the cached isVisible without rescanning the
                // list, then validates the phone.
                if (!TextUtils.isEmpty(ed_name.getText().toString().trim())) {
                    aliasCorrect = !isVisible;
                    text_tipName.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    judgePhone();
                } else {
                    aliasCorrect = false;
                    text_tipName.setText(getString(R.string.add_newsub1));
                    text_tipName.setVisibility(View.VISIBLE);
                    judgePhone();
                }
                checkSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText moves the cursor to the start, so it is put back at the end after each
                // change.
                ed_number.setSelection(ed_number.getText().toString().length());
            }
        });
        ed_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher: restores the alias state from isVisible, then
                // validates the email.
                if (!TextUtils.isEmpty(ed_name.getText().toString().trim())) {
                    aliasCorrect = !isVisible;
                    text_tipName.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    judgeEmail();
                } else {
                    aliasCorrect = false;
                    text_tipName.setText(getString(R.string.add_newsub1));
                    text_tipName.setVisibility(View.VISIBLE);
                    judgeEmail();
                }
                checkSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Parsed after the watchers are attached; the watchers only run on later edits, so they
        // see the parsed list.
        String subList = getIntent().getStringExtra("subList");
        Gson gson = new Gson();
        list = gson.fromJson(subList,new TypeToken<List<SubAccountsList.SubBean>>() {
        }.getType());
    }

    /**
     * Empty text hides the tip and clears the flag. A non-empty value must pass
     * Validation.isValidEmail on its trimmed form and must differ from AppConfig.USER_NAME.
     * Because emptiness is tested before trimming, a value of spaces only gets the invalid-address
     * tip. The tip view is shared with judgePhone.
     */
    private void judgeEmail() {
        if(!TextUtils.isEmpty(ed_email.getText().toString())){
            if (!Validation.isValidEmail(ed_email.getText().toString().trim())) {
                text_tip_input.setText(getString(R.string.invalid_email_addr));
                text_tip_input.setVisibility(View.VISIBLE);
                emailCorrect = false;
            } else {
                text_tip_input.setVisibility(View.GONE);
                if (ed_email.getText().toString().trim().equals(AppConfig.USER_NAME)) {
                    text_tip_input.setText(getString(R.string.can_not_invite_self));
                    text_tip_input.setVisibility(View.VISIBLE);
                    emailCorrect = false;
                } else {
                    text_tip_input.setVisibility(View.GONE);
                    emailCorrect = true;
                }
            }
        }else{
            text_tip_input.setVisibility(View.GONE);
            emailCorrect = false;
        }
    }

    /**
     * Requires exactly 10 digits after dash removal. For example, "555-123-456" gives 9 digits and
     * shows the number_10_digits tip. A number equal to AppConfig.USER_PHONE is rejected as the
     * user's own number.
     */
    private void judgePhone() {
        if(!TextUtils.isEmpty(phoneNum)){
            Log.e("", "onTextChanged: " + phoneNum);
            if (phoneNum.length() != 10) {
                text_tip_input.setText(getString(R.string.number_10_digits));
                text_tip_input.setVisibility(View.VISIBLE);
                phoneCorrect = false;
            } else {
                text_tip_input.setVisibility(View.GONE);
                if (phoneNum.equals(AppConfig.USER_PHONE)) {
                    text_tip_input.setText(getString(R.string.can_not_invite_self));
                    text_tip_input.setVisibility(View.VISIBLE);
                    phoneCorrect = false;
                } else {
                    text_tip_input.setVisibility(View.GONE);
                    phoneCorrect = true;
                }
            }
        }else{
            text_tip_input.setVisibility(View.GONE);
            phoneCorrect = false;
        }

    }

    /**
     * Blue background with clickable true marks the button as ready; gray with clickable false
     * marks it blocked. The email flag is ignored in phone mode and the phone flag in email mode.
     */
    private void checkSubmitState() {
        Log.e("0099", "checkSubmitState: " +type +"---"+aliasCorrect+"===="+phoneCorrect);
        if (type==0){
            if (aliasCorrect&&phoneCorrect) {
                tv_submit.setClickable(true);
                tv_submit.setBackground(getResources().getDrawable(R.drawable.bg_blue));
            }else{
                tv_submit.setClickable(false);
                tv_submit.setBackground(getResources().getDrawable(R.drawable.bg_gray));
            }
        }else{
            if (aliasCorrect&&emailCorrect) {
                tv_submit.setClickable(true);
                tv_submit.setBackground(getResources().getDrawable(R.drawable.bg_blue));
            }else{
                tv_submit.setClickable(false);
                tv_submit.setBackground(getResources().getDrawable(R.drawable.bg_gray));
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The arrow points up while the popup is open and is turned back down on a selection
            // or a dismissal.
            case R.id.ll_spinner:
                imageView.setImageResource(R.drawable.icon_more_black_up);
                CommmonPopWindow.showSelect(AddNewSubActivity.this, ll_spinner, new CommmonPopWindow.PopClickListener() {
                    @Override
                    public void getWayClick(int id) {
                        imageView.setImageResource(R.drawable.icon_more_black_down);
                        switch (id) {
                            case R.id.tv_phone:
                                // type is set before the other field is cleared. The watcher that
                                // the clearing fires then resets that field's flag and
                                // re-evaluates the button under the new mode.
                                type = 0;
                                ed_number.setVisibility(View.VISIBLE);
                                ed_email.setVisibility(View.GONE);
                                ed_email.setText("");
                                tv_way.setText(getString(R.string.reg_mobile_no));
                                tv_inputName.setText(getString(R.string.reg_mobile_no_));
                                break;

                            case R.id.tv_email:
                                type = 1;
                                ed_number.setVisibility(View.GONE);
                                ed_email.setVisibility(View.VISIBLE);
                                ed_number.setText("");
                                tv_way.setText(getString(R.string.email));
                                tv_inputName.setText(getString(R.string.email_));
                                break;

                        }
                    }

                    @Override
                    public void onDismissL() {
                        imageView.setImageResource(R.drawable.icon_more_black_down);
                    }
                });
                break;
            case R.id.tv_submit:
                // The request carries the session id and token, the trimmed alias, and either the
                // dash-free phone number or the trimmed email, depending on type.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", AppConfig.USER_ID);
                map.put("token", AppConfig.USER_TOKEN);
                map.put("nickname", ed_name.getText().toString().trim());
                if (type==0){
                    map.put("phone", phoneNum);
                }else{
                    map.put("email",ed_email.getText().toString().trim());
                }
                // The loading dialog is dismissed first in both onResponse and onFailure.
                ProgressDialogLoading.show(AddNewSubActivity.this);
                WbApiModule.addSubAccounts(map, new Callback<ValidateUserResponse>() {
                    @Override
                    public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
                        ProgressDialogLoading.dismiss();
                        // A 200 reply shows a success dialog and returns 101 when it closes. A 400
                        // reply reports that the account was already invited. A 401 reply returns
                        // 102 at once without a dialog. Any other code shows the error text
                        // extracted from the response.
                        if (response.code() == 200) {
                            CommonDialog.openSingleDialog(AddNewSubActivity.this, "", getString(R.string.invi_sent_success), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    setResult(101);
                                    finish();
                                }
                            });
                        } else if (response.code() == 400) {
                            CommonDialog.openSingleDialog(AddNewSubActivity.this, getString(R.string.invi_sent_failed), getString(R.string.account_has_invited));
                        }else if(response.code()==401){
                            setResult(102);
                            finish();
                        } else {
                            CommonDialog.openSingleDialog(AddNewSubActivity.this, getString(R.string.invi_sent_failed), Utils.getErrorFromResponse(response));
                        }

                    }

                    @Override
                    public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
                        ProgressDialogLoading.dismiss();
                        // A transport failure keeps the screen open so the user can retry.
                        CommonDialog.openSingleDialog(AddNewSubActivity.this, getString(R.string.invi_sent_failed), getString(R.string.check_internet_and_try));
                    }
                });
                break;
        }
    }
}
