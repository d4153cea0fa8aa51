/*
 * Defines a twelve-hour timeline interval in which each cell spans 43200 seconds and boundaries
 * fall at hours 0 and 12. Every time value comes from the timestamp last passed to tick, which the
 * base class stores. An offset in seconds is added before aligning, so the half-day test uses the
 * shifted hour. The EEN-format results subtract that offset again, while the hour-minute label
 * keeps it. tick tracks the position inside the current half day, so callers can detect the wrap
 * at hours 0 and 12 and size the growing current cell.
 */
package com.velmetec.mobileapp.activity.camerahistory.interval;

import android.content.Context;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;

import org.joda.time.DateTime;

public class CHIntervalHour12 extends CHInterval_Base {

    private static final int TWELVE = 12;
    /**
     * Seconds elapsed inside the current twelve-hour block at the previous and the latest tick,
     * from 0 to 43199.
     */
    int secondOfHour12_Prev, secondOfHour12_Curr;

    @Override
    public String getName(Context c) {
        return c.getResources().getString(R.string.camerahistory_programmatic_12hours);
    }

    @Override
    public String getNearestFloorTimestampAsHourMinute(int offset, int numYoungerFloors) {
        // Example with offset 0 at 15:37: minutes are cleared to give 15:00, then 15 % 12 = 3
        // hours are removed to give 12:00; numYoungerFloors 2 removes 12 more hours, giving 00:00.
        DateTime dateTimeNow = getDateTimeNow()
                .plusSeconds(offset)
                .withMinuteOfHour(0);

        return dateTimeNow
                .minusHours(dateTimeNow.getHourOfDay() % TWELVE)
                .minusHours((numYoungerFloors - 1) * TWELVE)
                .toString(getJodaDateTimeFormat());
    }

    @Override
    public String getNearestFloorTimestampAsEEN(int offset, int numYoungerFloors) {
        // Example with offset -18000 at 20:20: the shifted time is 15:20, 15 % 12 = 3 moves it to
        // 12:20, removing the offset gives 17:20, and the format prints 17:00.
        DateTime dateTimeNowPlusDST = getDateTimeNow()
                .plusSeconds(offset);

        return dateTimeNowPlusDST
                .minusHours(dateTimeNowPlusDST.getHourOfDay() % TWELVE)
                .minusHours((numYoungerFloors - 1) * TWELVE)
                .minusSeconds(offset)
                .toString("yyyyMMddHH0000.000");
    }


    @Override
    public String getNearestFloorTimestampAsEEN(String timestamp, int offset) {
        // Applies the same half-day floor to a given timestamp instead of the stored one, with no
        // numYoungerFloors step.
        DateTime dateTime = UtilDateTime.getDateTimeForTimestampEEN(timestamp).plusSeconds(offset);

        return dateTime.minusHours(dateTime.getHourOfDay() % TWELVE)
                .minusSeconds(offset)
                .toString("yyyyMMddHH0000.000");
    }

    @Override
    public boolean tick(int hour, int minute, int second, String timestamp) {
        super.tick(hour, minute, second, timestamp);

        secondOfHour12_Prev = secondOfHour12_Curr;
        // 13:05:10 gives 1 * 3600 + 300 + 10 = 3910; the value falls from 43199 at 11:59:59 to 0
        // at 12:00:00, which returns true.
        secondOfHour12_Curr = hour % TWELVE * Constants.NUM_SECONDS_PER_HOUR + minute * Constants.NUM_SECONDS_PER_MINUTE + second;
        return (secondOfHour12_Curr < secondOfHour12_Prev);
    }

    @Override
    public void onResumePre() {
        // Zeroing both means the first tick after resume compares against 0 and cannot report a
        // wrap.
        secondOfHour12_Prev = 0;
        secondOfHour12_Curr = 0;
    }

    @Override
    public float getDynamicCellWidthAsRatio() {
        // Fraction of the half day elapsed, for example 3910 / 43200 ≈ 0.09.
        return (float) secondOfHour12_Curr / getNumSeconds();
    }

    @Override
    public int getUIRefreshIntervalInMilliseconds() {
        // A 60-second step moves the current cell by about 0.14% of its 43200-second width.
        return 60 * 1000;
    }

    @Override
    public int getNumSeconds() {
        return Constants.NUM_SECONDS_PER_HOUR * TWELVE;
    }

    @Override
    protected String getNearestCeilFromNowAsTimestamp(int offset) {
        String timestampNow = getTimestampNow();
        DateTime dateTimeNow = UtilDateTime.getDateTimeForTimestampEEN(timestampNow);
        dateTimeNow = dateTimeNow.plusSeconds(offset);

        final int dayProgressAsHours = dateTimeNow.getHourOfDay() % TWELVE;
        // A stored timestamp with zero minutes, seconds and millis is returned unchanged when the
        // shifted hour is 0 or 12; otherwise a shifted 15:20 goes back to 12:20, forward to 00:20
        // the next day, and the format clears the minutes.
        if (timestampNow.endsWith("0000.000") && (dayProgressAsHours == 0))
            return timestampNow;
        return dateTimeNow
                .minusHours(dayProgressAsHours)
                .plusHours(TWELVE)
                .minusSeconds(offset)
                .toString("yyyyMMddHH0000.000");
    }

}
