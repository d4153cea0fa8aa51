/*
 * Defines a ten-minute timeline interval in which each cell spans 600 seconds and boundaries fall
 * on minutes divisible by ten. Every time value comes from the timestamp last passed to tick,
 * which the base class stores. An offset in seconds is added before aligning, and the EEN-format
 * results subtract it again. tick tracks the position inside the current ten-minute block, which
 * drives wrap detection and the width of the current cell.
 */
package com.velmetec.mobileapp.activity.camerahistory.interval;

import android.content.Context;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;

import org.joda.time.DateTime;

public class CHIntervalMinute10 extends CHInterval_Base {

    private static final int TEN = 10;
    /**
     * Seconds elapsed inside the current ten-minute block at the previous and the latest tick,
     * from 0 to 599.
     */
    int secondsOfMinute10_Prev, secondsOfMinute10_Curr;

    @Override
    public String getName(Context c) {
        return c.getResources().getString(R.string.camerahistory_programmatic_10minutes);
    }

    @Override
    public String getNearestFloorTimestampAsHourMinute(int offset, int numYoungerFloors) {
        // Example at 15:37 with offset 0: 37 % 10 = 7 minutes are removed to give 15:30;
        // numYoungerFloors 2 removes 10 more, giving 15:20.
        DateTime dateTimeNow = getDateTimeNow().plusSeconds(offset);

        return dateTimeNow
                .minusMinutes(dateTimeNow.getMinuteOfHour() % TEN)
                .minusMinutes((numYoungerFloors - 1) * TEN)
                .toString(getJodaDateTimeFormat());
    }

    @Override
    public String getNearestFloorTimestampAsEEN(int offset, int numYoungerFloors) {
        // Same alignment as the label method, but the offset is removed before formatting and the
        // format zeroes seconds and millis.
        DateTime dateTimeNow = getDateTimeNow().plusSeconds(offset);

        return dateTimeNow
                .minusMinutes(dateTimeNow.getMinuteOfHour() % TEN)
                .minusMinutes((numYoungerFloors - 1) * TEN)
                .minusSeconds(offset)
                .toString("yyyyMMddHHmm00.000");
    }


    @Override
    public String getNearestFloorTimestampAsEEN(String timestamp, int offset) {
        // Applies the ten-minute floor to a given timestamp instead of the stored one, with no
        // numYoungerFloors step.
        DateTime dateTime = UtilDateTime.getDateTimeForTimestampEEN(timestamp).plusSeconds(offset);

        return dateTime.minusMinutes(dateTime.getMinuteOfHour() % TEN)
                .minusSeconds(offset)
                .toString("yyyyMMddHHmm00.000");
    }

    @Override
    public boolean tick(int hour, int minute, int second, String timestamp) {
        super.tick(hour, minute, second, timestamp);

        secondsOfMinute10_Prev = secondsOfMinute10_Curr;
        // 15:37:42 gives 7 * 60 + 42 = 462; the value falls from 599 at 15:39:59 to 0 at 15:40:00,
        // which returns true.
        secondsOfMinute10_Curr = minute % TEN * Constants.NUM_SECONDS_PER_MINUTE + second;
        return (secondsOfMinute10_Curr < secondsOfMinute10_Prev);
    }

    @Override
    public void onResumePre() {
        secondsOfMinute10_Prev = 0;
        // Zeroing both means the first tick after resume compares against 0 and cannot report a
        // wrap.
        secondsOfMinute10_Curr = 0;
    }

    @Override
    public float getDynamicCellWidthAsRatio() {
        // For example, 462 / 600 = 0.77.
        return (float) secondsOfMinute10_Curr / getNumSeconds();
    }

    @Override
    public int getUIRefreshIntervalInMilliseconds() {
        // A 2560 ms step moves the current cell by about 0.43% of its 600-second width.
        return 2560;
    }

    @Override
    public int getNumSeconds() {
        return Constants.NUM_SECONDS_PER_MINUTE * TEN;
    }

    @Override
    protected String getNearestCeilFromNowAsTimestamp(int offset) {
        String timestampNow = getTimestampNow();
        DateTime dateTimeNow = UtilDateTime.getDateTimeForTimestampEEN(timestampNow);
        dateTimeNow = dateTimeNow.plusSeconds(offset);

        final int dayProgressAsMinutes = dateTimeNow.getMinuteOfHour() % TEN;
        // An ending of 000.000 means the last minute digit, the seconds and the millis are all
        // zero, so the timestamp is returned as is; otherwise 15:37:42 goes back to 15:30:42,
        // forward to 15:40:42, and the format prints 154000.000.
        if (timestampNow.endsWith("000.000") )
            return timestampNow;
        return dateTimeNow
                .minusMinutes(dayProgressAsMinutes)
                .plusMinutes(TEN)
                .minusSeconds(offset)
                .toString("yyyyMMddHHmm00.000");
    }

}
