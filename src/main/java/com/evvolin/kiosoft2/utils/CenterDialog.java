package com.evvolin.kiosoft2.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * a dialog in the middle of the screen showing a layout; a click on one of the given views
 * is passed to the listener and closes the dialog
 */
public class CenterDialog extends Dialog implements View.OnClickListener {

    private int mLayoutResId;
    private int[] mIds;
    private OnCenterItemClickListener mListener;

    public CenterDialog(Context context, int layoutResId, int[] ids) {
        super(context);
        mLayoutResId = layoutResId;
        mIds = ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutResId);
        for (int id : mIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (mListener != null) {
            mListener.OnCenterItemClick(this, view);
        }
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }
}
