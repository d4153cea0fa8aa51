/*
 * Keeps a horizontal strip of day-wide cells, with a divider above it, lined up with a timestamp,
 * and turns the user's scrolling of the strip back into timestamps. scrollTo converts a timestamp
 * into days since the adapter's beginning. It selects that whole-day cell, plus one for the
 * leading filler, and turns the fractional day into a pixel offset. In the other direction, the
 * inner scroll listener reads the first child's left edge, converts pixels into seconds of a day
 * and reports the result to registered listeners on touch, on each scroll frame while scrolling,
 * and on idle. Both heights are captured once after the first layout, so getHeight returns 0 until
 * then.
 */
package com.velmetec.mobileapp.activity.camerahistory;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterTWVTimelineQuanta;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.lucasr.twowayview.TwoWayView;

/**
 * Also listens to another timeline: its scroll positions move this strip through scrollTo.
 */
public class HolderCHTimelineQuanta implements IListenerOf_CHTimeline {

    private ActivityCameraHistory.CameraHistoryHandler _handler;
    private AdapterTWVTimelineQuanta _adapter;
    private TwoWayView _twvTimelineQuanta;
    private View _viewDivider;
    private List<IListenerOf_CHTimelineQuanta> _listeners;
    private boolean _isTimelineScrolling;
    /**
     * Filled only by the one-shot layout callbacks set up in the constructor.
     */
    private int _viewDividerHeight, _twvTimelineQuantaHeight;

