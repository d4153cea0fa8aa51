package com.velmetec.mobileapp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

/**
 * Base of the app's dialogs: a title-less dialog whose layout (from getContentViewResourceId)
 * holds the footer buttons dialog_footer_button_ok and dialog_footer_button_cancel, usually through
 * {@code <include layout="@layout/view_dialogfooterbuttons"/>}. The buttons only call
 * onButtonOk/onButtonCancel; dismissing is left to the subclass or its listener.
 */
public abstract class Dialog_Base_WithFooterButtons extends Dialog {
    protected final String TAG = this.getClass().getSimpleName();

    private static final int DEFAULT_ALPHA = 200;

    public Dialog_Base_WithFooterButtons(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResourceId());

        // A layout without one of the buttons simply has no such action.
        View ok = findViewById(R.id.dialog_footer_button_ok);
        if (ok != null) ok.setOnClickListener(v -> onButtonOk());
        View cancel = findViewById(R.id.dialog_footer_button_cancel);
        if (cancel != null) cancel.setOnClickListener(v -> onButtonCancel());
    }

    //------------------
    // SUBCLASS HOOKS
    //------------------
    protected abstract int getContentViewResourceId();

    protected abstract void onButtonOk();

    protected abstract void onButtonCancel();

    //------------------
    // APPEARANCE
    //------------------
    public void setBackgroundTranslucency(boolean isTranslucent) {
        setBackgroundTranslucency(isTranslucent, DEFAULT_ALPHA);
    }

    /**
     * Paints the window with the dialog background colour, at the given alpha (0-255) when
     * translucent and fully opaque otherwise.
     */
    public void setBackgroundTranslucency(boolean isTranslucent, int alpha) {
        ColorDrawable background = new ColorDrawable(getContext().getResources().getColor(R.color.dialog_background));
        background.setAlpha(isTranslucent ? alpha : 255);
        getWindow().setBackgroundDrawable(background);
    }

    public void setOkButtonText(String text) {
        ((TextView) findViewById(R.id.dialog_footer_button_ok)).setText(text);
    }

    public void setCancelButtonText(String text) {
        ((TextView) findViewById(R.id.dialog_footer_button_cancel)).setText(text);
    }
}
