package com.velmetec.mobileapp.view.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's busy indicator: an indeterminate spinner with a message, not cancelable unless the
 * caller allows it.
 */
public class ProgressDialog_EE extends ProgressDialog {

    public ProgressDialog_EE(Context context, String message) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setMessage(message);
    }

    public ProgressDialog_EE(Context context, int messageResId) {
        this(context, context.getString(messageResId));
    }
}
