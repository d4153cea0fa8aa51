package com.velmetec.mobileapp.view.dialog;

import android.content.Context;

import com.velmetec.mobileapp.R;

import java.util.Arrays;

/**
 * A DialogRadioGroupCustom with the two options true (index 0) and false (index 1), labelled with
 * R.string.global_true and R.string.global_false.
 */
public class DialogRadioGroupCustomBoolean extends DialogRadioGroupCustom {

    public DialogRadioGroupCustomBoolean(Context context, String title, String startingValue) {
        super(context, title,
              Arrays.asList(context.getString(R.string.global_true), context.getString(R.string.global_false)),
              startingValue);
    }
}
