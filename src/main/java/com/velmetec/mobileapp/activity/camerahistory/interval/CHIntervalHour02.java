/*
 * Defines a two-hour timeline interval in which each cell spans 7200 seconds and boundaries fall
 * on even hours. Every time value comes from the timestamp last passed to tick, which the base
 * class stores. An offset in seconds is added before aligning, so the even-hour test uses the
 * shifted hour. The EEN-format results subtract that offset again, while the hour-minute label
 * keeps it. tick also tracks the position inside the current two-hour block, so callers can detect
 * a wrap into a new block and size the current cell.
 */
package com.velmetec.mobileapp.activity.camerahistory.interval;

import android.content.Context;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;

import org.joda.time.DateTime;

public class CHIntervalHour02 extends CHInterval_Base {

    private static final int TWO = 2;
    /**
     * Seconds elapsed inside the current two-hour block at the previous and the latest tick, from
     * 0 to 7199.
     */
    int secondOfHour02_Prev, secondOfHour02_Curr;

    @Override
    public String getName(Context c) {
        return c.getResources().getString(R.string.camerahistory_programmatic_2hours);
    }

    @Override
    public String getNearestFloorTimestampAsHourMinute(int offset, int numYoungerFloors) {
        // Example with offset 0 at 15:37: minutes are cleared to give 15:00, then 15 % 2 = 1 hour
        // is removed to give 14:00; numYoungerFloors 3 removes a further 4 hours, giving 10:00.
        DateTime dateTimeNow = getDateTimeNow()
                .plusSeconds(offset)
                .withMinuteOfHour(0);

        return dateTimeNow
                .minusHours(dateTimeNow.getHourOfDay() % TWO)
                .minusHours((numYoungerFloors - 1) * TWO)
                .toString(getJodaDateTimeFormat());
    }

    @Override
    public String getNearestFloorTimestampAsEEN(int offset, int numYoungerFloors) {
        // Example with offset -18000 at 14:20: the shifted time is 09:20, 9 % 2 = 1 moves it to
        // 08:20, removing the offset gives 13:20, and the format's literal 0000.000 prints 13:00.
        DateTime dateTimeNowPlusDST = getDateTimeNow()
                .plusSeconds(offset);

        return dateTimeNowPlusDST
                .minusHours(dateTimeNowPlusDST.getHourOfDay() % TWO)
                .minusHours((numYoungerFloors - 1) * TWO)
                .minusSeconds(offset)
                .toString("yyyyMMddHH0000.000");
    }


    @Override
    public String getNearestFloorTimestampAsEEN(String timestamp, int offset) {
        // Applies the same even-hour floor to a given timestamp instead of the stored one, with no
        // numYoungerFloors step.
        DateTime dateTime = UtilDateTime.getDateTimeForTimestampEEN(timestamp).plusSeconds(offset);

        return dateTime.minusHours(dateTime.getHourOfDay() % TWO)
                .minusSeconds(offset)
                .toString("yyyyMMddHH0000.000");
    }

    @Override
    public boolean tick(int hour, int minute, int second, String timestamp) {
        super.tick(hour, minute, second, timestamp);

        secondOfHour02_Prev = secondOfHour02_Curr;
        // Hour parity times 3600 plus minutes and seconds, so 13:05:10 gives 3600 + 300 + 10 =
        // 3910; the value drops and true is returned when an even hour starts, as with 13:59:59
        // (7199) then 14:00:00 (0).
        secondOfHour02_Curr = hour % TWO * Constants.NUM_SECONDS_PER_HOUR + minute * Constants.NUM_SECONDS_PER_MINUTE + second;
        return (secondOfHour02_Curr < secondOfHour02_Prev);
    }

    @Override
    public void onResumePre() {
        // Zeroing both means the first tick after resume compares against 0 and cannot report a
        // wrap.
        secondOfHour02_Prev = 0;
        secondOfHour02_Curr = 0;
    }

    @Override
    public float getDynamicCellWidthAsRatio() {
        // Fraction of the current block elapsed, for example 3910 / 7200 ≈ 0.543.
        return (float) secondOfHour02_Curr / getNumSeconds();
    }

    @Override
    public int getUIRefreshIntervalInMilliseconds() {
        // A 20-second step moves the current cell by about 0.28% of its 7200-second width.
        return 20 * 1000;
    }

    @Override
    public int getNumSeconds() {
        return Constants.NUM_SECONDS_PER_HOUR * TWO;
    }

    @Override
    protected String getNearestCeilFromNowAsTimestamp(int offset) {
        String timestampNow = getTimestampNow();
        DateTime dateTimeNow = UtilDateTime.getDateTimeForTimestampEEN(timestampNow);
        dateTimeNow = dateTimeNow.plusSeconds(offset);

        final int dayProgressAsHours = dateTimeNow.getHourOfDay() % TWO;
        // A stored timestamp with zero minutes, seconds and millis and an even shifted hour is
        // already a boundary and is returned unchanged; otherwise a shifted 09:20 goes to 08:20,
        // then to 10:20, and after the offset is removed the format clears the minutes.
        if (timestampNow.endsWith("0000.000") && (dayProgressAsHours == 0))
            return timestampNow;
        return dateTimeNow
                .minusHours(dayProgressAsHours)
                .plusHours(TWO)
                .minusSeconds(offset)
                .toString("yyyyMMddHH0000.000");
    }

}