    public HolderCHTimelineQuanta(ActivityCameraHistory.CameraHistoryHandler handler, String timestampCameraSetupEEN) {
        _listeners = new ArrayList<>();

        _handler = handler;
        initHolder(timestampCameraSetupEEN);

        // Heights are unknown until the views are laid out, so each one is read in a global layout
        // callback that removes itself. isAlive guards against an observer that no longer accepts
        // listeners.
        final ViewTreeObserver vto_dividerView = _viewDivider.getViewTreeObserver();
        if(vto_dividerView.isAlive()) {
            vto_dividerView.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    _viewDividerHeight = _viewDivider.getHeight();

                    // measured once; stop listening
                    _viewDivider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        final ViewTreeObserver vto_timelinesTWV = _twvTimelineQuanta.getViewTreeObserver();
        if(vto_timelinesTWV.isAlive()) {
            vto_timelinesTWV.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    _twvTimelineQuantaHeight = _twvTimelineQuanta.getHeight();

                    // measured once; stop listening
                    _twvTimelineQuanta.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * The stored heights never update after the first layout, and hide() does not clear them, so
     * this still reports the measured size while the views are GONE.
     */
    public int getHeight() {
        return _viewDividerHeight + _twvTimelineQuantaHeight;
    }
    public void show() {
        _viewDivider.setVisibility(View.VISIBLE);
        _twvTimelineQuanta.setVisibility(View.VISIBLE);
    }
    public void hide() {
        _viewDivider.setVisibility(View.GONE);
        _twvTimelineQuanta.setVisibility(View.GONE);
    }
    /**
     * Example: with 200 px normal cells, a 100 px filler and 3.25 days, the selected position is 4
     * and the offset is 100 - 0.25 * 200 = 50. That cell's left edge sits 50 px in, so the point a
     * quarter of the way into the day lands at 100 px, the filler width.
     */
    public void scrollTo(String timestampToScrollTo) {
        float widthCellNormal = _handler.getWidth_TimelineSecondary_CellNormal();
        int widthCellFiller = (int) _handler.getWidth_TimelineSecondary_CellFiller();

        float numDays_betweenScreenAndLastScroll = getNumDaysScrolled(timestampToScrollTo);
        int numDays_betweenScreenAndLastScroll_int = (int)numDays_betweenScreenAndLastScroll;
        // Always in [0, 1) because getNumDaysScrolled never returns a negative value.
        float excessWidth = numDays_betweenScreenAndLastScroll - numDays_betweenScreenAndLastScroll_int;

        // offset by one for the leading filler cell

        _twvTimelineQuanta.setSelectionFromOffset(numDays_betweenScreenAndLastScroll_int + 1, (int)(widthCellFiller - excessWidth * widthCellNormal));
    }
    public void scrollToNow() {
        scrollTo(UtilDateTime.getTimestampNowAsEEN());
    }
    public void registerListener(IListenerOf_CHTimelineQuanta listener) {
        _listeners.add(listener);
    }

    @Override
    public void onScrollBegin() {
        _isTimelineScrolling = true;
    }

    /**
     * Only this callback moves the strip; begin and end from the other timeline just toggle the
     * flag.
     */
    @Override
    public void onScroll(String timestamp) {
        scrollTo(timestamp);
    }

    @Override
    public void onScrollEnd(String timestamp) {
        _isTimelineScrolling = false;
    }





    // Private Methods
    private void initHolder(String timestampCameraSetupEEN) {
        // Must run before the constructor registers its layout listeners, since those dereference
        // the views found here.
        _viewDivider = _handler.findViewById(R.id.activity_camerahistory_controls_timelinescontainer_timelines_divider);

        _adapter = new AdapterTWVTimelineQuanta(_handler.getContext(), _handler, timestampCameraSetupEEN);

        _twvTimelineQuanta = (TwoWayView)_handler.findViewById(R.id.activity_camerahistory_controls_timelinescontainer_timelines_timelineQuanta);
        _twvTimelineQuanta.setAdapter(_adapter);

        // The listener is attached before these programmatic moves, but its onScroll does nothing
        // until a touch or fling state sets isScrolling, so these initial positions are not
        // reported to listeners.
        _twvTimelineQuanta.setSelection(_adapter.getIndexOfLastElement());
        _twvTimelineQuanta.setHorizontalScrollBarEnabled(false);

        _twvTimelineQuanta.setOnScrollListener(onScrollListener);
        scrollTo(UtilDateTime.getTimestampNowAsEEN());
    }
    private float getNumDaysScrolled(String timestamp) {

        // Adding the camera offset puts the timestamp in the same shifted frame as the adapter's
        // offset beginning, so the difference is measured in camera-local days.
        int utcOffsetSeconds = _handler.getCameraUtcOffset();

        String timestamp_beginningOfTimeline = _adapter.getTimestampBeginning_WithUtcOffset();
        String timestampEEN_WithUtcOffset = UtilDateTime.getTimestampPlusXSeconds(timestamp, utcOffsetSeconds);

        DateTime dateTime_beginningOfTimeline = UtilDateTime.getDateTimeForTimestampEEN(timestamp_beginningOfTimeline);
        DateTime dateTime_lastScroll = UtilDateTime.getDateTimeForTimestampEEN(timestampEEN_WithUtcOffset);

        // Timestamps before the beginning clamp to day 0; Joda's Interval rejects an end before
        // its start.
        if (dateTime_beginningOfTimeline.compareTo(dateTime_lastScroll) > 0) {
            return 0.0f;
        }

        // Example: a beginning at local midnight and a target at 18:00 two days later give 2.75
        // days.
        return (float) new Interval(dateTime_beginningOfTimeline, dateTime_lastScroll).toDurationMillis() / Constants.NUM_MILLISECONDS_PER_DAY;
    }

    private void listeners_onScrollBegin() {
        for (IListenerOf_CHTimelineQuanta l : _listeners) {
            l.onScrollBegin();
        }
    }
    private void listeners_onScroll(String timestamp) {
        // Empty values, which getTimestamp returns when there is no child view, are dropped.
        // onScrollEnd still passes its timestamp through unchecked.
        if (TextUtils.isEmpty(timestamp)) {
            return;
        }

        for (IListenerOf_CHTimelineQuanta l : _listeners) {
            l.onScroll(timestamp);
        }
    }
    private void listeners_onScrollEnd(String timestamp) {
        for (IListenerOf_CHTimelineQuanta l : _listeners) {
            l.onScrollEnd(timestamp);
        }
    }

    private TwoWayView.OnScrollListener onScrollListener = new TwoWayView.OnScrollListener() {

            // True from touch or fling until idle; it gates onScroll so that programmatic
            // selection changes emit nothing.
            boolean isScrolling;
            // Holds the last computed position so the idle state can report it once more as a
            // final onScroll, then as onScrollEnd. It stays "" if no frame was computed during the
            // gesture.
            String timestamp = "";

            @Override
            public void onScrollStateChanged(TwoWayView view, int scrollState) {
                // Touch announces begin, a fling only keeps the flag raised, and idle sends the
                // stored timestamp through onScroll and then onScrollEnd, in that order.
                switch (scrollState) {
                    case TwoWayView.OnScrollListener.SCROLL_STATE_FLING:
                        this.isScrolling = true;

                        break;
                    case TwoWayView.OnScrollListener.SCROLL_STATE_IDLE:
                        this.isScrolling = false;

                        listeners_onScroll(timestamp);
                        listeners_onScrollEnd(timestamp);

                        break;
                    case TwoWayView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        this.isScrolling = true;

                        listeners_onScrollBegin();

                        break;
                }
            }
            @Override
            public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (!this.isScrolling) {
                    return;
                }

                timestamp = getTimestamp(view, firstVisibleItem, visibleItemCount, totalItemCount);
                listeners_onScroll(timestamp);
            }

            private String getTimestamp(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = _twvTimelineQuanta.getChildAt(0);

                if (firstVisibleItemView == null) {
                    return "";
                }

                String nowInEEN;

                int cameraUTCOffset = _handler.getCameraUtcOffset();
                int widthOfHalfTheScreen = (int) _handler.getWidth_ScreenHalf();
                float widthOfCellNormal = _handler.getWidth_TimelineSecondary_CellNormal();
                // Zero or negative once the first cell is partly scrolled off the left edge.
                float widthHiddenOfFirstVisibleElement = firstVisibleItemView.getLeft();

                // each normal cell spans one day, so pixel offsets map to seconds of that day

                if (firstVisibleItem == 0) {
                    // For the first item, the hidden width is taken as an absolute fraction of a
                    // day after the plain beginning timestamp, with no half-screen or UTC offset
                    // terms.
                    nowInEEN = UtilDateTime.getTimestampPlusXSeconds(_adapter.getTimestampBeginning(), Math.abs((int)((widthHiddenOfFirstVisibleElement/widthOfCellNormal) * Constants.NUM_SECONDS_PER_DAY)));
                    return nowInEEN;
                }

                // Negative when the cell is partly hidden, so subtracting it below moves later.
                // Example: left = -50 with 200 px cells gives minus a quarter day, so the time
                // moves forward six hours.
                int numSecondsToTheBeginningOfThe24HourPeriodOfInterest = (int)((widthHiddenOfFirstVisibleElement/widthOfCellNormal) * Constants.NUM_SECONDS_PER_DAY);
                // The reported time is the one under the screen centre, so half the screen width
                // is added as a fraction of a day.
                int numSecondsThatHaveBeenScrolled = (int)(((float)widthOfHalfTheScreen/widthOfCellNormal) * Constants.NUM_SECONDS_PER_DAY);

                String timestampOfBeginningOf24Hours = _adapter.getItem(firstVisibleItem).getTimestamp_WithUtcOffset();

                timestampOfBeginningOf24Hours = UtilDateTime.getTimestampMinusXSeconds(timestampOfBeginningOf24Hours, numSecondsToTheBeginningOfThe24HourPeriodOfInterest);
                nowInEEN = UtilDateTime.getTimestampPlusXSeconds(timestampOfBeginningOf24Hours, numSecondsThatHaveBeenScrolled);

                // Cell timestamps carry the camera offset. Removing it returns a time in the same
                // frame scrollTo expects, and scrollTo adds the offset back.
                nowInEEN = UtilDateTime.getTimestampMinusXSeconds(nowInEEN, cameraUTCOffset);

                return nowInEEN;
            }
        }
    ;
}
