/*
 * Checks DialogDateTimeWithTabs.toDate: a date and time picked inside the limits comes back at
 * zero seconds, and one outside them comes back as the limit itself, with that limit's own
 * seconds.
 */
package com.velmetec.mobileapp.view.dialog.datetime;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The moment the date/time dialog hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

    @Test
    public void pickedMomentIsOnAWholeMinuteAndKeptWithinTheLimits() {
        long min = local(2024, Calendar.MARCH, 1, 10, 37, 12).getTime();
        long max = local(2024, Calendar.MARCH, 20, 16, 0, 45).getTime();

        assertEquals(local(2024, Calendar.MARCH, 5, 14, 7, 0),
                DialogDateTimeWithTabs.toDate(2024, Calendar.MARCH, 5, 14, 7, min, max));
        // 18:00 on 20 March is past max (16:00:45), so max comes back unchanged, seconds included;
        // likewise 9:00 on 1 March is before min (10:37:12) and gives min.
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
