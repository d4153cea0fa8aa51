package com.velmetec.mobileapp.activity.camerahistory;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;
import com.velmetec.mobileapp.adapter.AdapterTWVTimeline;
import com.velmetec.mobileapp.pocu.PoCuTimelineCell;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * The main timeline: one cell per interval from the beginning timestamp up to now, with a marker
 * at the centre that shows the time of the picture. Recorded video is drawn into the cells in
 * buckets of BUCKET_SIZE cells, fetched when a bucket first comes under the marker. The user's
 * own scrolls are passed to the listeners with the time under the marker.
 */
public class HolderCHTimeline implements IListenerOf_CHTicker, IListenerOf_CHTimelineQuanta {
    private static final String TAG = "HolderCHTimeline";
    private static final int BUCKET_SIZE = 20;
    /** Most segments asked for in one bucket request. */
    private static final int BUCKET_MAX_SEGMENTS = 500;
    /** Width in pixels of a span strip; the cell stretches it. */
    private static final int SPAN_WIDTH = 100;

    private final ActivityCameraHistory.CameraHistoryHandler _handler;
    private final String _cameraId;
    private final List<IListenerOf_CHTimeline> _listeners = new ArrayList<>();
    private final Handler _handlerRefresh = new Handler();

    private CHInterval__Interface _activeInterval;
    private final TwoWayView _twvTimeline;
    private final AdapterTWVTimeline _adapter;
    private final View _viewMarker;

    /**
     * Buckets of the active interval requested or filled, by the list position of their first
     * cell. A failed request is taken out again, so the bucket is asked for next time.
     */
    private final Set<Integer> _bucketsFilled = new HashSet<>();

