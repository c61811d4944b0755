package com.evvolin.kiosoft2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.evvolin.kiosoft2.R;

public class CommonDialog {

    private CommonDialog() {
        throw new RuntimeException("You can not initialize me ~");
    }

    public static void openSingleDialog(Context context, String title, String msg) {
        openSingleDialog(context, title, msg, null);
    }

    public static void openSingleDialog(Context context, String title, String msg, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = openDialog(context, context.getString(R.string.dialog_ok), "", "", title, msg, -1, false,
                null, null, null, null);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    public static void openDoubleDialog(Context context, String posText, String negText, String title, String msg,
                                        DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener, View view) {
        openDialog(context, posText, "", negText, title, msg, -1, false, posListener, null, negListener, view);
    }

    /**
     * an empty text leaves its button (or the title / message) out; iconRes -1 = no icon
     */
    public static AlertDialog openDialog(Context context, String posText, String neutralText, String negText, String title, String msg,
                                         int iconRes, boolean cancelable, DialogInterface.OnClickListener posListener,
                                         DialogInterface.OnClickListener neutralListener, DialogInterface.OnClickListener negListener, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (iconRes != -1) {
            builder.setIcon(iconRes);
        }
        if (view != null) {
            builder.setView(view);
        }
        if (!TextUtils.isEmpty(posText)) {
            builder.setPositiveButton(posText, posListener);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        if (!TextUtils.isEmpty(negText)) {
            builder.setNegativeButton(negText, negListener);
        }
        return builder.show();
    }
}
