package com.velmetec.mobileapp.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.velmetec.mobileapp.R;

/**
 * A radio button with a label, one row of DialogRadioGroupCustom. Built in code with its label; a
 * tap on the row goes to the row's click listener, which decides what gets checked.
 */
public class ViewTextWithRadioButton extends LinearLayout {

    public ViewTextWithRadioButton(Context context, String radioButtonText) {
        super(context);
        inflate(getContext(), R.layout.view_textwithradiobutton, this);

        RadioButton radioButton = (RadioButton) findViewById(R.id.view_textwithradiobutton_radiobutton);
        radioButton.setText(radioButtonText);
        // The button itself takes no touches, so a tap anywhere on the row reaches the row's
        // click listener and the button cannot check itself behind the dialog's back.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        setClickable(true);
    }

    /* #############################################################################################
     * ViewTextWithRadioButton specific logic
     * ########################################################################################## */
    public void setChecked(boolean isChecked) {
        ((RadioButton) findViewById(R.id.view_textwithradiobutton_radiobutton)).setChecked(isChecked);
    }

    public String getStringLabel() {
        return ((RadioButton) findViewById(R.id.view_textwithradiobutton_radiobutton)).getText().toString();
    }
}
