package com.velmetec.mobileapp.view.android;

import android.content.Context;

/**
 * The clip selector's range seek bar on the camera history timeline. Unlike RangeSeekBar it keeps
 * no padding, so a normalized position maps straight to a pixel of the bar (0.25 on a 1080 px bar
 * is x = 270), and each thumb can be disabled: a disabled thumb is drawn grey and cannot be
 * dragged (used while a clip edge lies outside the viewport).
 */
public class RangeSeekBarCH<T extends Number> extends RangeSeekBar<T> {

    public interface OnRangeSeekBarChangeListener<T> {
        void onValuesChanged(RangeSeekBarCH<?> bar, T minValue, T maxValue);
        void onValuesChanging(RangeSeekBarCH<?> bar, T minValue, T maxValue);
    }

    private boolean _isThumbEnabledMin = true;
    private boolean _isThumbEnabledMax = true;

    public RangeSeekBarCH(T absoluteMin, T absoluteMax, Context context) {
        super(absoluteMin, absoluteMax, context);
    }

    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
        setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<T>() {
            @Override
            public void onValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue) {
                listener.onValuesChanged(RangeSeekBarCH.this, minValue, maxValue);
            }

            @Override
            public void onValuesChanging(RangeSeekBar<?> bar, T minValue, T maxValue) {
                listener.onValuesChanging(RangeSeekBarCH.this, minValue, maxValue);
            }
        });
    }

    //region Thumbs
    public boolean isThumbEnabledMin() {
        return _isThumbEnabledMin;
    }

    public boolean isThumbEnabledMax() {
        return _isThumbEnabledMax;
    }

    public void setThumbEnabledMin(boolean isEnabled) {
        _isThumbEnabledMin = isEnabled;
        invalidate();
    }

    public void setThumbEnabledMax(boolean isEnabled) {
        _isThumbEnabledMax = isEnabled;
        invalidate();
    }

    @Override
    protected boolean isThumbDraggable(int thumb) {
        return thumb == THUMB_MIN ? _isThumbEnabledMin : _isThumbEnabledMax;
    }

    @Override
    protected float getHorizontalPadding() {
        return 0f;
    }
    //endregion
}
