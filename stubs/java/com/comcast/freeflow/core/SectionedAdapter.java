// Stand-in for FreeFlow's SectionedAdapter (library not served): the data and views of a FreeFlowContainer.
package com.comcast.freeflow.core;

import android.view.View;
import android.view.ViewGroup;

public interface SectionedAdapter {
    int getNumberOfSections();

    Section getSection(int index);

    /** Returns the view of an item; convertView is the view that showed this slot before, or null. */
    View getItemView(int sectionIndex, int position, View convertView, ViewGroup parent);
}
