package com.evvolin.kiosoft2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Validation;

import java.util.HashMap;

/**
 * A new Google/Facebook user ("3rdData" from sign-in) gives an email and a phone,
 * then confirms the phone by SMS in RegistrationV2Activity (toReg 3).
 */
public class EmailActivity extends BaseActivity {

    EditText mEmail;
    EditText mPhone;
    HashMap<String, String> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_email);
        mTitle.setText(getString(R.string.title_account_reg));
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mMenuBtn.setImageResource(R.drawable.btn_title_return);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mData = (HashMap<String, String>) getIntent().getSerializableExtra("3rdData");
        if (mData == null) {
            mData = new HashMap<>();
        }
        mEmail = findViewById(R.id.et_email);
        mPhone = findViewById(R.id.et_phone);
        mEmail.setText(mData.get("email"));
        mPhone.setText(mData.get("phone"));
        findViewById(R.id.tv_email_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEmail.getText().toString().trim();
                String phone = mPhone.getText().toString().replaceAll("[^0-9]", "");
                if (!Validation.isValidEmail(email)) {
                    CommonDialog.openSingleDialog(mContext, "", getString(R.string.email_not_valid));
                } else if (phone.length() != 10) {
                    CommonDialog.openSingleDialog(mContext, "", getString(R.string.number_10_digits));
                } else {
                    mData.put("email", email);
                    mData.put("phone", phone);
                    mData.put("country_code", "1");
                    mData.put("country", "US");
                    Intent intent = new Intent(EmailActivity.this, RegistrationV2Activity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("data", mData);
                    intent.putExtra("toReg", RegistrationV2Activity.REDIRECT_FROM_3rd_NEW_USER);
                    intent.putExtra("country_code", "1");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppConfig.USER_ID = "";
        startActivity(new Intent(this, SigninActivity.class));
        finish();
    }
}
