package com.evvolin.kiosoft2.adapters;

import android.view.View;

public interface onManageItemClickListener {
    void onMoreItemClick(View v, int pos);

    void onDelItemClick(View v, int pos);
}
