/*
 * Shows two number fields; on OK it parses both as ints and passes them to the OK listener before
 * dismissing, while Cancel just dismisses.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.EditText;

import com.velmetec.mobileapp.R;

public class DialogEditTextDuoForInts extends Dialog_Base_WithFooterButtons{
    public DialogEditTextDuoForInts(Context context) {
        super(context);
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        // Integer.valueOf throws NumberFormatException on empty or non-numeric text. In that case
        // neither the listener nor dismiss is reached: the dialog stays open for a correction.
        int num1, num2;
        try {
            num1 = getNum1();
            num2 = getNum2();
        } catch (NumberFormatException e) {
            return;
        }
        onOkListener.onOk(num1, num2);
        dismiss();
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    //-------------------
    // LISTENER ELEMENTS
    //-------------------
    OnOkListener onOkListener_Mock = new OnOkListener() {
        @Override
        public void onOk(int num1, int num2) {}
    };
    OnOkListener onOkListener = onOkListener_Mock;
    public interface OnOkListener {
        void onOk(int value1, int value2);
    }
    public void setOnOkListener(OnOkListener onClickListener) {
        this.onOkListener = onClickListener;
    }

    //--------
    // GETTER
    //--------
    public int getNum1() {
        // Integer.valueOf parses the raw text, so "12" gives 12, while "", "1.5" or a value beyond
        // the int range throws NumberFormatException, which onButtonOk catches.
        EditText et = ((EditText)findViewById(R.id.dialog_edittextduo_et_first));

        String value = et.getText().toString();
        return Integer.valueOf(value);
    }
    /**
     * Parses the second field the same way; onButtonOk calls getNum1 first, so a bad first field
     * stops the flow before this one is read.
     */
    public int getNum2() {
        EditText et = ((EditText)findViewById(R.id.dialog_edittextduo_et_second));

        String value = et.getText().toString();
        return Integer.valueOf(value);
    }
    @Override
    protected int getContentViewResourceId() {
        return  R.layout.dialog_edittextduo;
    }
}
