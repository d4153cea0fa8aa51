package com.velmetec.mobileapp.activity.motionsettings;

import android.view.View;

import com.velmetec.mobileapp.ActivityMotionSettings;
import com.velmetec.mobileapp.R;

/**
 * The controls for the whole camera under the image (the global options). They are hidden while
 * a new region is drawn, so the image has the room, and shown again when it ends.
 */
public class HolderMSOverallVisibility
{
    protected final String TAG = getClass().getSimpleName();

    View _vOverall;

    public HolderMSOverallVisibility(ActivityMotionSettings.ActivityMotionSettingsHandler handler)
    {
        _vOverall = handler.findViewById(R.id.activity_motionsettings_ll_overall);
    }

    public void hide()
    {
        _vOverall.setVisibility(View.GONE);
    }

    public void show()
    {
        _vOverall.setVisibility(View.VISIBLE);
    }
}
