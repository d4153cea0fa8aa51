/*
 * A one-line text prompt: the constructors fill in the title, input type and starting text, put
 * the focus in the field and ask for the soft keyboard, and OK reads the field at that moment and
 * passes it to whichever listener was set last.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

/**
 * Edits one line of text. OK hands the text, as typed (empty too), to the listener, which
 * dismisses the dialog; Cancel closes it.
 */
public class DialogEditText extends Dialog_Base_WithFooterButtons {

    public interface DialogEditTextListener {
        void onOk(String text);
    }

    /**
     * This default does nothing, so until a listener is set OK has no effect and the dialog stays
     * open.
     */
    DialogEditTextListener dialogEditTextListener_Mock = new DialogEditTextListener() {
        @Override
        public void onOk(String text) {}
    };
    DialogEditTextListener dialogEditTextListener = dialogEditTextListener_Mock;

    public DialogEditText(Context context, String title) {
        this(context, title, InputType.TYPE_CLASS_TEXT, "");
    }

    public DialogEditText(Context context, String title, int inputType) {
        this(context, title, inputType, "");
    }

    public DialogEditText(Context context, String title, int inputType, String text) {
        super(context);
        ((TextView) findViewById(R.id.dialog_edittext_tv_title)).setText(title);

        EditText editText = getEditText();
        editText.setInputType(inputType);
        editText.setText(text);
        // The cursor starts after the current text, ready to append or delete.
        editText.setSelection(editText.getText().length());
        // Focus plus SOFT_INPUT_STATE_VISIBLE makes the keyboard appear with the dialog, typing
        // into this field.
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        // The text is not trimmed, so leading and trailing spaces reach the listener.
        dialogEditTextListener.onOk(getEditText().getText().toString());
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    //----------
    // SETTERS
    //----------
    public void setDialogEditTextListener(DialogEditTextListener listener) {
        this.dialogEditTextListener = listener;
    }

    public void setHint(String hint) {
        getEditText().setHint(hint);
    }

    private EditText getEditText() {
        // The view is looked up on each call; it exists from the base constructor on, so setHint
        // works any time after construction.
        return (EditText) findViewById(R.id.dialog_edittext_et);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.dialog_edittext;
    }
}
