package com.velmetec.mobileapp.adapter;

import android.content.Context;

import java.util.List;

/**
 * Text rows that each carry a key; the two lists are parallel, so the key of row i is keys[i].
 */
public class AdapterListTextWithKeys extends AdapterListText {

    private static final String TAG = "AdapterListTextWithKeys";

    private final List<Integer> _keys;

    public AdapterListTextWithKeys(Context context, List<String> texts, List<Integer> keys) {
        super(context, texts);
        _keys = keys;
    }

    public int getKey(int position) {
        return _keys.get(position);
    }
}
