package com.velmetec.mobileapp.activity.motionsettings;

import android.view.MenuItem;

/**
 * The save item of the motion settings menu. It is disabled until a holder reports an edit, and
 * again after a successful save. Edits reported before the menu exists are kept and shown once it
 * is set.
 */
public class HolderMSSaveAction
{
    protected final String TAG = getClass().getSimpleName();

    MenuItem _menuItem;
    boolean  _isEnabled;

    public void setMenuItem(MenuItem menuItem)
    {
        _menuItem = menuItem;
        _menuItem.setEnabled(_isEnabled);
    }

    public void enable()
    {
        setEnabled(true);
    }

    public void disable()
    {
        setEnabled(false);
    }

    private void setEnabled(boolean enabled)
    {
        _isEnabled = enabled;
        if (_menuItem != null)
        {
            _menuItem.setEnabled(enabled);
        }
    }
}
