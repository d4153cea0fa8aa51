// Stand-in for FreeFlow's Section (library not served): the items of one adapter section.
package com.comcast.freeflow.core;

import java.util.ArrayList;
import java.util.List;

public class Section {
    private final List<Object> _data = new ArrayList<>();

    public void addItem(Object item) {
        _data.add(item);
    }

    public int getDataCount() {
        return _data.size();
    }

    public Object getDataAtIndex(int index) {
        return _data.get(index);
    }
}
