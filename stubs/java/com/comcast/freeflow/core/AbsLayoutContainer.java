// Stand-in for FreeFlow's AbsLayoutContainer (library not served): a view group whose cells report taps and long presses.
package com.comcast.freeflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsLayoutContainer extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AbsLayoutContainer parent, FreeFlowItem proxy);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(AbsLayoutContainer parent, View view, int sectionIndex, int positionInSection, long id);
    }

    protected OnItemClickListener _onItemClickListener;
    protected OnItemLongClickListener _onItemLongClickListener;

    public AbsLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        _onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        _onItemLongClickListener = listener;
    }
}
