package com.velmetec.mobileapp.activity.usersettings;

import android.view.MenuItem;

/**
 * The save item of the user-settings menu: enabled while there are unsaved changes. The state is
 * kept even before the menu exists and applied once the item is set.
 */
public class HolderUSSaveAction {
	private MenuItem _menuItem;
	private boolean _isEnabled;

	public void setMenuItem(MenuItem menuItem) {
		_menuItem = menuItem;
		updateMenuItem();
	}

	public void enable() {
		_isEnabled = true;
		updateMenuItem();
	}

	public void disable() {
		_isEnabled = false;
		updateMenuItem();
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	private void updateMenuItem() {
		if (_menuItem != null) {
			_menuItem.setEnabled(_isEnabled);
		}
	}
}
