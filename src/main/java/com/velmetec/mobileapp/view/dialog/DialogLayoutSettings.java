package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.enum_ee.E_AspectRatio;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pocu.EENPageSettings;

/**
 * Edits a layout page's title, tile aspect ratio and whether tiles show a header and a border.
 * OK hands the edited values to the listener (which dismisses the dialog); the page and its
 * settings are not changed here.
 */
public class DialogLayoutSettings extends Dialog_Base_WithFooterButtons {

    public interface DialogLayoutSettingsListener {
        void onOk(String title, E_AspectRatio aspectRatio, boolean isHeaderVisible, boolean isBorderVisible);
    }

    DialogLayoutSettingsListener dialogLayoutSettingsListener_Mock = new DialogLayoutSettingsListener() {
        @Override
        public void onOk(String title, E_AspectRatio aspectRatio, boolean isHeaderVisible, boolean isBorderVisible) {}
    };
    DialogLayoutSettingsListener dialogLayoutSettingsListener = dialogLayoutSettingsListener_Mock;

    private final E_AspectRatio[] _aspectRatios = E_AspectRatio.values();

    public DialogLayoutSettings(Context context, EENLayoutPage page, EENPageSettings settings) {
        super(context);

        ((EditText) findViewById(R.id.dialog_layoutsettings_et_title)).setText(page.getName());

        // One radio button per aspect ratio; the button id is the ratio's index + 1 (ids must not
        // be 0 or negative).
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.dialog_layoutsettings_rg_aspectRatio);
        for (int i = 0; i < _aspectRatios.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i + 1);
            radioButton.setText(getLabel(_aspectRatios[i]));
            radioGroup.addView(radioButton);
        }
        E_AspectRatio current = settings.getAspectRatio();
        if (current != null) radioGroup.check(current.ordinal() + 1);

        ((Switch) findViewById(R.id.dialog_layoutsettings_switch_header)).setChecked(settings.getShowHeader());
        ((Switch) findViewById(R.id.dialog_layoutsettings_switch_border)).setChecked(settings.getShowBorder());
    }

    /**
     * "RATIO_16x9" is shown as "16:9".
     */
    static String getLabel(E_AspectRatio aspectRatio) {
        return aspectRatio.name().replace("RATIO_", "").replace('x', ':');
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        String title = ((EditText) findViewById(R.id.dialog_layoutsettings_et_title)).getText().toString();
        int checked = ((RadioGroup) findViewById(R.id.dialog_layoutsettings_rg_aspectRatio)).getCheckedRadioButtonId();
        // Nothing is checked only for a page without a ratio; it keeps having none.
        E_AspectRatio aspectRatio = checked > 0 ? _aspectRatios[checked - 1] : null;
        boolean isHeaderVisible = ((Switch) findViewById(R.id.dialog_layoutsettings_switch_header)).isChecked();
        boolean isBorderVisible = ((Switch) findViewById(R.id.dialog_layoutsettings_switch_border)).isChecked();
        dialogLayoutSettingsListener.onOk(title, aspectRatio, isHeaderVisible, isBorderVisible);
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    //----------
    // SETTER
    //----------
    public void setDialogLayoutSettingsListener(DialogLayoutSettingsListener listener) {
        this.dialogLayoutSettingsListener = listener;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.dialog_layoutsettings;
    }
}
