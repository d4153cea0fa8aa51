/*
 * Keeps a user-chosen time range over the history timeline as two timestamps, drawn as an overlay
 * view spanning them and as a range seek bar whose thumbs are fractions of the screen width. The
 * timestamps are the stored state. Scrolls, interval switches, rotation, ticks in now mode and
 * video progress all recompute pixel positions from them through the handler, then redraw the
 * overlay and the seek bar. Dragging a thumb goes the other way: fraction to pixel to timestamp.
 * toggleClipSelector creates a range centred on a timestamp or clears it, and the seek bar is
 * hidden and disabled while a video plays.
 */
package com.velmetec.mobileapp.activity.camerahistory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.view.android.RangeSeekBarCH;

//#############################################################
public class HolderCHClipSelector
    implements
             IListenerOf_CHTimeline, IListenerOf_CHTimelineQuanta,
             IListenerOf_CHTicker,
             IListenerOf_CHVideo
{
    //#############################################################
    private ActivityCameraHistory.CameraHistoryHandler  _handler  ;


    //#############################################################
    private       boolean  _isClipSelected  ;
    /**
     * Empty whenever no clip is selected; toggling a clip off resets both to empty.
     */
    private       String   _timestampStart  =  "";
    private       String   _timestampEnd    =  "";

    /**
     * Pixel width of the range, recomputed from the two positions in updateClipSelectorUI on each
     * redraw.
     */
    private       int      _clipWidth       =  0;


    //#############################################################
    private       View                    _viewClipSelector             ;
    /**
     * Thumb values are fractions of the viewport width, from 0 at the left edge to 1 at the right.
     */
    private       RangeSeekBarCH<Float>   _seekBar                      ;


    //#############################################################
    public HolderCHClipSelector(ActivityCameraHistory.CameraHistoryHandler handler)
    {
        _handler  =  handler;

        //#############################################################
        RelativeLayout  relativeLayout  =  (RelativeLayout) handler.findViewById(R.id.activity_camerahistory_clipselector_rl);
        // A 0..1 range lets a thumb value times the screen width give a pixel x; setRangeSeekBar
        // relies on the same scale.
        _seekBar  =  new RangeSeekBarCH<Float>(0f, 1f, handler.getActivity());
        relativeLayout.addView(_seekBar);

        RelativeLayout.LayoutParams  layoutParams  =
            (RelativeLayout.LayoutParams) _seekBar.getLayoutParams();
        // Centred in the clip-selector RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        _seekBar.setLayoutParams(layoutParams);

        _seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarCH.OnRangeSeekBarChangeListener<Float>()
        {
            @Override
            public void onValuesChanging(RangeSeekBarCH<?> bar, Float minValue, Float maxValue)
            {
                //#######################################################
                //  The thumb values may lie outside the viewport, so the timestamps are only
                //  updated for positions that fall inside it.
                int  viewPortWidth  =  UtilScreen.getWidthInPx(handler.getContext());
                // For example, a thumb at 0.25 on a 1080 px screen gives x = 270.
                long  minValuePx  =  (long) (minValue * (float) viewPortWidth);
                long  maxValuePx  =  (long) (maxValue * (float) viewPortWidth);

                // setRangeSeekBar clamps off-screen ends to 0 or to the full width. A thumb
                // sitting exactly on an edge is therefore not turned into that edge's timestamp,
                // which would lose the real off-screen value.
                if (minValuePx > 0)
                    _timestampStart  =  handler.getTimestampFromPosX(minValuePx);
                if (maxValuePx < UtilScreen.getWidthInPx(handler.getContext()))
                    _timestampEnd    =  handler.getTimestampFromPosX(maxValuePx);


                //#######################################################
                int  posXStart  =  handler.getPosXFromTimestamp(_timestampStart);
                int  posXEnd    =  handler.getPosXFromTimestamp(_timestampEnd);

                updateClipSelectorUI(posXStart, posXEnd);
            }

            @Override
            public void onValuesChanged(RangeSeekBarCH<?> bar, Float minValue, Float maxValue) { }
        });
        //#############################################################
        _viewClipSelector  =  handler.findViewById(R.id.activity_camerahistory_clipselector_selection);

        ViewGroup.LayoutParams  params  =  _viewClipSelector.getLayoutParams();
        // The overlay is as tall as the timeline it covers.
        params.height  =  (int) handler.getHeight_Timeline();

        // Both views stay hidden until a clip is toggled on.
        setVisibilityOff();
    }



    //#############################################################
    //#############################################################
    //  the orientation of the screen changed.
    //  Recalculate and update positions from the already-existing timestamp values.
    public void onConfigurationChanged()
    {
        // Does nothing while no clip is selected.
        updateClipSelectorUIAndSeekBarUI();
    }



    //#############################################################
    public void onSwitchInterval()
    {
        // The same timestamps map to new pixel positions at the new interval's scale.
        updateClipSelectorUIAndSeekBarUI();
    }



    //#############################################################
    public boolean isClipSelected() { return _isClipSelected; }
    public String getTimestampStart() { return _timestampStart; }
    public String getTimestampEnd() { return _timestampEnd; }



    //#############################################################
    public void nowModeStart()
    {
        updateClipSelectorUIAndSeekBarUI();
    }



    //#############################################################
    public void toggleClipSelector(String timestamp, CHInterval__Interface interval)
    {
        if (_isClipSelected == false)
        {
            {//------------------------------------------------
                // For example, an interval of 3600 seconds gives 1800 seconds on each side of the
                // timestamp. Integer division drops the odd second of an odd length.
                int  numSeconds  =  interval.getNumSeconds() / 2;  //  NOTE: Divide in at the middle
                _timestampStart  =  UtilDateTime.getTimestampMinusXSeconds(timestamp, numSeconds);
                _timestampEnd    =  UtilDateTime.getTimestampPlusXSeconds(timestamp, numSeconds);

                // An end that is not before now is pulled back to now, and the start is left as
                // is. A range near the present can therefore be shorter than the interval.
                if (UtilDateTime.getDateTimeForTimestampEEN(_timestampEnd).isBeforeNow() == false)
                {
                    _timestampEnd = UtilDateTime.getTimestampNowAsEEN();
                }

            }//------------------------------------------------
            int  posXStart  =  _handler.getPosXFromTimestamp(_timestampStart);
            int  posXEnd    =  _handler.getPosXFromTimestamp(_timestampEnd);
            // Provisional only; updateClipSelectorUI computes it again from the same positions.
            _clipWidth      =  posXEnd - posXStart;

            // Set before the redraw, because updateClipSelectorUIAndSeekBarUI returns at once
            // while no clip is selected.
            _isClipSelected  =  true;
            updateClipSelectorUIAndSeekBarUI();

            setVisibilityOn();
        }
        else
        {
            // Clearing: once the flag is false the redraw below returns immediately, so only
            // hiding the views takes effect.
            _timestampStart  =  "";
            _timestampEnd    =  "";
            _clipWidth       =  0;

            _isClipSelected  =  false;
            updateClipSelectorUIAndSeekBarUI();

            setVisibilityOff();
        }
    }



    //#############################################################
    //#############################################################
    @Override
    public void onScroll(String timestamp)
    {
        updateClipSelectorUIAndSeekBarUI();
    }


    @Override
    public void onTick(String timestamp)
    {
        // In now mode the timeline advances on each tick, so a selected range moves across the
        // screen and must be redrawn.
        if(_isClipSelected && _handler.controls_isNowMode())
        {
            updateClipSelectorUIAndSeekBarUI();
        }
    }



    //#############################################################
    //#############################################################
    @Override
    public void onVideoPrepared() { }

    @Override
    public void onVideoStart()
    {
        if (isClipSelected() == false) return;

        // Disabled as well as removed from layout so the range can't be dragged during playback.
        _seekBar.setEnabled(false);
        _seekBar.setVisibility(View.GONE);
    }

    @Override
    public void onVideoPlaying(String timestamp)
    {
        // The timeline follows playback, so the range's on-screen position changes with each
        // update.
        if(_isClipSelected)
        {
            updateClipSelectorUIAndSeekBarUI();
        }
    }

    @Override  //  The video has finished playing
    public void onVideoEnd(String timestamp)
    {
        // Enabled again even when the clip was cleared during playback, so a clip selected later
        // can be dragged. Shown again only while a clip is still selected.
        _seekBar.setEnabled(true);
        if (isClipSelected() == false) return;

        _seekBar.setVisibility(View.VISIBLE);
    }




    //#############################################################
    @Override
    public void onScrollBegin()
    {

    }


    //#############################################################
    @Override
    public void onScrollEnd(String timestamp)
    {

    }


    //#############################################################
    @Override
    public void onTickCycleComplete(CHInterval__Interface interval)
    {

    }



    //#############################################################
    //  Positions and sizes the selection overlay; when the start lies left of the viewport,
    //  the overlay is clamped to the viewport's left edge.
    private void   updateClipSelectorUI(int posXStart, int posXEnd)
    {
        // For example, a start of 100 and an end of 400 give an overlay at x 100, 300 px wide.
        _clipWidth  =  posXEnd - posXStart;
        int  viewPortWidth  =  UtilScreen.getWidthInPx(_handler.getContext());

        // Only the left edge is clamped; an end beyond the right edge keeps its full width here.
        if (posXStart >= 0)
        {
            _viewClipSelector.setX(posXStart);
            _viewClipSelector.setMinimumWidth(_clipWidth);
            _viewClipSelector.getLayoutParams().width  =  _clipWidth;
        }
        else // start < 0
        {
            // For example, a start of -50 and an end of 1200 on a 1080 px screen give x 0 and a
            // width of 1080.
            if (posXEnd > viewPortWidth) // spans the whole viewport
            {
                _viewClipSelector.setX(0);
                _viewClipSelector.setMinimumWidth(viewPortWidth);
                _viewClipSelector.getLayoutParams().width  =  viewPortWidth;
            }
            else if (posXEnd <= viewPortWidth &&
                     posXEnd >= 0               ) // partially visible, to the furthest possible extent
            {
                // For example, a start of -50 and an end of 300 give x 0 and a width of 300,
                // showing only the visible part.
                _viewClipSelector.setX(0);
                _viewClipSelector.setMinimumWidth(posXEnd);
                _viewClipSelector.getLayoutParams().width =  posXEnd;
            }
            else // (start < 0 && end < 0)
            {
                // The range lies entirely left of the screen, so the overlay collapses to zero
                // width and its x is left unchanged.
                _viewClipSelector.setMinimumWidth(0);
                _viewClipSelector.getLayoutParams().width  =  0;
            }
        }
    }



    //#############################################################
    private void   setVisibilityOn()
    {
        _viewClipSelector.setVisibility(View.VISIBLE);
        _seekBar.setVisibility(View.VISIBLE);
    }



    //#############################################################
    private void   setVisibilityOff()
    {
        _viewClipSelector.setVisibility(View.INVISIBLE);
        _seekBar.setVisibility(View.INVISIBLE);
    }



    //#############################################################
    //#############################################################
    private void   updateClipSelectorUIAndSeekBarUI()
    {
        // Without a selection the timestamps are empty, so there is nothing to position.
        if (isClipSelected() == false) return;

        int  posXStart  =  _handler.getPosXFromTimestamp(_timestampStart);
        int  posXEnd    =  _handler.getPosXFromTimestamp(_timestampEnd);

        updateClipSelectorUI(posXStart, posXEnd);
        setRangeSeekBar();
    }



    //#############################################################
    private void   setRangeSeekBar()
    {
        if (isClipSelected() == false) return;

        int    viewPortWidth  = UtilScreen.getWidthInPx(_handler.getContext());

        // Each end is clamped to [0, screen width]; for example, -50 becomes 0 and 1300 becomes
        // 1080 on a 1080 px screen.
        int    posXStart_limit =  Math.max(0, Math.min(viewPortWidth, _handler.getPosXFromTimestamp(_timestampStart)));
        int    posXEnd_limit   =  Math.max(0, Math.min(viewPortWidth, _handler.getPosXFromTimestamp(_timestampEnd  )));

        // For example, 270 on a 1080 px screen gives 0.25, the same scale the drag listener
        // multiplies back.
        float  fractionX1      =  (float) posXStart_limit / (float) viewPortWidth;
        float  fractionX2      =  (float) posXEnd_limit   / (float) viewPortWidth;

        _seekBar.setSelectedMinValue(fractionX1);
        _seekBar.setSelectedMaxValue(fractionX2);

        // An end clamped onto an edge, or lying exactly on it, counts as outside. Its thumb is
        // then disabled so it can't be dragged from a position that stands in for an off-screen
        // time.
        boolean  isOutsideBounds_OnLeft   =  (posXStart_limit > 0 && posXStart_limit < viewPortWidth) ?  false : true;
        boolean  isOutsideBounds_OnRight  =  (posXEnd_limit   > 0 && posXEnd_limit   < viewPortWidth) ?  false : true;

        // The thumb's enabled state changes only when it differs from the wanted one.
        if (isOutsideBounds_OnLeft    ==  true &&
            _seekBar.isThumbEnabledMin() == true)   _seekBar.setThumbEnabledMin(false);
        else if (isOutsideBounds_OnLeft == false &&
                 _seekBar.isThumbEnabledMin() == false) _seekBar.setThumbEnabledMin(true);

        if (isOutsideBounds_OnRight    ==  true &&
            _seekBar.isThumbEnabledMax()  == true)  _seekBar.setThumbEnabledMax(false);
        else if (isOutsideBounds_OnRight == false &&
                 _seekBar.isThumbEnabledMax() == false) _seekBar.setThumbEnabledMax(true);
    }

}
