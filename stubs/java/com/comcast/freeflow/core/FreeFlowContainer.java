// Stand-in for FreeFlow's FreeFlowContainer (library not served): shows the adapter's views at the frames its layout computes, scrolling vertically.
package com.comcast.freeflow.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.comcast.freeflow.animations.DefaultLayoutAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Every item of the layout gets a child view, bound through the adapter; a slot keeps its view
 * between refreshes and hands it back as convertView. Frames are in content coordinates and the
 * container scrolls over them. Refreshes run in the next layout pass.
 */
public class FreeFlowContainer extends AbsLayoutContainer {

    private static final int CHOICE_MODE_MULTIPLE = 2;

    private SectionedAdapter _adapter;
    private FreeFlowLayout _layout;
    private final DefaultLayoutAnimator _layoutAnimator = new DefaultLayoutAnimator();

    private List<FreeFlowItem> _items = new ArrayList<>();
    private boolean _dirty = true;
    private int _contentHeight;
    private int _choiceMode;

    private final int _touchSlop;
    private float _lastTouchY;
    private boolean _dragging;

    public FreeFlowContainer(Context context) {
        this(context, null);
    }

    public FreeFlowContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeFlowContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeEffectsEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public DefaultLayoutAnimator getLayoutAnimator() {
        return _layoutAnimator;
    }

    public void setAdapter(SectionedAdapter adapter) {
        _adapter = adapter;
        layoutInvalidated();
    }

    public void setLayout(FreeFlowLayout layout) {
        _layout = layout;
        layoutInvalidated();
    }

    /** Multiple choice (2) toggles the activated state of a tapped cell. */
    public void setChoiceMode(int choiceMode) {
        _choiceMode = choiceMode;
    }

    /** The frames are recomputed in the next layout pass. */
    public void layoutInvalidated() {
        _dirty = true;
        requestLayout();
    }

    /** The views are rebound and the frames recomputed in the next layout pass. */
    public void notifyDataSetChanged() {
        layoutInvalidated();
    }

    /** The same refresh as notifyDataSetChanged(); used after the layout was swapped. */
    public void notifyDataSetChanged_Sandbox() {
        layoutInvalidated();
    }

    /** The data was replaced: refresh and go back to the top. */
    public void dataInvalidatedAndRecalculateScroll() {
        scrollTo(0, 0);
        layoutInvalidated();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _dirty = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (_dirty) {
            _dirty = false;
            refresh();
        }
        for (FreeFlowItem item : _items) {
            Rect f = item.frame;
            item.view.measure(
                    MeasureSpec.makeMeasureSpec(f.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(f.height(), MeasureSpec.EXACTLY));
            item.view.layout(f.left, f.top, f.right, f.bottom);
        }
    }

    /** Recomputes the frames and binds one child view per item, in item order. */
    private void refresh() {
        List<FreeFlowItem> items = new ArrayList<>();
        if (_adapter != null && _layout != null && getWidth() > 0) {
            _layout.setAdapter(_adapter);
            _layout.setDimensions(getWidth(), getHeight());
            _layout.prepareLayout();
            items = _layout.getItems();
        }

        int added = 0;
        for (int i = 0; i < items.size(); i++) {
            final FreeFlowItem item = items.get(i);
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = _adapter.getItemView(item.itemSection, item.itemIndex, old, this);
            if (view != old) {
                if (old != null) {
                    removeChild(old);
                }
                addViewInLayout(view, i, generateDefaultLayoutParams(), true);
                _layoutAnimator.animateAddition(view, added++);
            }
            item.view = view;
            view.setOnClickListener(v -> onCellClick(item));
            view.setOnLongClickListener(v -> _onItemLongClickListener != null
                    && _onItemLongClickListener.onItemLongClick(this, v, item.itemSection, item.itemIndex, item.itemIndex));
        }
        while (getChildCount() > items.size()) {
            removeChild(getChildAt(getChildCount() - 1));
        }

        _items = items;
        _contentHeight = _layout == null ? 0 : _layout.getContentHeight();
        scrollTo(0, clampScroll(getScrollY()));
    }

    private void removeChild(View child) {
        _layoutAnimator.animateRemoval(this, child);
        removeViewInLayout(child);
    }

    private void onCellClick(FreeFlowItem item) {
        if (_choiceMode == CHOICE_MODE_MULTIPLE) {
            item.view.setActivated(!item.view.isActivated());
        }
        if (_onItemClickListener != null) {
            _onItemClickListener.onItemClick(this, item);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    //region Vertical scrolling
    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, _contentHeight - getHeight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastTouchY = ev.getY();
                _dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - _lastTouchY) > _touchSlop) {
                    _dragging = true;
                    _lastTouchY = ev.getY();
                }
                break;
        }
        return _dragging;
    }

    /**
     * Only vertical drags move the content here, and nothing keeps scrolling once the finger
     * lifts; FreeFlow's container also scrolls horizontally and flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastTouchY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (_lastTouchY - ev.getY());
                _lastTouchY = ev.getY();
                scrollTo(0, clampScroll(getScrollY() + dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
    //endregion
}
