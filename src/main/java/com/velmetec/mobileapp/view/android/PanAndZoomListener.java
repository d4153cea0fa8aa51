package com.velmetec.mobileapp.view.android;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Touch listener for a video container: two fingers pinch the video to zoom (1x to 4x), one
 * finger pans the zoomed video. The video never leaves a gap at an edge of the container that it
 * could cover, and a video no larger than the container stays where its layout put it.
 */
public class PanAndZoomListener implements View.OnTouchListener {
    protected final String TAG = this.getClass().getSimpleName();

    /** Scales about the centre of the video. */
    public static final int ANCHOR_CENTER = 0;
    /** Scales about the top-left corner of the video. */
    public static final int ANCHOR_TOPLEFT = 1;

    private static final float MAX_SCALE = 4f;

    private final FrameLayout _container;
    private final View _view;
    private final PanZoomCalculator _panZoomCalculator;

    // touch state
    private float _lastX, _lastY;
    private float _lastSpan;
    private boolean _isPinching;

    public PanAndZoomListener(FrameLayout container, View view, int anchor) {
        _container = container;
        _view = view;
        _panZoomCalculator = new PanZoomCalculator(anchor);
    }

    public PanZoomCalculator getPanZoomCalculator() {
        return _panZoomCalculator;
    }

    public void zoomOutFull() {
        _panZoomCalculator.zoomOutFull();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastX = event.getX();
                _lastY = event.getY();
                _isPinching = false;
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    _lastSpan = span(event);
                    _isPinching = _lastSpan > 0;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (_isPinching && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (span > 0) {
                        _panZoomCalculator.zoomBy(span / _lastSpan);
                        _lastSpan = span;
                    }
                } else if (!_isPinching) {
                    _panZoomCalculator.panBy(event.getX() - _lastX, event.getY() - _lastY);
                    _lastX = event.getX();
                    _lastY = event.getY();
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down continues as a pan from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                _lastX = event.getX(remaining);
                _lastY = event.getY(remaining);
                _isPinching = false;
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _isPinching = false;
                return true;
        }
        return false;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Holds the video's scale and translation and applies them to the view, keeping the video
     * within the limits described on PanAndZoomListener.
     */
    public class PanZoomCalculator {
        private final int _anchor;
        private float _scale = 1f;
        private float _translationX, _translationY;

        PanZoomCalculator(int anchor) {
            _anchor = anchor;
        }

        public void zoomBy(float factor) {
            _scale = Math.max(1f, Math.min(MAX_SCALE, _scale * factor));
            apply();
        }

        public void panBy(float dx, float dy) {
            _translationX += dx;
            _translationY += dy;
            apply();
        }

        public void zoomOutFull() {
            _scale = 1f;
            _translationX = 0f;
            _translationY = 0f;
            apply();
        }

        /**
         * Zooms the video just enough to fill the container (cropping the overhang), centred. Before
         * the first layout the sizes are unknown, so it runs once the video has been laid out.
         */
        public void expandVideo() {
            if (_view.getWidth() == 0 || _view.getHeight() == 0 || _container.getWidth() == 0 || _container.getHeight() == 0) {
                _view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        if (r - l == 0 || b - t == 0) return;
                        _view.removeOnLayoutChangeListener(this);
                        expandVideo();
                    }
                });
                return;
            }
            float fill = Math.max((float) _container.getWidth() / _view.getWidth(),
                                  (float) _container.getHeight() / _view.getHeight());
            _scale = Math.max(1f, Math.min(MAX_SCALE, fill));
            _translationX = 0f;
            _translationY = 0f;
            apply();
            // Centre the scaled video in the container.
            panBy(_container.getWidth() / 2f - (scaledLeft() + scaledRight()) / 2f,
                  _container.getHeight() / 2f - (scaledTop() + scaledBottom()) / 2f);
        }

        private void apply() {
            _view.setPivotX(_anchor == ANCHOR_TOPLEFT ? 0f : _view.getWidth() / 2f);
            _view.setPivotY(_anchor == ANCHOR_TOPLEFT ? 0f : _view.getHeight() / 2f);

            _translationX = limit(_translationX, _view.getLeft() + _view.getPivotX() * (1 - _scale), _view.getWidth() * _scale, _container.getWidth());
            _translationY = limit(_translationY, _view.getTop() + _view.getPivotY() * (1 - _scale), _view.getHeight() * _scale, _container.getHeight());

            _view.setScaleX(_scale);
            _view.setScaleY(_scale);
            _view.setTranslationX(_translationX);
            _view.setTranslationY(_translationY);
        }

        /**
         * The translation that keeps one axis inside the limits: with the scaled video starting at
         * start + translation and being size long, a video larger than the container must cover it
         * (start <= 0 and end >= container); a smaller one is not moved.
         */
        private float limit(float translation, float start, float size, float containerSize) {
            if (size <= containerSize) return 0f;
            float max = -start;                        // left edge at 0
            float min = containerSize - size - start;  // right edge at the container's end
            return Math.max(min, Math.min(max, translation));
        }

        private float scaledLeft() {
            return _view.getLeft() + _view.getPivotX() * (1 - _scale) + _translationX;
        }

        private float scaledRight() {
            return scaledLeft() + _view.getWidth() * _scale;
        }

        private float scaledTop() {
            return _view.getTop() + _view.getPivotY() * (1 - _scale) + _translationY;
        }

        private float scaledBottom() {
            return scaledTop() + _view.getHeight() * _scale;
        }
    }
}
