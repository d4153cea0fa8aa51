/*
 * Shows editable polygon regions: a FrameLayout holds an invisible adder view, whose measured size
 * is used to centre every handle, and a ViewCanvas that keeps each region's points. createRegion
 * or addMotionRegion turn coordinates into ViewMotionPoint handles, offset by half the adder size,
 * and hand them to the canvas. Adder buttons sit at the midpoint of each edge the canvas reports;
 * clicking one inserts a handle there and rebuilds all adders. Any touch on a handle, and any
 * invalidate of this view, also redraws the canvas.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmetec.mobileapp.java.Line;
import com.velmetec.mobileapp.pocu.PoCuMotionRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ViewMotionRegion extends FrameLayout {

    protected final String TAG = getClass().getSimpleName();

    /* #############################################################################################
     * Instance Variables
     * ########################################################################################## */
    boolean isAddMotionPointMode;
    ViewCanvas viewCanvas;
    /**
     * Never shown; it exists so its width and height can centre handles and adders on a
     * coordinate, and both are 0 until it has been laid out.
     */
    ViewMotionPointAdder motionPointAdderDummy;
    /**
     * Shared by every handle this view creates, so dragging any point repaints the region outlines
     * through the invalidate override.
     */
    ViewMotionPoint.ViewThumbListener viewThumbListener = new ViewMotionPoint.ViewThumbListener() {
        @Override
        public void onTouchDown() {
            invalidate();
        }

        @Override
        public void onTouchMove() {
            invalidate();
        }

        @Override
        public void onTouchUp() {
            invalidate();
        }
    };

    List<ViewMotionPointAdder> motionPointAdders;
    /**
     * Read by addMotionRegion to decide whether a newly added region starts with its points
     * enabled or disabled.
     */
    boolean isModifyMode = false;

    private boolean modifyMode;

    /* #############################################################################################
     * Constructors
     * ########################################################################################## */
    public ViewMotionRegion(Context context) {
        super(context);
        init(context);
    }

    public ViewMotionRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewMotionRegion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        isAddMotionPointMode = false;
        motionPointAdders = new ArrayList<>();
        modifyMode = false;

        motionPointAdderDummy = new ViewMotionPointAdder(getContext());
        // Added before the canvas, and FrameLayout draws children in order, so the canvas is drawn
        // above the dummy; adders added later are drawn above both.
        addView(motionPointAdderDummy);
        motionPointAdderDummy.setVisibility(INVISIBLE);

        this.viewCanvas = new ViewCanvas(context, this);
        addView(viewCanvas);
    }

    /* #############################################################################################
     * ViewMotionRegion and Canvas Logic
     * ########################################################################################## */
    public PoCuMotionRegion createRegion() {
        String id = UUID.randomUUID().toString();

        List<PointF> defaultPoints = new ArrayList<>();
        // Default region is a 100 by 100 square with corners at 80 and 180 on each axis.
        defaultPoints.add(new PointF(80, 80));
        defaultPoints.add(new PointF(180, 80));
        defaultPoints.add(new PointF(180, 180));
        defaultPoints.add(new PointF(80, 180));

        // The id is a fresh random UUID string, so each call yields a distinct region.
        PoCuMotionRegion motionRegion = new PoCuMotionRegion(id, null);
        addMotionRegion(motionRegion, defaultPoints);
        // Enables the points after addMotionRegion, which disables them when not in modify mode,
        // so a newly created region is always left editable.
        viewCanvas.enableMotionPoints(motionRegion);

        return motionRegion;
    }

    public void addMotionRegion(PoCuMotionRegion motionRegion, List<PointF> pos) {
        List<ViewMotionPoint> motionPoints = new ArrayList<>();
        for (PointF p : pos) {
            ViewMotionPoint viewMotionPoint = new ViewMotionPoint(getContext(), this);
            // Centres the handle on the coordinate: with a 40 by 40 dummy, the point (80, 80) puts
            // the handle's top-left at (60, 60).
            viewMotionPoint.setX(p.x - motionPointAdderDummy.getWidth() / 2.0F);
            viewMotionPoint.setY(p.y - motionPointAdderDummy.getHeight() / 2.0F);
            viewMotionPoint.addViewThumbListener(viewThumbListener);
            motionPoints.add(viewMotionPoint);
        }
        viewCanvas.addMotionRegion(motionRegion, motionPoints);
        if (isModifyMode) {
            viewCanvas.enableMotionPoints(motionRegion);
        } else {
            viewCanvas.disableModifyPoints(motionRegion);
        }
        invalidate();
    }

    public void updateWidthAndHeight(int w, int h) {
        // The view must already have layout params, from a parent or set earlier, or this returns
        // null and the next line throws.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        setLayoutParams(layoutParams);
    }

    @Override
    public void invalidate() {
        // The canvas is a child view and has to be invalidated on its own, so point moves also
        // redraw the outlines it paints.
        super.invalidate();
        viewCanvas.invalidate();
    }

    /* #############################################################################################
     * MotionPointAdder Logic
     * ########################################################################################## */
    public boolean isAddMotionPointMode() {
        return isAddMotionPointMode;
    }

    private void generateAdderPoints(final PoCuMotionRegion motionRegion) {
        int index = 1;

        List<Line> lines = viewCanvas.generateLines(motionRegion);
        for (Line line : lines) {
            ViewMotionPointAdder viewMotionPointAdder = new ViewMotionPointAdder(getContext());
            addView(viewMotionPointAdder);

            // Midpoint of the edge, shifted by half the adder size: the edge (80, 80) to (180, 80)
            // with a 40 by 40 adder gives (110, 60).
            final float adderX = (line.first.x + line.second.x) / 2 - motionPointAdderDummy.getWidth() / 2.0F;
            final float adderY = (line.first.y + line.second.y) / 2 - motionPointAdderDummy.getHeight() / 2.0F;
            viewMotionPointAdder.setX(adderX);
            viewMotionPointAdder.setY(adderY);
            motionPointAdders.add(viewMotionPointAdder);

            // The adder on the k-th edge, counting from 1, passes k to the canvas when a point is
            // inserted.
            final int finalIndex = index;
            viewMotionPointAdder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewMotionPoint viewMotionPoint = new ViewMotionPoint(getContext(), ViewMotionRegion.this);
                    // adderX and adderY already include the half-size offset, so the new handle is
                    // centred on the edge midpoint just as addMotionRegion centres its handles.
                    viewMotionPoint.setX(adderX);
                    viewMotionPoint.setY(adderY);
                    viewMotionPoint.addViewThumbListener(viewThumbListener);

                    viewCanvas.addMotionPoint(motionRegion, finalIndex, viewMotionPoint);
                    viewCanvas.disableModifyPoints(motionRegion);

                    // The new point splits an edge, so the old midpoints are stale; every adder is
                    // removed and a fresh set is built from the updated lines.
                    removeAdderPoints();
                    generateAdderPoints(motionRegion);
                    invalidate();
                }
            });
            ++index;
        }
    }

    private void removeAdderPoints() {
        // Removes each adder in the list from the layout.
        for (ViewMotionPointAdder viewMotionPointAdder : motionPointAdders)
            removeView(viewMotionPointAdder);
    }

    public void disableModifyPoints(PoCuMotionRegion motionRegion) {
        viewCanvas.disableModifyPoints(motionRegion);
    }

    public void deleteRegion(PoCuMotionRegion motionRegion) {
        viewCanvas.deleteRegion(motionRegion);
    }

    public void editRegion(PoCuMotionRegion motionRegion) {
        viewCanvas.enableMotionPoints(motionRegion);
    }

    public List<PointF> getMotionRegion(PoCuMotionRegion motionRegion) {
        return viewCanvas.getMotionRegion(motionRegion);
    }

}
