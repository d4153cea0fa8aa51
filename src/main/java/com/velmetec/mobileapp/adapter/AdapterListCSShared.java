/*
 * Keeps its own list of PoCuCSShared, filled through add and emptied through remove and clear, and
 * shows each entry's email in a text row. None of these mutators calls notifyDataSetChanged, so a
 * caller must call it after a change for the list to redraw.
 */
package com.velmetec.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.pocu.PoCuCSShared;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts a camera is shared with, one e-mail address per row.
 */
public class AdapterListCSShared extends BaseAdapter {

    private static final String TAG = "AdapterListCSShared";

    private final Context _context;
    /**
     * Owned by the adapter and starts empty; the constructor takes no list.
     */
    private final List<PoCuCSShared> _shares = new ArrayList<>();

    public AdapterListCSShared(Context context) {
        _context = context;
    }

    public void add(PoCuCSShared share) {
        _shares.add(share);
    }

    public void remove(int position) {
        // Removes by index, so later entries shift down by one; an index outside 0 to size-1
        // throws IndexOutOfBoundsException.
        _shares.remove(position);
    }

    public void clear() {
        _shares.clear();
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        return _shares.size();
    }

    @Override
    public PoCuCSShared getItem(int position) {
        // Not bounds-checked: an out-of-range position throws instead of returning null.
        return _shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        // A recycled row is reused; otherwise one is inflated from the shared text-row layout.
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(_context).inflate(R.layout.listitem_adaptertext, parent, false);
        }
        // Shows only the e-mail address; an entry's other fields are not displayed.
        tv.setText(getItem(position).email);
        return tv;
    }
    //endregion
}
