package com.velmetec.mobileapp.adapter.spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velmetec.mobileapp.R;

import java.util.List;

/**
 * A spinner of strings in small text, both in the closed spinner and in its drop-down.
 */
public class AdapterSpinnerStringsSmall extends ArrayAdapter<String> {

    private static final String TAG = "AdapterSpinnerStringsSm";

    public AdapterSpinnerStringsSmall(Context context, List<String> strings) {
        super(context, R.layout.spinneritem_strings_small, strings);
        setDropDownViewResource(R.layout.spinneritem_strings_small_dropdown);
    }
}
