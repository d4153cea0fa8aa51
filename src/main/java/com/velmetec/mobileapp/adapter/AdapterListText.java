/*
 * Shows each string of a caller-supplied list in one TextView row. The list is held by reference
 * in protected fields, so subclasses can read and edit it, and getView reads its current contents
 * each time.
 */
package com.velmetec.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

import java.util.List;

/**
 * One plain text row per string, e.g. the options of a popup list.
 */
public class AdapterListText extends BaseAdapter {

    private static final String TAG = "AdapterListText";

    protected final Context _context;
    /**
     * Shared with the caller and with subclasses, not copied: an edit made through any of them is
     * what the next redraw shows.
     */
    protected final List<String> _texts;

    public AdapterListText(Context context, List<String> texts) {
        _context = context;
        _texts = texts;
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        return _texts.size();
    }

    @Override
    public String getItem(int position) {
        // Not bounds-checked: a position outside the list throws IndexOutOfBoundsException.
        return _texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(_context).inflate(R.layout.listitem_adaptertext, parent, false);
        }
        // The string is shown as given, so an empty string gives an empty row.
        tv.setText(getItem(position));
        return tv;
    }
    //endregion
}
