/*
 * Represents the non-work-hours operating option. Its label comes from a string resource, and
 * selecting it hides the range-seek-bar container. On save it reads the account's work-hour start
 * and end through the base-class helpers, which shift them by the camera and user UTC offsets. It
 * then writes into added an operating_hours schedule with when set to nonwork, start at the work
 * start, end at the work end, wdays 1 through 7 on both ends, and camera_on set to 0.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.support.v4.util.Pair;
import android.view.View;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENCamera;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpCSOpHoursNonWork extends EmpCSOpHours_Base {

    /**
     * Fragment handler that gives access to resource strings, views and the camera id; assigned
     * once by the constructor.
     */
    FragmentCSCamera.FragmentCSCameraHandler handlerFragment;

    public EmpCSOpHoursNonWork(FragmentCSCamera.FragmentCSCameraHandler handler) {
        handlerFragment = handler;
    }

    @Override
    public String getLabel() {
        return handlerFragment.getResourceString(R.string.global_operatingHours_nonWorkHours);
    }

    @Override
    public void onItemSelected() {
        View viewContainer = handlerFragment.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_container);
        viewContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateRequestParams(JSONObject added, JSONObject deleted) {

        Pair<String, String> pairStart = null, pairEnd = null;
        String cameraId = handlerFragment.getCameraId();

        // Only the two string pairs leave this block, so nothing read from Realm is used after the
        // instance closes.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera c = EENCamera.get(realm, cameraId);
            EENAccount user = EENAccount.get(realm);

            pairStart = getWorkHourMinuteStart_TimezoneUser(c, user);
            pairEnd = getWorkHourMinuteEnd_TimezoneUser(c, user);
        }

        // The pairs hold hour and minute as strings; parsing turns ("14", "05") back into hours 14
        // and minutes 5.
        long startHours = Integer.parseInt(pairStart.first);
        long startMinutes = Integer.parseInt(pairStart.second);
        long endHours = Integer.parseInt(pairEnd.first);
        long endMinutes = Integer.parseInt(pairEnd.second);

        JSONObject joStart = new JSONObject();
        try {
            joStart.put("seconds", 0);
            joStart.put("minutes", startMinutes);
            joStart.put("hours", startHours);
            joStart.put("months", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each end gets its own JSONArray holding 1 through 7 instead of sharing one instance.
        JSONArray startDays = new JSONArray();
        startDays.put(1);
        startDays.put(2);
        startDays.put(3);
        startDays.put(4);
        startDays.put(5);
        startDays.put(6);
        startDays.put(7);
        try {
            joStart.put("wdays", startDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject joEnd = new JSONObject();
        try {
            joEnd.put("seconds", 0);
            joEnd.put("minutes", endMinutes);
            joEnd.put("hours", endHours);
            joEnd.put("months", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray endDays = new JSONArray();
        endDays.put(1);
        endDays.put(2);
        endDays.put(3);
        endDays.put(4);
        endDays.put(5);
        endDays.put(6);
        endDays.put(7);
        try {
            joEnd.put("wdays", endDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject joSetting = new JSONObject();

        try {
            joSetting.put("camera_on", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject joOH = null;
        try {
            joOH = new JSONObject();
            // Unlike the work option, start and end stay in work-hour order here rather than being
            // swapped.
            joOH.put("when", "nonwork");
            joOH.put("priority", 1);
            joOH.put("start", joStart);
            joOH.put("end", joEnd);
            joOH.put("settings", joSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject joSchedules = new JSONObject();
        try {
            joSchedules.put("operating_hours", joOH);
            // The schedule is written into added; deleted is left unchanged.
            added.put("schedules", joSchedules);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveComplete() {

    }
}
