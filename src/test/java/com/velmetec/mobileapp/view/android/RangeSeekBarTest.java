/*
 * Builds the seek bars directly on the application context and drives them through setters and
 * synthetic touch events. RangeSeekBar is tested with Long millisecond values over one day,
 * checking clamping and how setting the minimum and the maximum interact. RangeSeekBarCH is laid
 * out 1000 pixels wide over the range 0 to 1, so each pixel is a thousandth and touch positions
 * convert straight to values. Its change listener records the values it is given, so the event
 * list shows what each touch step reported.
 */
package com.velmetec.mobileapp.view.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The range seek bars: value to position mapping, clamping, the order of setting a new range,
 * and dragging the clip selector's thumbs (pixel = fraction of the bar's width).
 */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private static final long HOUR = 3_600_000L;
    private static final long DAY = 24 * HOUR;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void longValuesMapExactlyAndAreClampedToTheAbsoluteRange() {
        RangeSeekBar<Long> bar = new RangeSeekBar<>(0L, DAY, context);
        // A new bar selects its whole absolute range.
        assertEquals(Long.valueOf(0L), bar.getSelectedMinValue());
        assertEquals(Long.valueOf(DAY), bar.getSelectedMaxValue());

        bar.setSelectedMinValue(9 * HOUR + 15 * 60_000L);
        bar.setSelectedMaxValue(17 * HOUR);
        // 9 h 15 min is 33,300,000 ms, and it comes back exactly, without rounding.
        assertEquals(Long.valueOf(9 * HOUR + 15 * 60_000L), bar.getSelectedMinValue());
        assertEquals(Long.valueOf(17 * HOUR), bar.getSelectedMaxValue());

        // Values beyond either end are clamped to 0 and DAY.
        bar.setSelectedMinValue(-HOUR);
        bar.setSelectedMaxValue(DAY + HOUR);
        assertEquals(Long.valueOf(0L), bar.getSelectedMinValue());
        assertEquals(Long.valueOf(DAY), bar.getSelectedMaxValue());
    }

    @Test
    public void aNewRangeSetMinFirstIsKeptEvenWhenItLiesAboveTheOldOne() {
        RangeSeekBar<Long> bar = new RangeSeekBar<>(0L, DAY, context);
        bar.setSelectedMinValue(9 * HOUR);
        bar.setSelectedMaxValue(17 * HOUR);

        // The new minimum of 18 h is set while the old maximum is still 17 h, and it is not
        // refused: the minimum is kept, and the maximum set next completes the range.
        bar.setSelectedMinValue(18 * HOUR);
        bar.setSelectedMaxValue(23 * HOUR);
        assertEquals(Long.valueOf(18 * HOUR), bar.getSelectedMinValue());
        assertEquals(Long.valueOf(23 * HOUR), bar.getSelectedMaxValue());

        // A maximum below the minimum pulls the minimum down with it.
        bar.setSelectedMaxValue(8 * HOUR);
        assertEquals(Long.valueOf(8 * HOUR), bar.getSelectedMinValue());
        assertEquals(Long.valueOf(8 * HOUR), bar.getSelectedMaxValue());
    }

    @Test
    public void clipSelectorThumbsFollowTheFingerAsFractionsOfTheWidth() {
        RangeSeekBarCH<Float> bar = new RangeSeekBarCH<>(0f, 1f, context);
        // The width of 1000 set here is what turns x = 250 into 0.25.
        bar.layout(0, 0, 1000, 48);
        bar.setSelectedMinValue(0.25f);
        bar.setSelectedMaxValue(0.75f);
        final List<String> events = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBarCH.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onValuesChanged(RangeSeekBarCH<?> b, Float minValue, Float maxValue) {
                events.add("changed " + minValue + " " + maxValue);
            }

            @Override
            public void onValuesChanging(RangeSeekBarCH<?> b, Float minValue, Float maxValue) {
                events.add("changing " + minValue + " " + maxValue);
            }
        });

        // The min thumb sits at x = 250; it stops at the max thumb when dragged past it.
        assertTrue(bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 250)));
        // The move to 500 reports 0.5 while dragging, and the move to 900 stops at the max thumb's
        // 0.75; ACTION_DOWN on its own reports nothing.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 500));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 900));
        // The finger lifts at 600, so the final value is 0.6 and it is reported once, through
        // onValuesChanged.
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 600));
        assertEquals("[changing 0.5 0.75, changing 0.75 0.75, changed 0.6 0.75]", events.toString());

        // A disabled thumb cannot be taken.
        bar.setThumbEnabledMax(false);
        // After the drag the max thumb is still at 750; with that thumb disabled the touch is not
        // handled and the value stays 0.75.
        assertFalse(bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 750)));
        assertEquals(Float.valueOf(0.75f), bar.getSelectedMaxValue());
    }

    private static MotionEvent event(int action, float x) {
        // y = 24 places the touch at half of the 48-pixel height set by layout.
        return MotionEvent.obtain(0, 0, action, x, 24, 0);
    }
}
