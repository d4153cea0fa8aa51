/*
 * Represents the 24-hour choice among the operating-hours options built on EmpCSOpHours_Base. It
 * takes its label from a string resource through the fragment handler and hides the range-seek-bar
 * container when selected. On save it writes an operating_hours schedule that is an empty object
 * and leaves added alone, and saveComplete does nothing.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.view.View;

import com.velmetec.mobileapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpCSOpHours24Hours extends EmpCSOpHours_Base {

    FragmentCSCamera.FragmentCSCameraHandler handlerFragment;

    public EmpCSOpHours24Hours(FragmentCSCamera.FragmentCSCameraHandler handler) {
        handlerFragment = handler;
    }

    @Override
    public String getLabel() {
        return handlerFragment.getResourceString(R.string.global_operatingHours_24hours);
    }

    @Override
    public void onItemSelected() {
        View viewContainer = handlerFragment.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_container);
        viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateRequestParams(JSONObject added, JSONObject deleted) {

        // Kept empty, so the schedule carries no start, end or settings.
        JSONObject jo_operatingHours = new JSONObject();
        JSONObject jo_schedules = new JSONObject();
        try {
            jo_schedules.put("operating_hours", jo_operatingHours);
            // The empty schedule goes into deleted, not added.
            deleted.put("schedules", jo_schedules);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveComplete() {

    }
}
