/*
 * Defines a one-minute timeline interval in which each cell spans 60 seconds and boundaries fall
 * on whole minutes. Alignment comes only from the output formats, which zero seconds and millis.
 * The EEN-format floor adds and then subtracts the offset, so the offset cancels out there. tick
 * records the second of the minute, so a wrap is reported at each new minute.
 */
package com.velmetec.mobileapp.activity.camerahistory.interval;

import android.content.Context;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;

import org.joda.time.DateTime;

public class CHIntervalMinute01 extends CHInterval_Base {

    private static final int ONE = 1;
    /**
     * Second of the minute at the previous and the latest tick, from 0 to 59.
     */
    int secondsOfMinute01_Prev, secondsOfMinute01_Curr;

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.camerahistory_programmatic_1minute);
    }

    @Override
    public String getNearestFloorTimestampAsHourMinute(int offset, int numYoungerFloors) {
        // Example at 15:37:42 with numYoungerFloors 3: two minutes are removed and the HH:mm
        // format prints 15:35; the offset stays in the label.
        return getDateTimeNow()
                .plusSeconds(offset)
                .minusMinutes(numYoungerFloors - 1)
                .toString(getJodaDateTimeFormat());
    }

    @Override
    public String getNearestFloorTimestampAsEEN(int offset, int numYoungerFloors) {
        // Example at 15:37:42 with numYoungerFloors 1: nothing moves and the format prints
        // 153700.000.
        return getDateTimeNow()
                .plusSeconds(offset)
                .minusMinutes(numYoungerFloors - 1)
                .minusSeconds(offset)
                .toString("yyyyMMddHHmm00.000");
    }

    @Override
    public String getNearestFloorTimestampAsEEN(String timestamp, int offset) {
        // Flooring is done only by the format zeroing seconds and millis; the offset parameter is
        // not used.
        return UtilDateTime.getDateTimeForTimestampEEN(timestamp).toString("yyyyMMddHHmm00.000");
    }

    @Override
    public boolean tick(int hour, int minute, int second, String timestamp) {
        super.tick(hour, minute, second, timestamp);

        secondsOfMinute01_Prev = secondsOfMinute01_Curr;
        secondsOfMinute01_Curr = second;
        // True when the second falls back, for example 59 then 0.
        return (secondsOfMinute01_Curr < secondsOfMinute01_Prev);
    }

    @Override
    public void onResumePre() {
        secondsOfMinute01_Prev = 0;
        secondsOfMinute01_Curr = 0;
    }

    @Override
    public float getDynamicCellWidthAsRatio() {
        // For example, 15 seconds gives 0.25.
        return (float) secondsOfMinute01_Curr / getNumSeconds();
    }

    @Override
    public int getUIRefreshIntervalInMilliseconds() {
        return 1000;
    }

    @Override
    public int getNumSeconds() {
        return Constants.NUM_SECONDS_PER_MINUTE;
    }

    @Override
    protected String getNearestCeilFromNowAsTimestamp(int offset) {
        String timestampNow = getTimestampNow();
        DateTime dateTimeNow = UtilDateTime.getDateTimeForTimestampEEN(timestampNow);

        // A timestamp ending in 00.000 is on a whole minute and is its own ceiling; otherwise
        // 15:37:42.500 moves to 15:38:42 and the format prints 153800.000.
        if (timestampNow.endsWith("00.000"))
            return timestampNow;
        return dateTimeNow
                .plusMinutes(ONE)
                .toString("yyyyMMddHHmm00.000");
    }
}
