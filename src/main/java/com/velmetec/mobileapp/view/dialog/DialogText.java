package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

/**
 * A title (header) and a body text with OK and Cancel. OK runs the listener, which usually
 * dismisses the dialog and acts; without a listener OK just closes it. Cancel closes it.
 */
public class DialogText extends Dialog_Base_WithFooterButtons {
    private Runnable _dialogTextListener = this::dismiss;

    public DialogText(Context context, String title) {
        this(context, title, "");
    }

    public DialogText(Context context, String title, String body) {
        super(context);
        ((TextView) findViewById(R.id.dialog_text_tv_title)).setText(title);
        setTVBody(body);
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        _dialogTextListener.run();
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    //----------
    // SETTERS
    //----------
    public void setDialogTextListener(Runnable listener) {
        _dialogTextListener = listener;
    }

    public void setTVBody(String body) {
        ((TextView) findViewById(R.id.dialog_text_tv_body)).setText(body);
    }

    public void hideHeader() {
        findViewById(R.id.dialog_text_tv_title).setVisibility(View.GONE);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.dialog_text;
    }
}
