/*
 * Builds the history timeline adapters from a beginning some time before now and checks the cells
 * they produce. AdapterTWVTimeline is checked with 12-hour and 10-minute intervals, and
 * AdapterTWVTimelineQuanta with one cell per day. Expected values are recomputed from the same
 * now, rounded down to the start of the interval, and compared as text in the yyyyMMddHHmmss.SSS
 * form the adapters take and return. Each list begins and ends with a filler cell, and in the
 * interval timeline the cell that holds now is the dynamic one.
 */
package com.velmetec.mobileapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHIntervalHour12;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHIntervalMinute10;
import com.velmetec.mobileapp.util.UtilDateTime;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The cells of the history timelines: the start time of each cell for an interval, which cells are
 * fillers, normal or the growing cell of now, and the day cells of the secondary timeline. The
 * camera here is at UTC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterTimelineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The handler is an inner class, made from a fresh ActivityCameraHistory that is never
     * started.
     */
    private final ActivityCameraHistory.CameraHistoryHandler handler = new ActivityCameraHistory().new CameraHistoryHandler();

    private static String eenOf(DateTime dateTime) {
        return dateTime.toString("yyyyMMddHHmmss.SSS");
    }

    @Test
    public void twelveHourCellsStartAtNoonAndMidnightFromTheBeginningToNow() {
        DateTime beginning = UtilDateTime.getDateTimeForNowAsEEN().minusDays(3);
        // The first cell starts at the half day of the beginning: hour 0 for a morning beginning,
        // hour 12 otherwise. For example, a beginning at 15:40 gives a first cell at 12:00.
        DateTime firstCell = beginning.withTime(beginning.getHourOfDay() < 12 ? 0 : 12, 0, 0, 0);

        AdapterTWVTimeline adapter = new AdapterTWVTimeline(context, handler, new CHIntervalHour12(), eenOf(beginning));

        // filler, 6 normal cells, the cell of now, filler
        assertEquals(9, adapter.getCount());
        assertNull(adapter.getTimestampOfPosition(0));
        assertNull(adapter.getTimestampOfPosition(8));
        assertEquals(eenOf(firstCell), adapter.getTimestampOfPosition(1));
        assertEquals(eenOf(firstCell.plusHours(12)), adapter.getTimestampOfPosition(2));
        // There are seven timed cells at twelve-hour steps. Position 7 is three days after the
        // first cell, in the half day that holds now.
        assertEquals(eenOf(firstCell.plusDays(3)), adapter.getTimestampOfPosition(7));

        assertTrue(adapter.getItem(0).isType_Filler());
        assertTrue(adapter.getItem(8).isType_Filler());
        assertTrue(adapter.getItem(1).isType_Normal());
        assertTrue(adapter.getItem(7).isType_Dynamic());
        // getItem returns the same object on every call, so cells are kept rather than rebuilt.
        assertSame(adapter.getItem(3), adapter.getItem(3));
    }

    @Test
    public void positionsCountBackFromTheCellOfNow() {
        DateTime beginning = UtilDateTime.getDateTimeForNowAsEEN().minusHours(1);
        // Minutes are rounded down to a multiple of ten, so 13:37 becomes 13:30.
        DateTime firstCell = beginning.withTime(beginning.getHourOfDay(), beginning.getMinuteOfHour() / 10 * 10, 0, 0);

        AdapterTWVTimeline adapter = new AdapterTWVTimeline(context, handler, new CHIntervalMinute10(), eenOf(beginning));
        AdapterTWVTimeline.AdapterTWVTimelineHandler cells = adapter.new AdapterTWVTimelineHandler();

        // One hour back always gives seven timed cells between the two fillers. For example, from
        // 13:37 the cells run 13:30 through 14:30.
        assertEquals(9, adapter.getCount());
        assertEquals(eenOf(firstCell), adapter.getTimestampOfPosition(1));
        assertEquals(eenOf(firstCell.plusMinutes(50)), adapter.getTimestampOfPosition(6));
        // The conversion reverses the order and counts from the cell of now: list position 7 is
        // timeline position 1, and list position 1 is timeline position 7.
        assertEquals(1, cells.convertPosListView_to_PosTimeline(7));
        assertEquals(7, cells.convertPosListView_to_PosTimeline(1));
    }

    @Test
    public void quantaHasOneCellPerDayBetweenFillers() {
        DateTime setup = UtilDateTime.getDateTimeForNowAsEEN().minusDays(2);
        DateTime firstDay = setup.withTimeAtStartOfDay();

        AdapterTWVTimelineQuanta adapter = new AdapterTWVTimelineQuanta(context, handler, eenOf(setup));

        assertEquals(5, adapter.getCount());
        // Two days back gives three day cells at positions 1 to 3, between fillers at 0 and 4, so
        // the last element is at index 3.
        assertEquals(3, adapter.getIndexOfLastElement());
        assertEquals(eenOf(firstDay), adapter.getTimestampBeginning_WithUtcOffset());
        // With the camera at UTC, the beginning is the same midnight with and without the UTC
        // offset.
        assertEquals(eenOf(firstDay), adapter.getTimestampBeginning());
        assertTrue(adapter.getItem(0).isFiller());
        assertTrue(adapter.getItem(4).isFiller());
        assertEquals(eenOf(firstDay), adapter.getItem(1).getTimestamp_WithUtcOffset());
        assertEquals(eenOf(firstDay.plusDays(2)), adapter.getItem(3).getTimestamp_WithUtcOffset());
    }
}
