package com.velmetec.mobileapp.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * EEN timestamps ("yyyyMMddHHmmss.SSS", always UTC) and their arithmetic. DateTimes returned here
 * are in UTC, so their fields are the timestamp's fields; a camera's local time is the UTC time
 * plus its UTC offset in seconds.
 */
public class UtilDateTime {
    //region Declaration
    private static final DateTimeFormatter FORMATTER_EEN = DateTimeFormat.forPattern(Constants.DATETIME_PATTERN_EEN).withZoneUTC();
    private static final String PATTERN_DATE = "MM/dd/yyyy";
    private static final String PATTERN_TIME_12H = "hh:mm:ss a";
    private static final String PATTERN_TIME_12H_MILLIS = "hh:mm:ss.SSS a";
    private static final String PATTERN_TIME_24H = "HH:mm:ss";
    private static final String PATTERN_DOWNLOAD_12H = "MMM dd, yyyy hh:mm:ss a";
    private static final String PATTERN_DOWNLOAD_24H = "MMM dd, yyyy HH:mm:ss";
    //endregion

    //region Constructor
    private UtilDateTime() {
    }
    //endregion

    //region Conversions
    /**
     * An empty timestamp (a camera whose first preview is not stored yet) reads as the earliest
     * time, 1970-01-01.
     */
    public static DateTime getDateTimeForTimestampEEN(String timestamp) {
        return timestamp.isEmpty() ? new DateTime(0, DateTimeZone.UTC) : FORMATTER_EEN.parseDateTime(timestamp);
    }

    public static Date getDateForTimestampEEN(String timestamp) {
        return getDateTimeForTimestampEEN(timestamp).toDate();
    }

    public static DateTime getDateTimeForNowAsEEN() {
        return DateTime.now(DateTimeZone.UTC);
    }

    public static String getTimestampNowAsEEN() {
        return getDateTimeForNowAsEEN().toString(FORMATTER_EEN);
    }
    //endregion

    //region Arithmetic
    /**
     * An empty timestamp (a camera whose first preview has not arrived yet) counts from now.
     */
    public static String getTimestampPlusXDays(String timestamp, int days) {
        DateTime dateTime = timestamp.isEmpty() ? getDateTimeForNowAsEEN() : getDateTimeForTimestampEEN(timestamp);
        return dateTime.plusDays(days).toString(FORMATTER_EEN);
    }

    public static String getTimestampPlusXSeconds(String timestamp, int seconds) {
        return getDateTimeForTimestampEEN(timestamp).plusSeconds(seconds).toString(FORMATTER_EEN);
    }

    public static String getTimestampMinusXSeconds(String timestamp, int seconds) {
        return getTimestampPlusXSeconds(timestamp, -seconds);
    }

    public static String getTimestampPlusXMilliseconds(String timestamp, int milliseconds) {
        return getDateTimeForTimestampEEN(timestamp).plusMillis(milliseconds).toString(FORMATTER_EEN);
    }

    public static String getTimestampMinusXMilliseconds(String timestamp, int milliseconds) {
        return getTimestampPlusXMilliseconds(timestamp, -milliseconds);
    }

    /**
     * Shifts by a UTC offset in seconds: +7200 turns 12:00 into 14:00, -7200 turns 14:00 back into
     * 12:00.
     */
    public static String getTimestampPlusUtcOffsetAsEEN(String timestamp, int utcOffsetSeconds) {
        return getTimestampPlusXSeconds(timestamp, utcOffsetSeconds);
    }

    /**
     * Milliseconds from the first timestamp to the second: positive when the second is later.
     */
    public static long differenceInMillis(String timestampFrom, String timestampTo) {
        return getDateTimeForTimestampEEN(timestampTo).getMillis() - getDateTimeForTimestampEEN(timestampFrom).getMillis();
    }

    /**
     * Rounds the wall time down to a whole multiple of the period within its day, e.g. 10:33:20
     * with 15 minutes gives 10:30:00.000. The period must divide a day.
     */
    public static DateTime floor(DateTime dateTime, Period period) {
        long periodMillis = period.toStandardDuration().getMillis();
        return dateTime.minusMillis((int) (dateTime.getMillisOfDay() % periodMillis));
    }
    //endregion

    //region Human Readable
    /**
     * The timestamp in the camera's local time, date and 12-hour time: "01/31/2024 02:05:09 PM".
     * An empty timestamp gives "".
     */
    public static String getTimestampHumanReadable(String timestamp, int utcOffsetSeconds) {
        return getTimestampHumanReadable(timestamp, utcOffsetSeconds, true, false);
    }

    /**
     * The timestamp in the camera's local time with a 12-hour clock, the date first when
     * showDate, the milliseconds when showMilliseconds. An empty timestamp gives "".
     */
    public static String getTimestampHumanReadable(String timestamp, int utcOffsetSeconds, boolean showDate, boolean showMilliseconds) {
        String pattern = showMilliseconds ? PATTERN_TIME_12H_MILLIS : PATTERN_TIME_12H;
        if (showDate) {
            pattern = PATTERN_DATE + " " + pattern;
        }
        return format(timestamp, utcOffsetSeconds, pattern);
    }

    /**
     * The camera's latest image time in its local time, with the user's 12 or 24-hour clock.
     */
    public static String getTimestampHumanReadable(EENCamera camera, EENUser user) {
        String time = user.realmGet$show_AMPM() ? PATTERN_TIME_12H : PATTERN_TIME_24H;
        return format(camera.realmGet$timestamp(), camera.realmGet$timezone_utc_offset(), PATTERN_DATE + " " + time);
    }

    /**
     * The timestamp in the camera's local time with the device's 12 or 24-hour clock:
     * "Jan 31, 2024 02:05:09 PM".
     */
    public static String getTimestampHumanReadableForDownloadDialog(String timestamp, int utcOffsetSeconds, Context context) {
        String pattern = DateFormat.is24HourFormat(context) ? PATTERN_DOWNLOAD_24H : PATTERN_DOWNLOAD_12H;
        return format(timestamp, utcOffsetSeconds, pattern);
    }
    //endregion

    //region Helper Methods
    private static String format(String timestamp, int utcOffsetSeconds, String pattern) {
        if (timestamp == null || timestamp.isEmpty()) {
            return "";
        }
        return getDateTimeForTimestampEEN(timestamp).plusSeconds(utcOffsetSeconds).toString(pattern);
    }
    //endregion
}
