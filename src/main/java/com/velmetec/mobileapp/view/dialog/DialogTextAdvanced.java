package com.velmetec.mobileapp.view.dialog;

import android.content.Context;

/**
 * A DialogText whose listener hears both buttons, for yes/no questions (button texts set with
 * setOkButtonText/setCancelButtonText). Closing it with Back does not reach the listener; use
 * setOnCancelListener for that. Without a listener both buttons just close it.
 */
public class DialogTextAdvanced extends DialogText {

    public interface DialogTextAdvancedListener {
        void onOk();
        void onCancel();
    }

    private DialogTextAdvancedListener _listener = new DialogTextAdvancedListener() {
        @Override
        public void onOk() {
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }
    };

    public DialogTextAdvanced(Context context, String title, String body) {
        super(context, title, body);
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        _listener.onOk();
    }

    @Override
    protected void onButtonCancel() {
        _listener.onCancel();
    }

    //----------
    // SETTER
    //----------
    public void setDialogTextListener(DialogTextAdvancedListener listener) {
        _listener = listener;
    }
}
