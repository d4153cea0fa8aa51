/*
 * Shows a titled list of labelled radio rows and tracks a single selection in selectedIndex and
 * selectedValue. initDialog builds one row per option and preselects the first. Tapping a row
 * unchecks every row, checks the tapped one and records its index and label, and check selects a
 * row by its label. onButtonOk reports the selection, or calls onOk_EmptyList when there were no
 * options; it makes no dismiss call itself.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.view.ViewTextWithRadioButton;

import java.util.ArrayList;
import java.util.List;

public class DialogRadioGroupCustom extends Dialog_Base_WithFooterButtons {
    DialogRadioGroupCustomListener dialogRadioGroupCustom_Mock = new DialogRadioGroupCustomListener() {
        @Override
        public void onOk(int index, String value) {}

        @Override
        public void onOk_EmptyList() {}
    };
    List<ViewTextWithRadioButton> listOfTWRBs = new ArrayList<>();
    DialogRadioGroupCustomListener dialogRadioGroupCustomListener = dialogRadioGroupCustom_Mock;
    /**
     * Stays -1 only when the option list is empty, because initDialog sets it to 0 otherwise.
     */
    private int selectedIndex = -1;
    private String selectedValue = "";

    public DialogRadioGroupCustom(Context context, String title, List<String> options) {
        super(context );
        initDialog( context, title, options);
    }

    public DialogRadioGroupCustom(Context context, String title, List<String> options, String startingValue) {
        super(context );
        initDialog( context, title, options);
        // uncheckAll is needed because initDialog already checked the first row and check does not
        // clear other rows. If startingValue matches no label, every row is left unchecked while
        // the selection still names the first option: with options A and B and starting value C,
        // OK reports 0 and A.
        uncheckAll();
        check(startingValue);
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        if(selectedIndex<0){
            dialogRadioGroupCustomListener.onOk_EmptyList();
        }else {
            dialogRadioGroupCustomListener.onOk(selectedIndex, selectedValue);
        }
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    /**
     * The first row whose label equals value wins, so with duplicate labels the earlier one is
     * selected; if nothing matches, the selection is left unchanged.
     */
    public void check(String value){
        int i = 0;
        for(ViewTextWithRadioButton twrb: listOfTWRBs){
            if(twrb.getStringLabel().equals(value)){
                selectedIndex = i;
                selectedValue = twrb.getStringLabel();
                twrb.setChecked(true);
                break;
            }
            i++;
        }
    }

    //----------
    // DIALOG
    //----------
    private void initDialog(Context context, String title, List<String> options) {

        ((TextView)findViewById(R.id.dialog_radiogroupcustom_tv_title)).setText(title);
        LinearLayout optionsContainer = findViewById(R.id.dialog_radiogroupcustom_optionsContainer);

        for(int i = 0; i < options.size(); i++){
            final String value = options.get(i);
            final int index = i;
            ViewTextWithRadioButton twrbOption = new ViewTextWithRadioButton(context, value );
            twrbOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking every row first is what keeps just one radio checked, since the
                    // rows sit in a plain LinearLayout.
                    uncheckAll();
                    twrbOption.setChecked(true);

                    selectedIndex = index;
                    selectedValue = value;
                }
            });
            optionsContainer.addView(twrbOption);
            listOfTWRBs.add(twrbOption);
        }

        if(!listOfTWRBs.isEmpty()){
            selectedIndex = 0;
            ViewTextWithRadioButton first = listOfTWRBs.get(selectedIndex);
            first.setChecked(true);
            selectedValue = first.getStringLabel();
        }

        // bring this container to the front
        View v = findViewById(R.id.dialog_radiogroupcustom_ll_footerbuttons);
        if(v != null) v.bringToFront();
    }

    //----------
    // SETTER
    //----------
    public void setDialogRadioGroupCustomListener(DialogRadioGroupCustomListener roleOptionListener) {
        this.dialogRadioGroupCustomListener = roleOptionListener;
    }

    //----------
    // UTILITY
    //----------
    private void uncheckAll() {
        for(ViewTextWithRadioButton twrb: listOfTWRBs){
            twrb.setChecked(false);
        }
    }



    //---------------
    //  LISTENER STUFF
    //---------------
    public interface DialogRadioGroupCustomListener {
        void onOk(int index, String value);
        void onOk_EmptyList();
    }

    @Override
    protected int getContentViewResourceId() {
        return  R.layout.dialog_radiogroupcustom;
    }
}
