/*
 * Builds a QR code from the signed-in user's id, source and email and shows it in an image view.
 * The three values go into a map, are serialized to JSON with fastjson, passed through
 * Encrypt.encode and drawn by QRCodeUtil. Back navigation leads to the main screen.
 */
package com.evvolin.kiosoft2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.QRCodeUtil;

import java.util.HashMap;
import java.util.Map;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ceshi_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mTitle.setText(getText(R.string.washboard_refill));
        initFrame(R.layout.qrcode_main);

        ButterKnife.bind(this);
        ceshi_img = findViewById(R.id.ceshi_img);
        String userId = AppConfig.USER_ID;
        String src = AppConfig.SRC;
        String email = AppConfig.USER_NAME;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(src)) {
            TextUtils.isEmpty(email);
        }

        try {
            // 根据输入的文本生成对应的二维码并且显示出来
            Map<String, String> params = new HashMap<>();
            params.put("UserID", userId);
            params.put("SRC", src);
            params.put("Email", email);
            String param = JSON.toJSONString(params);
            String encode = Encrypt.encode(param);
            Bitmap mBitmap = QRCodeUtil.createQRCode(encode);
            ceshi_img.setImageBitmap(mBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes an open drawer first; otherwise it starts the main activity and finishes this
     * one.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            startActivity(new Intent(QrCodeActivity.this, MainActivity.class));
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }
}
