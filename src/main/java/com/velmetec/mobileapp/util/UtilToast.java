/*
 * Shows toasts with the given context, short or long, plus a fixed message for a missing Wi-Fi or
 * mobile connection.
 */
package com.velmetec.mobileapp.util;

import android.content.Context;
import android.widget.Toast;

import com.velmetec.mobileapp.R;

/**
 * Short and long toasts.
 */
public class UtilToast {
    //region Constructor
    private UtilToast() {
    }
    //endregion

    //region Public Methods
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToastNotConnectedToWifiOrData(Context context) {
        // The text comes from a string resource and is shown as a short toast.
        showToast(context, context.getString(R.string.util_toast_notConnectedToWifiOrData));
    }
    //endregion
}
