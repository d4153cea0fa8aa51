/*
 * Draws one cell of a horizontal timeline list from a PoCuTimelineCell and the adapter's handler.
 * updateView picks one rendering by cell type, checking filler, then dynamic, then normal; a cell
 * that is none of these leaves the view as it was. A filler takes the handler's filler width and
 * is cleared to a blank white cell. Dynamic and normal cells differ only in width and share one
 * helper that sets the time label, divider, state span bitmaps and alternating colours.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;
import com.velmetec.mobileapp.adapter.AdapterTWVTimeline;
import com.velmetec.mobileapp.pocu.PoCuTimelineCell;
import com.velmetec.mobileapp.util.UtilView;

public class ViewTimelineCell extends LinearLayout {

    public ViewTimelineCell(Context context) {
        super(context);
        initView(context);
    }

    public ViewTimelineCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTimelineCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.view_timelinecell, this);
    }

    public void updateView(PoCuTimelineCell cell,
                           int i,
                           AdapterTWVTimeline.AdapterTWVTimelineHandler handler) {

        if (cell == null)
            return;

        // choose the rendering by cell type
        if (cell.isType_Filler()) {
            updateView_Filler(handler);
        } else if (cell.isType_Dynamic()) {
            updateView_Dynamic(cell, i, handler);
        } else if (cell.isType_Normal()) {
            updateView_Normal(cell, i, handler);
        }
    }

    private void updateView_Filler(AdapterTWVTimeline.AdapterTWVTimelineHandler handler) {
        // pre-requisite
        float handlerWidth = handler.getWidth_Filler();

        // The float width is truncated by the cast; the height fills the list.
        UtilView.setLayoutParams_TwoWayView(this, (int) handlerWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        // hide the divider
        findViewById(R.id.view_timelinecell_divider).setVisibility(View.GONE);

        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_offline);
        // Each span image is replaced with a transparent drawable, so a view reused from a normal
        // cell shows no leftover state bars.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_off);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_video);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_purged);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_internetOffline);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_annotation);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));

        // common cleanup
        // label
        TextView textView = (TextView) findViewById(R.id.view_timelinecell_label);
        textView.setText("");
        // background
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void updateView_Dynamic(PoCuTimelineCell cell,
                                    int i,
                                    AdapterTWVTimeline.AdapterTWVTimelineHandler handler) {
        // pre-requisite
        // width is the normal cell width scaled by the interval's ratio
        CHInterval__Interface interval = handler.getInterval();
        // The normal cell width scaled by the interval's ratio, truncated: a width of 120 and a
        // ratio of 0.5 give 60, and 100 with 0.33 gives 33.
        int nuWidth = (int) (handler.getWidth_Cell() * interval.getDynamicCellWidthAsRatio());

        UtilView.setLayoutParams_TwoWayView(this, nuWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        updateView_Helper_NormalAndDynamic(cell, i, handler);
    }

    private void updateView_Normal(PoCuTimelineCell cell,
                                   int i,
                                   AdapterTWVTimeline.AdapterTWVTimelineHandler handler) {
        float handlerWidth = handler.getWidth_Cell();

        UtilView.setLayoutParams_TwoWayView(this, (int) handlerWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        updateView_Helper_NormalAndDynamic(cell, i, handler);
    }

    private void updateView_Helper_NormalAndDynamic(PoCuTimelineCell cell,
                                   int i,
                                   AdapterTWVTimeline.AdapterTWVTimelineHandler handler) {
        // pre-requisite
        // retrieve interval
        CHInterval__Interface interval = handler.getInterval();
        // The list position is converted to a timeline position first, and the label is taken from
        // that converted position.
        int nuPosition = handler.convertPosListView_to_PosTimeline(i);
        int utcOffset = handler.getUtcOffset();

        // prepare the colors
        int cellColor;
        int cellTextColor;
        // Alternates by list position: even cells are white with grey text, odd cells grey with
        // white text, so cell 3 is grey.
        if (i % 2 == 0) {
            cellColor = getResources().getColor(R.color.white);
            cellTextColor = getResources().getColor(R.color.gray);
        } else {
            cellColor = getResources().getColor(R.color.gray);
            cellTextColor = getResources().getColor(R.color.white);
        }

        // update label
        TextView textView = (TextView) findViewById(R.id.view_timelinecell_label);
        textView.setTextColor(cellTextColor);
        // Shows the interval boundary at or before this timeline position, as hour and minute
        // after applying the handler's UTC offset.
        String labelString = interval.getNearestFloorTimestampAsHourMinute(utcOffset, nuPosition);
        textView.setText(labelString);

        // show the divider
        findViewById(R.id.view_timelinecell_divider).setVisibility(View.VISIBLE);

        // show states as images
        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_offline);
        // Each span view is set from the cell's own bitmap, overwriting the transparent drawable a
        // filler leaves behind.
        imageView.setImageBitmap(cell.getSpanOffline());
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_off);
        imageView.setImageBitmap(cell.getSpanOff());
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_video);
        imageView.setImageBitmap(cell.getSpanVideo());
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_purged);
        imageView.setImageBitmap(cell.getSpanPurge());
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_internetOffline);
        imageView.setImageBitmap(cell.getSpanInternetOffline());
        imageView = (ImageView) findViewById(R.id.view_timelinecell_span_annotation);
        imageView.setImageBitmap(cell.getSpanAnnotation());

        // update background
        setBackgroundColor(cellColor);
    }
}
