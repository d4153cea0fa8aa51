/*
 * Snapshots the fragment's retention day count when built and again in saveComplete.
 * updateRequestParams puts the current count into addedSettings as retention_days only when it
 * differs from that snapshot.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.activity.saver.Saver_Base;

import org.json.JSONException;
import org.json.JSONObject;

public class SaverCSRetention extends Saver_Base<FragmentCSRetention> {
    int retentionDaysPrev;

    public SaverCSRetention(ActivityCameraSettings.ActivityCameraSettingsHandler handler, FragmentCSRetention frag) {
        super(handler);
        retentionDaysPrev = frag.getRetentionDays();
    }

    @Override
    public void saveComplete(FragmentCSRetention frag) {
        retentionDaysPrev = frag.getRetentionDays();
    }

    @Override
    public void updateRequestParams(FragmentCSRetention frag, JSONObject body, JSONObject settings, JSONObject added, JSONObject addedSettings, JSONObject deleted) {
        // Get the values
        int retentionDays = frag.getRetentionDays();

        // Put the changed value
        if (retentionDays != retentionDaysPrev) {
            try {
                // Goes into addedSettings, alongside the resolution settings.
                addedSettings.put("retention_days", retentionDays);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
