package com.velmetec.mobileapp.view.dialog.datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fields of a date as the date/time dialog's pickers show them, in the device's time zone.
 * Like Calendar and DatePicker, the month is zero-based (January = 0); callers that build a
 * timestamp add 1.
 */
public class DateTime_EE {
    private final Calendar _calendar = Calendar.getInstance();

    public DateTime_EE(Date date) {
        _calendar.setTime(date);
    }

    public int getYear() {
        return _calendar.get(Calendar.YEAR);
    }

    /**
     * 0 for January to 11 for December.
     */
    public int getMonthOfYear() {
        return _calendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return _calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHourOfDay() {
        return _calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinuteOfHour() {
        return _calendar.get(Calendar.MINUTE);
    }

    /**
     * The date as "yyyy-MM-dd", e.g. "2024-03-05".
     */
    public String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(_calendar.getTime());
    }
}
