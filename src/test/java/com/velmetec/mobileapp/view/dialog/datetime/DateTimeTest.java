package com.velmetec.mobileapp.view.dialog.datetime;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DateTime_EE's fields (zero-based month, as the history and download dialogs expect when they
 * add 1) and the moment the date/time dialog hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

    @Test
    public void fieldsAreLocalWithAZeroBasedMonth() {
        DateTime_EE march = new DateTime_EE(local(2024, Calendar.MARCH, 5, 14, 7, 30));
        assertEquals(2024, march.getYear());
        assertEquals(2, march.getMonthOfYear());
        assertEquals(5, march.getDayOfMonth());
        assertEquals(14, march.getHourOfDay());
        assertEquals(7, march.getMinuteOfHour());
        assertEquals("2024-03-05", march.getDateString());

        assertEquals(0, new DateTime_EE(local(2023, Calendar.JANUARY, 31, 0, 0, 0)).getMonthOfYear());
        DateTime_EE december = new DateTime_EE(local(2023, Calendar.DECEMBER, 31, 23, 59, 0));
        assertEquals(11, december.getMonthOfYear());
        assertEquals("2023-12-31", december.getDateString());
    }

    @Test
    public void pickedMomentIsOnAWholeMinuteAndKeptWithinTheLimits() {
        long min = local(2024, Calendar.MARCH, 1, 10, 37, 12).getTime();
        long max = local(2024, Calendar.MARCH, 20, 16, 0, 45).getTime();

        assertEquals(local(2024, Calendar.MARCH, 5, 14, 7, 0),
                DialogDateTimeWithTabs.toDate(2024, Calendar.MARCH, 5, 14, 7, min, max));
        assertEquals(new Date(max), DialogDateTimeWithTabs.toDate(2024, Calendar.MARCH, 20, 18, 0, min, max));
        assertEquals(new Date(min), DialogDateTimeWithTabs.toDate(2024, Calendar.MARCH, 1, 9, 0, min, max));
    }

    private static Date local(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTime();
    }
}
