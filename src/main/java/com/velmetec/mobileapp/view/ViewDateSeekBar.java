/*
 * A range slider that spans one day, from 0 to the product of the milliseconds-per-second and
 * seconds-per-day constants, with two labels showing the selected ends as clock times. The slider
 * is built in code and added to a container in the inflated layout. Its listener rewrites both
 * labels on every change, including while the thumbs are being dragged.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.view.android.RangeSeekBar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class ViewDateSeekBar extends LinearLayout {
    protected final String TAG = this.getClass().getSimpleName();
    RangeSeekBar<Long> seekBar;
    DateTime dtGround;

    public ViewDateSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public ViewDateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewDateSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_dateseekbar, this);

        long min = Constants.NUM_MILLISECONDS_PER_SECOND * Constants.NUM_SECONDS_PER_DAY;
        // This sets the Joda default zone for the whole process, not only for this view. With UTC,
        // dtGround is midnight at the epoch, so adding a slider value gives a time of day with no
        // zone offset.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        dtGround = new DateTime(0L);

        // Standard RangeSeekBar
        seekBar = new RangeSeekBar<>(0L, min, context);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                setTVLeft(minValue);
                setTVRight(maxValue);
            }

            @Override
            public void onValuesChanging(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                setTVLeft(minValue);
                setTVRight(maxValue);
            }
        });

        ViewGroup seekBarContainer = (ViewGroup) findViewById(R.id.view_dateseekbar_rangeseekbar_ll);
        seekBarContainer.addView(seekBar);
    }

    private void setTVLeft(long ms) {
        TextView textView = (TextView) this
                .findViewById(R.id.view_dateseekbar_rangeseekbarlabels_left);
        DateTime dt = dtGround.plus(ms);
        // The time is rounded down by UtilDateTime.floor with a 15-minute period and shown in
        // 12-hour form with an AM/PM marker; for example, 5,400,000 ms shows as 01:30 AM.
        dt = UtilDateTime.floor(dt, Period.minutes(15));

        textView.setText( dt.toString("hh:mm aa"));
    }

    private void setTVRight(long ms) {
        TextView textView = (TextView) this
                .findViewById(R.id.view_dateseekbar_rangeseekbarlabels_right);
        DateTime dt = dtGround.plus(ms);
        // Same conversion as setTVLeft, for the upper end of the range.
        dt = UtilDateTime.floor(dt, Period.minutes(15));

        textView.setText( dt.toString("hh:mm aa"));
    }
}
