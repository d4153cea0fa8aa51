/*
 * Abstract base for the operating-hours options. Subclasses supply the label, the selection
 * behaviour, the request update and the post-save hook. This class converts HHMM strings to
 * millisecond offsets and anchors those offsets at a UTC epoch DateTime. It also returns the
 * account's work-hour start or end, shifted by the camera's UTC offset minus the user's, as hour
 * and minute strings.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.support.v4.util.Pair;

import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.util.UtilString;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public abstract class EmpCSOpHours_Base {
    /**
     * Holds the simple name of the concrete subclass, because getClass runs on the actual
     * instance.
     */
    protected final String TAG = getClass().getSimpleName();

    private DateTime dtGround;

    public EmpCSOpHours_Base() {
        dtGround = new DateTime(0, DateTimeZone.UTC);
    }

    public abstract void updateRequestParams(JSONObject added, JSONObject deleted);

    public abstract void onItemSelected();

    /**
     * @return, in milli
     */
    protected long getMillisecondsFromHourMinute(String hourMinute) {
        // Expects exactly four characters, HHMM; any other length, such as "930", gives 0, and
        // non-digit characters make parseInt throw.
        if (hourMinute.length() != 4)
            return 0;

        int hours = Integer.parseInt(hourMinute.substring(0, 2));
        int minutes = Integer.parseInt(hourMinute.substring(2, 4));

        return getMilliseconds(hours, minutes, 0);
    }

    /**
     * @param hours   , actual hour
     * @param minutes , actual minute
     * @param seconds , actual second
     * @return, in milli
     */
    protected long getMilliseconds(int hours, int minutes, int seconds) {
        // Scales seconds since midnight to milliseconds; with factors of 60 and 1000, 09:30:00
        // gives 34,200,000.
        return ((hours * Constants.NUM_MINUTES_PER_HOUR + minutes) * Constants.NUM_SECONDS_PER_MINUTE + seconds) * Constants.NUM_MILLISECONDS_PER_SECOND;
    }

    /**
     * @param milli , in milli
     * @return, the ground time shifted by the given milliseconds
     */
    protected DateTime getDateTime(long milli) {
        // Anchors the offset at the UTC epoch, so getHourOfDay and getMinuteOfHour read the time
        // of day directly.
        return dtGround.plus(milli);
    }

    /**
     * @return, in timezone user hours and minutes
     */
    protected Pair<String, String> getWorkHourMinuteStart_TimezoneUser(EENCamera c, EENAccount user) {
        List<String> workHours = user.getWorkHours();
        DateTime dtStart = getDateTime(getMillisecondsFromHourMinute(workHours.get(0)));
        // Shifts by the camera offset minus the user offset, in seconds; the hour wraps past
        // midnight, so 23:00 shifted by +7200 seconds yields hour 1, minute 0.
        dtStart = dtStart.plusSeconds(c.realmGet$timezone_utc_offset()).minusSeconds(user.realmGet$utc_offset());

        String strHour = UtilString.convertIntToString(dtStart.getHourOfDay(), 2);
        String strMinute = UtilString.convertIntToString(dtStart.getMinuteOfHour(), 2);
        return new Pair<>(strHour, strMinute);
    }

    /**
     * @return, in timezone user hours and minutes
     */
    protected Pair<String, String> getWorkHourMinuteEnd_TimezoneUser(EENCamera c, EENAccount user) {
        List<String> workHours = user.getWorkHours();
        DateTime dtEnd = getDateTime(getMillisecondsFromHourMinute(workHours.get(1)));
        dtEnd = dtEnd.plusSeconds(c.realmGet$timezone_utc_offset()).minusSeconds(user.realmGet$utc_offset());

        String strHour = UtilString.convertIntToString(dtEnd.getHourOfDay(), 2);
        String strMinute = UtilString.convertIntToString(dtEnd.getMinuteOfHour(), 2);

        return new Pair<>(strHour, strMinute);
    }


    public abstract void saveComplete();

    /**
     * @return label name
     */
    public abstract String getLabel();

}
