/*
 * Wraps a layout holding one CheckBox whose label is set in the constructor. Each check change is
 * passed to a listener field that starts as a no-op, so changes made before a listener is set do
 * nothing; the other methods read or write the checkbox directly.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velmetec.mobileapp.R;

public class ViewTextWithCheckbox extends LinearLayout {

    public interface ViewTextWithCheckboxListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * A no-op default, so the forwarding callback below never needs a null check while no listener
     * has been set.
     */
    ViewTextWithCheckbox.ViewTextWithCheckboxListener viewTextWithCheckboxListenerMock
            = new ViewTextWithCheckbox.ViewTextWithCheckboxListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {

        }
    };
    ViewTextWithCheckbox.ViewTextWithCheckboxListener viewTextWithCheckboxListener
            = viewTextWithCheckboxListenerMock;


    public ViewTextWithCheckbox(Context context, String checkboxText) {
        super(context);
        initView(context);

        CheckBox checkBox = (CheckBox) findViewById(R.id.view_textwithcheckbox_checkbox);
        checkBox.setText(checkboxText);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the field at call time, so a listener set later still receives every
                // change after it is set.
                viewTextWithCheckboxListener.onCheckedChanged(isChecked);
            }
        });
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.view_textwithcheckbox, this);
    }

    public void setViewTextWithCheckboxListener(ViewTextWithCheckbox.ViewTextWithCheckboxListener viewTextWithCheckboxListener) {
        // Must not be null: the checkbox callback calls it without a check.
        this.viewTextWithCheckboxListener = viewTextWithCheckboxListener;
    }

    /* #############################################################################################
     * ViewTextWithCheckbox specific logic
     * ########################################################################################## */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the container does not disable its children, so the checkbox is disabled here
        // as well.
        super.setEnabled(enabled);
        ((CheckBox)findViewById(R.id.view_textwithcheckbox_checkbox)).setEnabled(enabled);
    }

    public boolean isChecked() {
        return ((CheckBox)findViewById(R.id.view_textwithcheckbox_checkbox)).isChecked();
    }

    public void setChecked(boolean isChecked) {
        ((CheckBox)findViewById(R.id.view_textwithcheckbox_checkbox)).setChecked(isChecked);
    }

    public String getStringLabel() {
        // Returns the checkbox's current text as a String, which is the text passed to the
        // constructor unless it was changed later.
        return ((CheckBox)findViewById(R.id.view_textwithcheckbox_checkbox)).getText().toString();
    }
}
