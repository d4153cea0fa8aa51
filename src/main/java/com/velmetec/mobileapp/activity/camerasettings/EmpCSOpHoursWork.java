/*
 * Represents the work-hours operating option. The constructor reads the account's work-hour start
 * and end from Realm and shifts them by the camera's UTC offset minus the user's. It stores a
 * label that joins the option name with both times, and getLabel returns that stored text.
 * Selecting the option hides the range-seek-bar container. On save it recomputes the same times
 * through the base-class helpers and writes into added a schedule, with camera_on set to 0, that
 * runs from the work end to the work start.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.support.v4.util.Pair;
import android.view.View;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENCamera;

import io.realm.Realm;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpCSOpHoursWork extends EmpCSOpHours_Base {


    FragmentCSCamera.FragmentCSCameraHandler handlerFragment;
    /**
     * Built once in the constructor, so later changes to the account's work hours show up only in
     * a new instance.
     */
    String label;

    public EmpCSOpHoursWork(FragmentCSCamera.FragmentCSCameraHandler handler) {
        handlerFragment = handler;

        // Requires at least two work-hour entries, start at index 0 and end at index 1; the Realm
        // is closed when the block ends.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENAccount user = EENAccount.get(realm);
            EENCamera c = EENCamera.get(realm, handler.getCameraId());
            List<String> workHours = user.getWorkHours();

            DateTime dtStart = getDateTime(getMillisecondsFromHourMinute(workHours.get(0)));
            // Same shift as the base helpers: 08:00 with a camera offset of 7200 seconds and a
            // user offset of 3600 gives 09:00.
            dtStart = dtStart.plusSeconds(c.realmGet$timezone_utc_offset()).minusSeconds(user.realmGet$utc_offset());

            DateTime dtEnd = getDateTime(getMillisecondsFromHourMinute(workHours.get(1)));
            dtEnd = dtEnd.plusSeconds(c.realmGet$timezone_utc_offset()).minusSeconds(user.realmGet$utc_offset());

            // Formats in dtGround's UTC zone as a 12-hour time, with no space before the AM/PM
            // marker.
            String strStart = dtStart.toString("hh:mmaa");
            String strEnd = dtEnd.toString("hh:mmaa");

            // work_hours_format receives the start and end strings, in that order, through
            // String.format.
            label = handlerFragment.getResourceString(R.string.global_operatingHours_workHours) + " " +
                    String.format(handler.getResourceString(R.string.work_hours_format), strStart, strEnd);
        }
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void onItemSelected() {
        View viewContainer = handlerFragment.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_container);
        viewContainer.setVisibility(View.GONE);
    }


    @Override
    public void updateRequestParams(JSONObject added, JSONObject deleted) {

        Pair<String, String> pairStart = null, pairEnd = null;

        // Recomputes the times from Realm at save time instead of reusing the label; only string
        // pairs outlive the closed Realm.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera c = EENCamera.get(realm, handlerFragment.getCameraId());
            EENAccount user = EENAccount.get(realm);

            pairStart = getWorkHourMinuteStart_TimezoneUser(c, user);
            pairEnd = getWorkHourMinuteEnd_TimezoneUser(c, user);
        }

        long endHours = Integer.parseInt(pairEnd.first);
        long endMinutes = Integer.parseInt(pairEnd.second);
        long startHours = Integer.parseInt(pairStart.first);
        long startMinutes = Integer.parseInt(pairStart.second);

        JSONObject joEnd = new JSONObject();
        try {
            joEnd.put("seconds", 0);
            joEnd.put("minutes", endMinutes);
            joEnd.put("hours", endHours);
            joEnd.put("months", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each end has its own wdays array holding 1 through 7, and months is "*".
        JSONArray joEndDaysofWeek = new JSONArray();
        joEndDaysofWeek.put(1);
        joEndDaysofWeek.put(2);
        joEndDaysofWeek.put(3);
        joEndDaysofWeek.put(4);
        joEndDaysofWeek.put(5);
        joEndDaysofWeek.put(6);
        joEndDaysofWeek.put(7);
        try {
            joEnd.put("wdays", joEndDaysofWeek);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject joStart = new JSONObject();
        try {
            joStart.put("seconds", 0);
            joStart.put("minutes", startMinutes);
            joStart.put("hours", startHours);
            joStart.put("months", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray joStartDaysofWeek = new JSONArray();
        joStartDaysofWeek.put(1);
        joStartDaysofWeek.put(2);
        joStartDaysofWeek.put(3);
        joStartDaysofWeek.put(4);
        joStartDaysofWeek.put(5);
        joStartDaysofWeek.put(6);
        joStartDaysofWeek.put(7);
        try {
            joStart.put("wdays", joStartDaysofWeek);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // camera_on is set to 0 in the settings object attached to the schedule.
        JSONObject joSetting = new JSONObject();
        try {
            joSetting.put("camera_on", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The camera-off period runs from the end of work hours to their start
        JSONObject joOH = new JSONObject();
        try {
            joOH.put("when", "work");
            joOH.put("priority", 1);
            joOH.put("start", joEnd);
            joOH.put("end", joStart);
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
