package com.velmetec.mobileapp.activity.dashboard;

import com.velmetec.mobileapp.ActivityDashboard;

/**
 * Base of the dashboard holders: each one works on the activity through its handler.
 */
public abstract class HolderDa_Base {

	protected final ActivityDashboard.ActivityDashboardHandler _handlerActivity;

	public HolderDa_Base(ActivityDashboard.ActivityDashboardHandler handler) {
		_handlerActivity = handler;
	}
}
