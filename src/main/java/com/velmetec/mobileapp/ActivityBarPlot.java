/*
 * Holds two sample series of bar values, with null entries among them, in three lengths, and
 * chooses this screen's layout resource. series1Numbers and series2Numbers start on the ten-value
 * pair, and onCreate calls updatePlot once after the base setup.
 */
package com.velmetec.mobileapp;

import android.graphics.PointF;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

public class ActivityBarPlot extends Activity_Base {

    private CheckBox series1CheckBox;
    private CheckBox series2CheckBox;
    private SeekBar sbFixedWidth;
    private Spinner spRenderStyle;
    private Spinner spSeriesSize;
    private Spinner spWidthStyle;
    private SeekBar sbVariableWidth;

    /**
     * Names the three available series lengths, one for each 10-, 20- and 60-value array pair
     * below.
     */
    private enum SeriesSize {TEN, TWENTY, SIXTY}

    /**
     * Each 20-value array begins with its 10-value array, and each 60-value array is its 20-value
     * array repeated three times.
     */
    Number[]
            series1Numbers10 = {2, null, 5, 2, 7, 4, 3, 7, 4, 5},
            series2Numbers10 = {4, 6, 3, null, 2, 0, 7, 4, 5, 4},
            series1Numbers20 = {2, null, 5, 2, 7, 4, 3, 7, 4, 5, 7, 4, 5, 8, 5, 3, 6, 3, 9, 3},
            series2Numbers20 = {4, 6, 3, null, 2, 0, 7, 4, 5, 4, 9, 6, 2, 8, 4, 0, 7, 4, 7, 9},
            series1Numbers60 = {2, null, 5, 2, 7, 4, 3, 7, 4, 5, 7, 4, 5, 8, 5, 3, 6, 3, 9, 3, 2, null, 5, 2, 7, 4, 3, 7, 4, 5, 7, 4, 5, 8, 5, 3, 6, 3, 9, 3, 2, null, 5, 2, 7, 4, 3, 7, 4, 5, 7, 4, 5, 8, 5, 3, 6, 3, 9, 3},
            series2Numbers60 = {4, 6, 3, null, 2, 0, 7, 4, 5, 4, 9, 6, 2, 8, 4, 0, 7, 4, 7, 9, 4, 6, 3, null, 2, 0, 7, 4, 5, 4, 9, 6, 2, 8, 4, 0, 7, 4, 7, 9, 4, 6, 3, null, 2, 0, 7, 4, 5, 4, 9, 6, 2, 8, 4, 0, 7, 4, 7, 9};

    /**
     * The pair currently in use, which starts on the ten-value arrays.
     */
    Number[] series1Numbers = series1Numbers10, series2Numbers = series2Numbers10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updatePlot();
    }

    private void onS1CheckBoxClicked(boolean isChecked) {
    }

    private void onS2CheckBoxClicked(boolean isChecked) {
    }

    private void onPlotClicked(PointF point) {
    }

    private void updatePlot() {
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_barplot;
    }
}
