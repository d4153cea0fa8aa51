package com.velmetec.mobileapp.view.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.velmetec.mobileapp.R;

/**
 * A horizontal bar with two thumbs that select a range of numbers between an absolute minimum and
 * maximum (Long, Integer, Float or Double). Internally each thumb holds a normalized position from
 * 0 to 1; value = absoluteMin + normalized * (absoluteMax - absoluteMin).
 * The listener hears onValuesChanging while a thumb is dragged and onValuesChanged on release.
 */
public class RangeSeekBar<T extends Number> extends View {
    protected final String TAG = this.getClass().getSimpleName();

    public interface OnRangeSeekBarChangeListener<T> {
        void onValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
        void onValuesChanging(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    protected static final int THUMB_NONE = 0;
    protected static final int THUMB_MIN = 1;
    protected static final int THUMB_MAX = 2;

    private final T _absoluteMin;
    private final double _absoluteMinD;
    private final double _absoluteMaxD;
    private double _normalizedMin = 0d;
    private double _normalizedMax = 1d;

    private int _pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> _listener;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float _thumbRadius;
    private final float _lineHeight;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        _absoluteMin = absoluteMin;
        _absoluteMinD = absoluteMin.doubleValue();
        _absoluteMaxD = absoluteMax.doubleValue();

        float density = context.getResources().getDisplayMetrics().density;
        _thumbRadius = 12 * density;
        _lineHeight = 4 * density;
        setFocusable(true);
    }

    //region Values
    public T getSelectedMinValue() {
        return normalizedToValue(_normalizedMin);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(_normalizedMax);
    }

    /**
     * Values outside the absolute range are clamped to it. A minimum above the selected maximum
     * pushes the maximum up with it, so setting the minimum and then the maximum of a new range
     * always gives that range.
     */
    public void setSelectedMinValue(T value) {
        _normalizedMin = clamp(valueToNormalized(value));
        _normalizedMax = Math.max(_normalizedMax, _normalizedMin);
        invalidate();
    }

    /**
     * Like setSelectedMinValue: a maximum below the selected minimum pulls the minimum down.
     */
    public void setSelectedMaxValue(T value) {
        _normalizedMax = clamp(valueToNormalized(value));
        _normalizedMin = Math.min(_normalizedMin, _normalizedMax);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        _listener = listener;
    }

    private double valueToNormalized(T value) {
        double range = _absoluteMaxD - _absoluteMinD;
        if (range == 0) return 0d;
        return (value.doubleValue() - _absoluteMinD) / range;
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double value = _absoluteMinD + normalized * (_absoluteMaxD - _absoluteMinD);
        if (_absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (_absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (_absoluteMin instanceof Float) return (T) Float.valueOf((float) value);
        if (_absoluteMin instanceof Double) return (T) Double.valueOf(value);
        throw new IllegalArgumentException("Unsupported number type " + _absoluteMin.getClass().getName());
    }

    private static double clamp(double normalized) {
        return Math.max(0d, Math.min(1d, normalized));
    }
    //endregion

    //region Geometry (overridden by RangeSeekBarCH)
    /**
     * Horizontal space kept free at each end; the bar runs from padding to width - padding.
     */
    protected float getHorizontalPadding() {
        return _thumbRadius;
    }

    protected boolean isThumbDraggable(int thumb) {
        return true;
    }

    private float normalizedToScreen(double normalized) {
        float padding = getHorizontalPadding();
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float x) {
        float padding = getHorizontalPadding();
        float width = getWidth() - 2 * padding;
        if (width <= 0) return 0d;
        return clamp((x - padding) / width);
    }
    //endregion

    //region Drawing
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * _thumbRadius + getPaddingTop() + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = normalizedToScreen(0d);
        float right = normalizedToScreen(1d);
        float minX = normalizedToScreen(_normalizedMin);
        float maxX = normalizedToScreen(_normalizedMax);

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(getResources().getColor(R.color.rangeseekbar_line));
        canvas.drawRect(left, centerY - _lineHeight / 2, right, centerY + _lineHeight / 2, _paint);
        _paint.setColor(getResources().getColor(R.color.rangeseekbar_range));
        canvas.drawRect(minX, centerY - _lineHeight / 2, maxX, centerY + _lineHeight / 2, _paint);

        drawThumb(canvas, minX, centerY, THUMB_MIN);
        drawThumb(canvas, maxX, centerY, THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, int thumb) {
        int color = !isThumbDraggable(thumb) ? R.color.rangeseekbar_thumb_disabled
                : _pressedThumb == thumb ? R.color.rangeseekbar_thumb_pressed
                : R.color.rangeseekbar_thumb;
        _paint.setColor(getResources().getColor(color));
        canvas.drawCircle(x, y, _thumbRadius, _paint);
    }
    //endregion

    //region Touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _pressedThumb = getThumbAt(event.getX());
                if (_pressedThumb == THUMB_NONE) return false;
                setPressed(true);
                // A scrolling parent must not steal the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (_pressedThumb == THUMB_NONE) return false;
                moveThumb(event.getX());
                if (_listener != null) _listener.onValuesChanging(this, getSelectedMinValue(), getSelectedMaxValue());
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_pressedThumb == THUMB_NONE) return false;
                moveThumb(event.getX());
                _pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                if (_listener != null) _listener.onValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                return true;
        }
        return false;
    }

    /**
     * A dragged thumb stops at the other one instead of pushing it.
     */
    private void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (_pressedThumb == THUMB_MIN) {
            _normalizedMin = Math.min(normalized, _normalizedMax);
        } else if (_pressedThumb == THUMB_MAX) {
            _normalizedMax = Math.max(normalized, _normalizedMin);
        }
        invalidate();
    }

    /**
     * The draggable thumb within reach (2 radii) of x, the nearer one when both are. When the
     * thumbs overlap, a touch right of them takes the max thumb and one left of them the min thumb.
     */
    private int getThumbAt(float x) {
        float minX = normalizedToScreen(_normalizedMin);
        float maxX = normalizedToScreen(_normalizedMax);
        float reach = 2 * _thumbRadius;
        boolean nearMin = isThumbDraggable(THUMB_MIN) && Math.abs(x - minX) <= reach;
        boolean nearMax = isThumbDraggable(THUMB_MAX) && Math.abs(x - maxX) <= reach;
        if (nearMin && nearMax) {
            float dMin = Math.abs(x - minX);
            float dMax = Math.abs(x - maxX);
            if (dMin == dMax) return x > maxX ? THUMB_MAX : THUMB_MIN;
            return dMin < dMax ? THUMB_MIN : THUMB_MAX;
        }
        if (nearMin) return THUMB_MIN;
        if (nearMax) return THUMB_MAX;
        return THUMB_NONE;
    }
    //endregion
}
