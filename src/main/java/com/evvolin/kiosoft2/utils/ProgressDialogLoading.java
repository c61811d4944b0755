package com.evvolin.kiosoft2.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.evvolin.kiosoft2.R;

/**
 * one modal "loading" dialog at a time; show and dismiss may be called repeatedly
 */
public class ProgressDialogLoading {

    private static ProgressDialog sDialog;

    private ProgressDialogLoading() {
        throw new RuntimeException("You can not initialize me ~");
    }

    public static void show(Context context) {
        dismiss();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(context.getString(R.string.loading));
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}
