/*
 * Builds a strip of days from the camera's setup day to today. Both days are taken in camera-local
 * time by adding the camera's UTC offset in seconds and cutting the time back to the start of the
 * day. The constructor fixes the first local midnight and the day count once. getItem then derives
 * each cell on demand by adding position minus one days to that midnight. getView sizes each cell
 * from the handler's widths and labels it with its month and day.
 */
package com.velmetec.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilView;

import org.joda.time.DateTime;

/**
 * The secondary timeline: a filler, one cell per camera-local day from the day of the camera's
 * setup to today, and a filler. "_WithUtcOffset" timestamps are in camera-local time, the others
 * in UTC.
 */
public class AdapterTWVTimelineQuanta extends BaseAdapter {

    private static final String TAG = "AdapterTWVTimelineQuanta";

    private final Context _context;
    private final ActivityCameraHistory.CameraHistoryHandler _handler;

    /** Local midnight starting the first day, and the same instant in UTC. */
    private final String _timestampBeginning_WithUtcOffset;
    /**
     * The local midnight shifted back by the offset. With an offset of 3600, a local midnight of
     * 00:00 gives 23:00 of the previous day.
     */
    private final String _timestampBeginning;
    private final int _numDays;

    public AdapterTWVTimelineQuanta(Context context,
                                    ActivityCameraHistory.CameraHistoryHandler handler,
                                    String timestampCameraSetupEEN) {
        _context = context;
        _handler = handler;

        int offset = handler.getCameraUtcOffset();
        // Adding the offset to the UTC setup time before cutting to the start of the day yields
        // the local day. With offset +3600, a setup at 23:30 becomes 00:30 of the next day, so the
        // first day is that next day.
        DateTime firstDay = UtilDateTime.getDateTimeForTimestampEEN(timestampCameraSetupEEN).plusSeconds(offset).withTimeAtStartOfDay();
        DateTime today = UtilDateTime.getDateTimeForNowAsEEN().plusSeconds(offset).withTimeAtStartOfDay();

        _timestampBeginning_WithUtcOffset = firstDay.toString(Constants.DATETIME_PATTERN_EEN);
        _timestampBeginning = UtilDateTime.getTimestampMinusXSeconds(_timestampBeginning_WithUtcOffset, offset);
        // Counts whole days between the two midnights plus one, so both ends are counted: setup
        // three days ago gives 4. The max keeps at least one day if today's midnight falls before
        // the first day's.
        _numDays = Math.max(1, (int) ((today.getMillis() - firstDay.getMillis()) / Constants.NUM_MILLISECONDS_PER_DAY) + 1);
    }

    /** One cell: a filler, or a day starting at a local midnight. */
    public static class QuantaCell {
        private final boolean _filler;
        private final String _timestamp_WithUtcOffset;

        QuantaCell(boolean filler, String timestampWithUtcOffset) {
            _filler = filler;
            _timestamp_WithUtcOffset = timestampWithUtcOffset;
        }

        public boolean isFiller() {
            return _filler;
        }

        /** Local midnight of the cell's day (the day after the last one for the trailing filler). */
        public String getTimestamp_WithUtcOffset() {
            return _timestamp_WithUtcOffset;
        }
    }

    public String getTimestampBeginning() {
        return _timestampBeginning;
    }

    public String getTimestampBeginning_WithUtcOffset() {
        return _timestampBeginning_WithUtcOffset;
    }

    /** The position of today's cell. */
    public int getIndexOfLastElement() {
        // Position 0 is the leading filler, so days occupy positions 1 to _numDays; with 4 days
        // the count is 6 and today is at 4.
        return _numDays;
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        return _numDays + 2;
    }

    @Override
    public QuantaCell getItem(int position) {
        // Only the two end positions are fillers. The timestamp is computed anyway, so the leading
        // filler gets the day before the first day.
        boolean filler = position == 0 || position == getCount() - 1;
        // A new cell is created on every call; cells are not cached.
        return new QuantaCell(filler, UtilDateTime.getTimestampPlusXDays(_timestampBeginning_WithUtcOffset, position - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(_context).inflate(R.layout.view_timelinequantacell, parent, false);
        }
        QuantaCell cell = getItem(position);

        if (cell.isFiller()) {
            // Handler widths are floats and are truncated to whole pixels.
            UtilView.setLayoutParams_TwoWayView(tv, (int) _handler.getWidth_TimelineSecondary_CellFiller(), ViewGroup.LayoutParams.MATCH_PARENT);
            // The text is cleared because a recycled row may still hold a date label.
            tv.setText("");
            tv.setBackgroundResource(R.color.adapters_background);
        } else {
            UtilView.setLayoutParams_TwoWayView(tv, (int) _handler.getWidth_TimelineSecondary_CellNormal(), ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setText(UtilDateTime.getDateTimeForTimestampEEN(cell.getTimestamp_WithUtcOffset()).toString("MMM d"));
            // Day cells alternate backgrounds by position parity, so neighbouring days differ.
            tv.setBackgroundResource(position % 2 == 0 ? R.color.adapters_background : R.color.adapters_placeholder);
        }
        return tv;
    }
    //endregion
}
