package com.velmetec.mobileapp.activity.camerahistory;

import android.os.Handler;
import android.os.SystemClock;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The clock of the camera history. It ticks once a second while resumed, and once more for every
 * camera timestamp the poll service delivers. Each tick feeds every interval the camera-local
 * time, then tells the listeners the tick and every interval whose new cell began.
 */
public class HolderCHTicker {
    private static final String TAG = "HolderCHTicker";
    private static final int TICK_FREQUENCY_IN_MILLI = 1000;

    private final ActivityCameraHistory.CameraHistoryHandler _handlerActivity;
    private final List<CHInterval__Interface> _intervals;
    private final List<IListenerOf_CHTicker> _listeners = new ArrayList<>();
    private final Handler _handler = new Handler();

    /**
     * The clock runs in UTC from this time, taken at _syncedAtMs of the uptime clock.
     */
    private DateTime _dateTimeSynced;
    private long _syncedAtMs;

    public HolderCHTicker(ActivityCameraHistory.CameraHistoryHandler handler, List<CHInterval__Interface> intervals) {
        _handlerActivity = handler;
        _intervals = intervals;
        sync(DateTime.now(DateTimeZone.UTC));

        // The intervals compute their labels from the last tick, so they get one before any
        // timeline asks them.
        tickIntervals(getTickedDateTimeNow().toString(Constants.DATETIME_PATTERN_EEN_FLOOR_SECOND));
    }

    public void registerListener(IListenerOf_CHTicker listener) {
        _listeners.add(listener);
    }

    /**
     * Runs on every resume but the first, before onResume, so no interval reports a new cell for
     * the time spent paused.
     */
    public void onResumePre() {
        for (CHInterval__Interface interval : _intervals) {
            interval.onResumePre();
        }
    }

    public void onResume() {
        _handler.removeCallbacks(_runnableTick);
        _handler.post(_runnableTick);
    }

    public void onPause() {
        _handler.removeCallbacks(_runnableTick);
    }

    /**
     * A newer camera timestamp moves the clock forward to it; an older one (a camera that stopped
     * recording) leaves the clock running. Either way the listeners get this timestamp.
     */
    public void tick(String timestamp) {
        DateTime dateTime = UtilDateTime.getDateTimeForTimestampEEN(timestamp);
        if (dateTime.isAfter(getTickedDateTimeNow())) {
            sync(dateTime);
        }
        tick_Helper(timestamp);
    }

    public DateTime getTickedDateTimeNow() {
        return _dateTimeSynced.plus(SystemClock.uptimeMillis() - _syncedAtMs);
    }

    //region Private Methods
    private void sync(DateTime dateTime) {
        _dateTimeSynced = dateTime;
        _syncedAtMs = SystemClock.uptimeMillis();
    }

    private void tick_Helper(String timestamp) {
        List<CHInterval__Interface> intervalsWithNewCell = tickIntervals(timestamp);

        for (IListenerOf_CHTicker l : _listeners) {
            l.onTick(timestamp);
        }
        for (CHInterval__Interface interval : intervalsWithNewCell) {
            for (IListenerOf_CHTicker l : _listeners) {
                l.onTickCycleComplete(interval);
            }
        }
    }

    /**
     * Intervals align their cells in camera-local time, so they get the hour, minute and second
     * shifted by the camera's UTC offset, and the timestamp itself in UTC.
     */
    private List<CHInterval__Interface> tickIntervals(String timestamp) {
        DateTime dateTimeLocal = UtilDateTime.getDateTimeForTimestampEEN(timestamp).plusSeconds(_handlerActivity.getCameraUtcOffset());

        List<CHInterval__Interface> intervalsWithNewCell = new ArrayList<>();
        for (CHInterval__Interface interval : _intervals) {
            if (interval.tick(dateTimeLocal.getHourOfDay(), dateTimeLocal.getMinuteOfHour(), dateTimeLocal.getSecondOfMinute(), timestamp)) {
                intervalsWithNewCell.add(interval);
            }
        }
        return intervalsWithNewCell;
    }

    private final Runnable _runnableTick = new Runnable() {
        @Override
        public void run() {
            tick_Helper(getTickedDateTimeNow().toString(Constants.DATETIME_PATTERN_EEN_FLOOR_SECOND));
            _handler.postDelayed(this, TICK_FREQUENCY_IN_MILLI);
        }
    };
    //endregion
}
