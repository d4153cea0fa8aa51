/*
 * Supplies a fixed number of grid cells, each a TextView showing its one-based position. getItem
 * and getItemId both return the position itself, so nothing but the count given at construction
 * backs the cells.
 */
package com.velmetec.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

/**
 * A grid of numbered placeholder cells, for screens whose real content is not there yet.
 */
public class AdapterGVMock extends BaseAdapter {

    private static final String TAG = "AdapterGVMock";

    private final Context _context;
    private final int _count;

    public AdapterGVMock(Context context, int count) {
        _context = context;
        _count = count;
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        return _count;
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; the cast relies on the root of griditem_mock being a
        // TextView.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(_context).inflate(R.layout.griditem_mock, parent, false);
        }
        // Positions start at 0, so the label is one-based: position 0 shows "1" and position 11
        // shows "12".
        tv.setText(String.valueOf(position + 1));
        return tv;
    }
    //endregion
}
