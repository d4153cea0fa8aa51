/*
 * A message dialog in which each footer button the layout has simply closes it.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

/**
 * Just a message and an OK button that closes it.
 */
public class DialogTextMinimal extends Dialog_Base_WithFooterButtons {

    /**
     * The message is set once here; no setter changes it later.
     */
    public DialogTextMinimal(Context context, String message) {
        super(context);
        ((TextView) findViewById(R.id.dialog_textminimal_tv_body)).setText(message);
    }

    @Override
    protected void onButtonOk() {
        dismiss();
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.dialog_textminimal;
    }
}
