/*
 * Offers the custom operating-hours option, where the user picks a time range on a RangeSeekBar
 * that spans one day in milliseconds. The constructor builds the bar, adds it to the layout and
 * seeds it from the account's work hours, shifted by the camera and user UTC offsets. init then
 * overwrites the selection from the device's stored schedule. The seek-bar callbacks keep two time
 * labels current and set isUpdated, which saveComplete clears. updateRequestParams converts the
 * selection back to hours and minutes and swaps them, so the stored camera-off period runs from
 * the selected end to the selected start.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.view.android.RangeSeekBar;

import io.realm.Realm;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpCSOpHoursCustom extends EmpCSOpHours_Base {
    /**
     * Set by both seek-bar callbacks and by onItemSelected, and cleared by saveComplete.
     */
    boolean isUpdated = false;
    /**
     * Epoch in UTC; selections are offsets from this midnight, so hours and minutes read in UTC
     * match the chosen time of day.
     */
    DateTime dtGround;
    /**
     * Ranges from 0 to one day in milliseconds; its selected min and max are what
     * updateRequestParams sends.
     */
    RangeSeekBar<Long> seekBar;
    FragmentCSCamera.FragmentCSCameraHandler handler;

    public EmpCSOpHoursCustom(final FragmentCSCamera.FragmentCSCameraHandler handler) {

        this.handler = handler;

        dtGround = new DateTime(0, DateTimeZone.UTC);

        // The cast to long comes before the multiplication, so the product is computed in long
        // arithmetic.
        long dayMilli = (long) Constants.NUM_SECONDS_PER_DAY * Constants.NUM_MILLISECONDS_PER_SECOND;
        seekBar = new RangeSeekBar<>(0L, dayMilli, handler.getActivity());
        // Both callbacks refresh the labels and set isUpdated; only onValuesChanged also enables
        // the save action in the fragment.
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                handler.saveActionEnable();

                setTVLeft(minValue);
                setTVRight(maxValue);

                isUpdated = true;
            }

            @Override
            public void onValuesChanging(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                setTVLeft(minValue);
                setTVRight(maxValue);

                isUpdated = true;
            }
        });

        // The bar is created in code rather than inflated, so it is added here to the layout's
        // container view.
        ViewGroup parent = (ViewGroup) handler.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_ll);
        parent.addView(seekBar);

        long minMilli = -1;
        long maxMilli = -1;

        // Expects the account to list at least two work-hour entries, start then end; only the two
        // millisecond values leave the block before the Realm closes.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENAccount user = EENAccount.get(realm);
            EENCamera c = EENCamera.get(realm, handler.getCameraId());
            List<String> workHours = user.getWorkHours();

            DateTime dtStart = getDateTime(getMillisecondsFromHourMinute(workHours.get(0)));
            // Shifts by the camera's UTC offset minus the user's, both in seconds; 09:00 with a
            // camera offset of 3600 and a user offset of 0 becomes 10:00.
            dtStart = dtStart.plusSeconds(c.realmGet$timezone_utc_offset()).minusSeconds(user.realmGet$utc_offset());

            DateTime dtEnd = getDateTime(getMillisecondsFromHourMinute(workHours.get(1)));
            dtEnd = dtEnd.plusSeconds(c.realmGet$timezone_utc_offset()).minusSeconds(user.realmGet$utc_offset());

            minMilli = dtStart.getMillis();
            maxMilli = dtEnd.getMillis();
        }


        seekBar.setSelectedMinValue(minMilli);
        setTVLeft(minMilli);
        seekBar.setSelectedMaxValue(maxMilli);
        setTVRight(maxMilli);

    }

    public void init(EENDevice device) {
        // Shows the container, then reads each end on its own, so a failure on one still lets the
        // other be read.
        handler.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_container).setVisibility(View.VISIBLE);

        long minMilli;
        long maxMilli;

        // Any exception, such as a NullPointerException when the settings lack schedules or
        // operating_hours, falls back to 0, the left edge of the bar.
        try {
            minMilli = getMillisecondsStartFromPojoDevice(device);
        } catch (Exception e) {
            e.printStackTrace();
            minMilli = 0;
        }

        seekBar.setSelectedMinValue(minMilli);
        setTVLeft(minMilli);

        try {
            maxMilli = getMillisecondsEndFromPojoDevice(device);
        } catch (Exception e) {
            e.printStackTrace();
            maxMilli = 0;
        }

        seekBar.setSelectedMaxValue(maxMilli);
        setTVRight(maxMilli);
    }

    // The stored schedule is the camera-off period, so the selected start is read from its "end"
    protected long getMillisecondsStartFromPojoDevice(EENDevice device) {
        // optJSONObject returns null for a missing key, so a missing level becomes a
        // NullPointerException, which init catches.
        JSONObject joOP = device.getJoUserSettings().optJSONObject("schedules").optJSONObject("operating_hours");
        JSONObject joStart = joOP.optJSONObject("end");

        // Missing fields default to 0, so an object holding only hours 7 reads as
        // getMilliseconds(7, 0, 0), which is 07:00:00.
        int seconds = joStart.optInt("seconds", 0);
        int minutes = joStart.optInt("minutes", 0);
        int hours = joStart.optInt("hours", 0);

        return getMilliseconds(hours, minutes, seconds);
    }

    // The selected end is read from the "start" of the stored camera-off period
    protected long getMillisecondsEndFromPojoDevice(EENDevice device) {
        JSONObject joOP = device.getJoUserSettings().optJSONObject("schedules").optJSONObject("operating_hours");
        JSONObject joStart = joOP.optJSONObject("start");

        int seconds = joStart.optInt("seconds", 0);
        int minutes = joStart.optInt("minutes", 0);
        int hours = joStart.optInt("hours", 0);

        return getMilliseconds(hours, minutes, seconds);
    }

    @Override
    public String getLabel() {
        return handler.getResourceString(R.string.global_operatingHours_custom);
    }

    @Override
    public void onItemSelected() {
        isUpdated = true;

        View viewContainer = handler.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_container);
        viewContainer.setVisibility(View.VISIBLE);

    }

    private void setTVLeft(long milli) {
        TextView tv = (TextView) handler.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_labels_left);

        // toString uses dtGround's UTC zone, so after UtilDateTime.floor with a 15-minute period
        // the offset shows as a 12-hour clock time with an AM/PM marker.
        DateTime dt = dtGround.plus(milli);
        dt = UtilDateTime.floor(dt, Period.minutes(15));
        String hourMin = dt.toString("hh:mm aa");

        tv.setText(hourMin);
    }

    private void setTVRight(long milli) {
        TextView tv = (TextView) handler.findViewById(R.id.fragment_settingscamera_camera_operatinghours_rangeseekbar_labels_right);

        DateTime dt = dtGround.plus(milli);
        dt = UtilDateTime.floor(dt, Period.minutes(15));
        String hourMin = dt.toString("hh:mm aa");

        tv.setText(hourMin);
    }

    /**
     * @param milli, milliseconds from the start of the day
     */
    private Pair<Long, Long> getHourMinuteFromMilli(long milli) {
        // Uses the same 15-minute UtilDateTime.floor step as the labels. The hour of day wraps at
        // midnight, so a selection of 86,400,000 ms (one full day) comes back as hour 0, minute 0.
        DateTime dt = dtGround.plus(milli);
        dt = UtilDateTime.floor(dt, Period.minutes(15));

        long hours = dt.getHourOfDay();
        long minutes = dt.getMinuteOfHour();
        return new Pair<>(hours, minutes);
    }

    @Override
    public void updateRequestParams(JSONObject added, JSONObject deleted) {

        Pair<Long, Long> pair;
        pair = getHourMinuteFromMilli(seekBar.getSelectedMinValue());
        long startHours = pair.first;
        long startMinutes = pair.second;

        pair = getHourMinuteFromMilli(seekBar.getSelectedMaxValue());
        long endHours = pair.first;
        long endMinutes = pair.second;

        JSONObject joEnd = new JSONObject();
        try {
            // Seconds are always 0 because only hour and minute come from the bar; months and
            // wdays are "*" on both ends.
            joEnd.put("seconds", 0);
            joEnd.put("minutes", endMinutes);
            joEnd.put("hours", endHours);
            joEnd.put("months", "*");
            joEnd.put("wdays", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject joStart = new JSONObject();
        try {
            joStart.put("seconds", 0);
            joStart.put("minutes", startMinutes);
            joStart.put("hours", startHours);
            joStart.put("months", "*");
            joStart.put("wdays", "*");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The camera-off period runs from the selected end to the selected start
        JSONObject joSettings = new JSONObject();
        JSONObject joOH = new JSONObject();
        try {
            joSettings.put("camera_on", 0);

            joOH.put("when", "custom");
            joOH.put("priority", 1);
            joOH.put("start", joEnd);
            joOH.put("settings", joSettings);
            joOH.put("end", joStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            joSettings.put("camera_on", 0);

            joOH.put("when", "custom");
            joOH.put("priority", 1);
            joOH.put("start", joEnd);
            joOH.put("end", joStart);
            joOH.put("settings", joSettings);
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
        // Clears the flag set by the seek-bar callbacks and onItemSelected.
        isUpdated = false;
    }

}
