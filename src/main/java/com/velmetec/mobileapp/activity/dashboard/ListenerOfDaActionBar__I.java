package com.velmetec.mobileapp.activity.dashboard;

/**
 * Hears the page chosen in the dashboard's action bar spinner.
 */
public interface ListenerOfDaActionBar__I {

	/** Returns true when the choice was handled. */
	boolean onNavigationItemSelected(int itemPosition);
}
