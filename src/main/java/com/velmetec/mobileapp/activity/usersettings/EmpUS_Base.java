package com.velmetec.mobileapp.activity.usersettings;

import org.json.JSONObject;

/**
 * One editable part of a user-settings page. It tells whether the user changed it, adds its
 * changes to the save request, and forgets them once they are saved.
 */
public abstract class EmpUS_Base
{
    public abstract boolean isUpdated();

    /**
     * Adds this part's changed values to the request; unchanged, it adds nothing.
     */
    public abstract void updatePostParams( JSONObject jsonobject );

    /**
     * Called after a successful save: the current values become the unchanged ones.
     */
    public abstract void updateAndReset();
}
