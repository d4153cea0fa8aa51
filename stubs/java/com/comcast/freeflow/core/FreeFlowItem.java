// Stand-in for FreeFlow's FreeFlowItem (library not served): one cell a layout placed.
package com.comcast.freeflow.core;

import android.graphics.Rect;
import android.view.View;

/**
 * A cell: the adapter data it shows, where it sits in the adapter, the frame the layout gave it
 * (in content coordinates) and, once the container has bound it, its view.
 */
public class FreeFlowItem {
    public int itemSection;
    public int itemIndex;
    public Object data;
    public Rect frame;
    public View view;
}
