package com.velmetec.mobileapp.java;

import android.graphics.PointF;
import android.util.Pair;

/**
 * A segment between two points: first is its start, second its end.
 */
public class Line extends Pair<PointF, PointF> {
    public Line(PointF first, PointF second) {
        super(first, second);
    }
}
