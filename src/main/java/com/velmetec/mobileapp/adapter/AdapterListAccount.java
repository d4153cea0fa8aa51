/*
 * Wraps the caller's list of PojoListAccount by reference rather than copying it, so changes to
 * that list appear on the next redraw. Each row is a recycled or newly inflated TextView showing
 * the account name read through realmGet$name().
 */
package com.velmetec.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.PojoListAccount;

import java.util.List;

/**
 * The sub-accounts of a master account, one name per row.
 */
public class AdapterListAccount extends BaseAdapter {

    private static final String TAG = "AdapterListAccount";

    private final Context _context;
    private final List<PojoListAccount> _accounts;

    public AdapterListAccount(Context context, List<PojoListAccount> accounts) {
        _context = context;
        _accounts = accounts;
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        return _accounts.size();
    }

    /** Null for a position outside the list. */
    @Override
    public PojoListAccount getItem(int position) {
        // Unlike a bare List.get, this checks bounds: in a list of 3, position 3 gives null
        // instead of throwing.
        return position < 0 || position >= _accounts.size() ? null : _accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise a row is inflated without attaching it, because the
        // list view attaches it.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(_context).inflate(R.layout.listitem_adaptertext, parent, false);
        }
        // getItem is null only outside the list, and the list view asks only for positions below
        // getCount, so a row always has an account here.
        tv.setText(getItem(position).realmGet$name());
        return tv;
    }
    //endregion
}
