package com.evvolin.kiosoft2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvolin.kiosoft2.utils.Utils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_about);
        mTitle.setText(getString(R.string.about_title));
        mNavigationView.getMenu().findItem(R.id.nav_about).setChecked(true);

        TextView version = findViewById(R.id.about_version);
        version.setText(getString(R.string.about_version, Utils.getCurrentVersion(this)));
        findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.changeActivity(AboutActivity.this, PrivacyActivity.class);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Utils.changeActivity(this, MainActivity.class);
        }
    }
}
