// Stand-in for FreeFlow's layout type (library not served): computes the frame of every cell.
package com.comcast.freeflow.core;

import java.util.List;

public interface FreeFlowLayout {
    /** The size of the container the cells are placed in. */
    void setDimensions(int measuredWidth, int measuredHeight);

    void setAdapter(SectionedAdapter adapter);

    /** Computes the frames from the adapter's current data and the dimensions. */
    void prepareLayout();

    /** The cells computed by the last prepareLayout(), in adapter order. */
    List<FreeFlowItem> getItems();

    /** The height of all cells together, which may exceed the container. */
    int getContentHeight();
}