    public HolderCHTimeline(ActivityCameraHistory.CameraHistoryHandler handler, List<CHInterval__Interface> intervals, CHInterval__Interface intervalActive,
                            String timestampBeginning, String cameraId, CompositeDisposable compositeDisposable) {
        _handler = handler;
        _activeInterval = intervalActive;
        _cameraId = cameraId;

        _adapter = new AdapterTWVTimeline(handler.getContext(), handler, intervalActive, timestampBeginning);
        _twvTimeline = (TwoWayView) handler.findViewById(R.id.activity_camerahistory_controls_timelinescontainer_timelines_timelineContainer_timeline);
        _twvTimeline.setAdapter(_adapter);
        _twvTimeline.setHorizontalScrollBarEnabled(false);
        _twvTimeline.setOnScrollListener(_onScrollListener);

        // The marker sits over the middle of the timeline's frame and lets touches through.
        _viewMarker = new View(handler.getActivity());
        int markerWidth = handler.getActivity().getResources().getDimensionPixelSize(R.dimen.camerahistory_marker_width);
        ((ViewGroup) _twvTimeline.getParent()).addView(_viewMarker,
                new FrameLayout.LayoutParams(markerWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        setMarkerToRed();

        scrollToNow();
    }

    public void registerListener(IListenerOf_CHTimeline listener) {
        _listeners.add(listener);
    }

    /**
     * While resumed the newest cell is redrawn at the pace its interval asks for, so it grows with
     * the time.
     */
    public void onResume() {
        _handlerRefresh.removeCallbacks(_runnableRefresh);
        _handlerRefresh.postDelayed(_runnableRefresh, _activeInterval.getUIRefreshIntervalInMilliseconds());
    }

    public void onPause() {
        _handlerRefresh.removeCallbacks(_runnableRefresh);
    }

    public CHInterval__Interface getActiveInterval() {
        return _activeInterval;
    }

    public boolean isIntervalActive(CHInterval__Interface interval) {
        return _activeInterval == interval;
    }

    /**
     * Rebuilds the cells for the interval (their spans start empty) and centres the timestamp.
     */
    public void switchInterval(CHInterval__Interface interval, String timestamp) {
        _activeInterval = interval;
        _adapter.setInterval(interval);
        _bucketsFilled.clear();

        onPause();
        onResume();

        int position = scrollTo(timestamp);
        fillBucketCenterIfNotFilled(position);
    }

    public void setMarkerToGreen() {
        _viewMarker.setBackgroundColor(_handler.getActivity().getResources().getColor(R.color.camerahistory_marker_now));
    }

    public void setMarkerToRed() {
        _viewMarker.setBackgroundColor(_handler.getActivity().getResources().getColor(R.color.camerahistory_marker_history));
    }

    /**
     * Puts the timestamp under the marker and returns the list position of its cell. A time
     * before the first cell or after now goes to the first or the newest cell. For example, with
     * 10-minute cells, 12:34 lies 0.4 of the way into the 12:30 cell, so that cell starts 0.4 cell
     * widths left of the centre.
     */
    public int scrollTo(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) return _twvTimeline.getFirstVisiblePosition();

        long intervalMs = _activeInterval.getNumMilliseconds();
        String timestampCell = _activeInterval.getNearestFloorTimestampAsEEN(timestamp, _handler.getCameraUtcOffset());
        long cellsFromFirst = UtilDateTime.differenceInMillis(_adapter.getTimestampOfPosition(1), timestampCell) / intervalMs;
        int position = (int) Math.max(1, Math.min(_adapter.getCount() - 2, 1 + cellsFromFirst));

        float fraction = (float) UtilDateTime.differenceInMillis(_adapter.getTimestampOfPosition(position), timestamp) / intervalMs;
        int offset = (int) (_handler.getWidth_ScreenHalf() - fraction * _handler.getWidth_Timeline_CellNormal());
        _twvTimeline.setSelectionFromOffset(position, offset);
        return position;
    }

    /**
     * Puts the end of the newest cell, which is now, under the marker.
     */
    public void scrollToNow() {
        _adapter.notifyDataSetChanged();
        int position = _adapter.getCount() - 2;
        int widthDynamic = (int) (_handler.getWidth_Timeline_CellNormal() * _activeInterval.getDynamicCellWidthAsRatio());
        _twvTimeline.setSelectionFromOffset(position, (int) _handler.getWidth_ScreenHalf() - widthDynamic);
    }

    /**
     * Fetches the recorded video of the bucket holding the list position, unless it was fetched
     * already, and draws it into the bucket's cells.
     */
    public void fillBucketCenterIfNotFilled(int position) {
        final int positionFirst = 1 + (Math.max(1, position) - 1) / BUCKET_SIZE * BUCKET_SIZE;
        if (positionFirst > _adapter.getCount() - 2 || !_bucketsFilled.add(positionFirst)) return;

        final CHInterval__Interface interval = _activeInterval;
        final String timestampStart = _adapter.getTimestampOfPosition(positionFirst);

        UtilHttpAsset.listVideoGet(_handler.getContext(), _cameraId, timestampStart, BUCKET_MAX_SEGMENTS, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onFinish_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // Cells of another interval are no longer shown.
                if (interval != _activeInterval || responseArray == null) return;

                int positionLast = Math.min(_adapter.getCount() - 2, positionFirst + BUCKET_SIZE - 1);
                for (int position = positionFirst; position <= positionLast; position++) {
                    String timestampCell = _adapter.getTimestampOfPosition(position);
                    _adapter.getItem(position).spanVideo = drawSpan(responseArray, timestampCell, interval.getNumMilliseconds());
                }
                _adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                Log.w(TAG, "fillBucketCenterIfNotFilled()::onFailure_EE()::" + statusCode, throwable);
                if (interval == _activeInterval) _bucketsFilled.remove(positionFirst);
            }
        });
    }

    //region Ticker events
    @Override
    public void onTick(String timestamp) {
    }

    /**
     * A new cell of the active interval began: the timeline gets it on the right, and what is
     * under the marker stays.
     */
    @Override
    public void onTickCycleComplete(CHInterval__Interface interval) {
        if (isIntervalActive(interval)) _adapter.notifyDataSetChanged();
    }
    //endregion

    //region Secondary timeline events
    @Override
    public void onScrollBegin() {
    }

    @Override
    public void onScroll(String timestamp) {
        scrollTo(timestamp);
    }

    @Override
    public void onScrollEnd(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) return;
        fillBucketCenterIfNotFilled(scrollTo(timestamp));
    }
    //endregion

    //region Private Methods
    /**
     * A strip of SPAN_WIDTH pixels for the cell, coloured where a segment {"s", "e"} covers it;
     * null when none does. For example, a segment over the second half of the cell colours
     * pixels 50 to 99.
     */
    private Bitmap drawSpan(JSONArray segments, String timestampCell, long intervalMs) {
        Bitmap bitmap = null;
        int color = _handler.getActivity().getResources().getColor(R.color.pngspan_video);

        for (int i = 0; i < segments.length(); i++) {
            JSONObject segment = segments.optJSONObject(i);
            if (segment == null) continue;
            long fromMs = UtilDateTime.differenceInMillis(timestampCell, segment.optString("s"));
            long toMs = UtilDateTime.differenceInMillis(timestampCell, segment.optString("e"));
            int x0 = (int) Math.max(0, fromMs * SPAN_WIDTH / intervalMs);
            int x1 = (int) Math.min(SPAN_WIDTH, toMs * SPAN_WIDTH / intervalMs);
            if (x1 <= x0) continue;

            if (bitmap == null) bitmap = Bitmap.createBitmap(SPAN_WIDTH, 1, Bitmap.Config.ARGB_8888);
            for (int x = x0; x < x1; x++) {
                bitmap.setPixel(x, 0, color);
            }
        }
        return bitmap;
    }

    /**
     * The time under the marker: the distance in pixels from the marker to the end of the newest
     * cell (now), given to the active interval. Widths are those the cells are drawn with: fillers
     * of half the screen, normal cells, and the newest cell as wide as its elapsed part.
     */
    private String getTimestampUnderMarker() {
        View firstChild = _twvTimeline.getChildAt(0);
        if (firstChild == null) return "";

        float widthFiller = _handler.getWidth_Timeline_CellFiller();
        float widthCell = _handler.getWidth_Timeline_CellNormal();
        int numCellsNormal = _adapter.getCount() - 3;
        int widthDynamic = (int) (widthCell * _activeInterval.getDynamicCellWidthAsRatio());

        int firstPosition = _twvTimeline.getFirstVisiblePosition();
        float xFirst = firstPosition == 0 ? 0 : widthFiller + (firstPosition - 1) * widthCell;
        float xMarker = xFirst - firstChild.getLeft() + _handler.getWidth_ScreenHalf();
        float xNow = widthFiller + numCellsNormal * widthCell + widthDynamic;

        return _activeInterval.getTimestampGivenTheScrollAmount(_handler, (int) Math.max(0, xNow - xMarker));
    }

    private void listeners_onScrollBegin() {
        for (IListenerOf_CHTimeline l : _listeners) {
            l.onScrollBegin();
        }
    }

    private void listeners_onScroll(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) return;
        for (IListenerOf_CHTimeline l : _listeners) {
            l.onScroll(timestamp);
        }
    }

    private void listeners_onScrollEnd(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) return;
        for (IListenerOf_CHTimeline l : _listeners) {
            l.onScrollEnd(timestamp);
        }
    }

    private final Runnable _runnableRefresh = new Runnable() {
        @Override
        public void run() {
            _adapter.notifyDataSetChanged();
            _handlerRefresh.postDelayed(this, _activeInterval.getUIRefreshIntervalInMilliseconds());
        }
    };

    /**
     * Only scrolls by the user's hand (touch or its fling) are reported; moves made by scrollTo
     * are not, so they do not echo back. The end fetches the video of the cells under the marker.
     */
    private final TwoWayView.OnScrollListener _onScrollListener = new TwoWayView.OnScrollListener() {
        boolean isScrolling;
        String timestamp = "";

        @Override
        public void onScrollStateChanged(TwoWayView view, int scrollState) {
            switch (scrollState) {
                case TwoWayView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isScrolling = true;
                    listeners_onScrollBegin();
                    break;
                case TwoWayView.OnScrollListener.SCROLL_STATE_FLING:
                    isScrolling = true;
                    break;
                case TwoWayView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (!isScrolling) break;
                    isScrolling = false;
                    timestamp = getTimestampUnderMarker();
                    listeners_onScroll(timestamp);
                    listeners_onScrollEnd(timestamp);
                    if (!TextUtils.isEmpty(timestamp)) fillBucketCenterIfNotFilled(scrollTo(timestamp));
                    break;
            }
        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!isScrolling) return;
            timestamp = getTimestampUnderMarker();
            listeners_onScroll(timestamp);
        }
    };
    //endregion
}
