/*
 * Draws each motion region as a translucent filled polygon through the centers of its point views,
 * with the region's name in a box near the points. mapRegions is the shared state. addMotionRegion
 * registers a region with its ordered point list and addMotionPoint inserts into that list.
 * onDraw, generateLines and getMotionRegion read the list in the same order as polygon vertices.
 * Point positions are top-left corners, so every center is offset by the size of an invisible
 * adder view kept in the region view. Touch events build a separate freehand path in mPath,
 * smoothed with quadratic segments.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.velmetec.mobileapp.java.Line;
import com.velmetec.mobileapp.pocu.PoCuMotionRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ViewCanvas extends View {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Minimum movement in pixels along either axis before moveTouch extends the freehand path.
     */
    private static final float TOLERANCE = 5;
    public int width;
    public int height;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    private float mX, mY;
    ViewMotionRegion viewMotionRegion;
    ViewMotionPointAdder motionPointAdderDummy;
    Context context;
    /**
     * Lists are kept by reference, so changes the caller makes to a list after addMotionRegion
     * show up on the next draw. HashMap order is unspecified, so overlapping regions are painted
     * in no fixed order.
     */
    HashMap<PoCuMotionRegion, List<ViewMotionPoint>>  mapRegions = new HashMap<>();

    public ViewCanvas(Context context, ViewMotionRegion viewMotionRegion) {
        super(context);
        init(context, viewMotionRegion);
    }

    private void init(Context context, ViewMotionRegion viewMotionRegion) {
        this.context = context;
        this.viewMotionRegion = viewMotionRegion;

        // The dummy is made INVISIBLE rather than GONE, so it still takes part in layout and has a
        // real width and height for getXCenter and getYCenter.
        motionPointAdderDummy = new ViewMotionPointAdder(getContext());
        viewMotionRegion.addView(motionPointAdderDummy);
        motionPointAdderDummy.setVisibility(View.INVISIBLE);

        mPath = new Path();

        // Set up the paint with which to draw.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(4f);
    }

    /**
     * The region must already be registered with addMotionRegion, since its list is used without a
     * null check. An index equal to the size appends and any larger index is ignored. Points from
     * i onward shift one place later.
     */
    public void addMotionPoint(PoCuMotionRegion region, int i, ViewMotionPoint viewMotionPoint){
        List<ViewMotionPoint> viewMotionPoints = mapRegions.get(region);

        if(i>viewMotionPoints.size()) {
            return;
        }
        viewMotionPoints.add(i, viewMotionPoint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Set<PoCuMotionRegion> set = mapRegions.keySet();
        Iterator<PoCuMotionRegion> iterator = set.iterator();

        while (iterator.hasNext()) {
            PoCuMotionRegion key = iterator.next();
            List<ViewMotionPoint> viewMotionPoints = mapRegions.get(key);
            Paint paint = new Paint();
            paint.setColor(Color.argb(100, 102, 0, 204));

            // set the stroke width
            paint.setStrokeWidth(6);
            // set the paint style
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(100);

            Path path = new Path();
            // With fewer than two points the path stays empty and nothing is filled; two points
            // give a closed line with no area.
            if (viewMotionPoints.size() >= 2) {
                path.moveTo(getXCenter(viewMotionPoints.get(0)), getYCenter(viewMotionPoints.get(0)));
                for(int i = 1; i<viewMotionPoints.size(); i++){
                    path.lineTo(getXCenter(viewMotionPoints.get(i)), getYCenter(viewMotionPoints.get(i)) );
                }

            }
            path.close();
            canvas.drawPath(path, paint);

            // Draw text in a rectangle
            String text = key.name;
            // Place the label at the average position of the region's points
            PointF pos = getMidPoint(viewMotionPoints);

            // The polygon is drawn before this check, so a region without a name still shows its
            // fill.
            if(text == null){
                continue;
            }
            // Draw text with it's background rectangle
            Rect bounds = new Rect();
            Paint textPaint = new Paint();

            // Set the text size, color and paint style
            textPaint.setTextSize(40);
            // The box is translucent white, padded 10 px on every side of the measured text
            // bounds.
            textPaint.setColor(Color.argb(100, 255, 255,255));

            // Get the bounds for the recangle that will hold the text
            textPaint.getTextBounds(text,0,text.length(),bounds);

            // Draw the text rectangle
            canvas.drawRect(
                    pos.x-10,
                    pos.y-10,
                    pos.x+bounds.width()+10, // Make it 10px wider
                    pos.y+bounds.height()+10, // Make it 10px heighter
                    textPaint
            );

            // Draw the text
            textPaint.setColor(Color.BLACK);
            // The baseline sits at pos.y plus the text height, so the top of the text lands near
            // pos.y, inside the box.
            canvas.drawText(
                    text, // Text
                    pos.x, // X
                    pos.y+bounds.height(), // Y
                    textPaint // Paint
            );
        }
    }

    /**
     * Averages the points' top-left positions, not their centers, then raises each coordinate to
     * at least 10, so the label box, which starts 10 px up and left of this point, does not start
     * before the view's origin. Example: (0, 0), (100, 0) and (50, 150) give (50, 50); (0, 0) and
     * (8, 4) give (10, 10).
     */
    private PointF getMidPoint(List<ViewMotionPoint> viewMotionPoints) {


        int length = viewMotionPoints.size();


            float sumX = 0;

            float sumY = 0;

            for(ViewMotionPoint viewMotionPoint : viewMotionPoints){
                sumX += viewMotionPoint.getX();
                sumY += viewMotionPoint.getY();
            }


        float x = Math.max(sumX/(float)length, 10f);
        float y = Math.max(sumY/(float)length, 10f);
        PointF pointF = new PointF(x,y);

            return pointF;

    }

    private void startTouch(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void moveTouch(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOLERANCE || dy >= TOLERANCE) {
            // The curve uses the previous point as its control and ends at the midpoint between it
            // and the new point, which rounds the corners between samples. Example: moving from
            // (0, 0) to (10, 0) ends the curve at (5, 0) and stores (10, 0).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Clear the canvas
     */
    public void clearCanvas() {
        mPath.reset();
        invalidate();
    }

    private void upTouch() {
        // The last quadTo stopped at a midpoint, so this straight segment reaches the last
        // accepted point.
        mPath.lineTo(mX, mY);
    }

    /**
     * Respond to down, move, and up touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTouch(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                upTouch();
                invalidate();
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public List<Line> generateLines(PoCuMotionRegion region) {
        List<ViewMotionPoint> viewMotionPoints = mapRegions.get(region);
        List<Line> lines = new ArrayList<>();
        // One point gives one edge from it to itself.
        int j = viewMotionPoints.size() > 1 ? 1 : 0;
        // Point i is joined to the next point and the last wraps back to the first, giving a
        // closed ring: three points give edges 0-1, 1-2 and 2-0. An empty list gives no edges.
        for(int i =0; i<viewMotionPoints.size(); i++){

            PointF p1 = new PointF(getXCenter(viewMotionPoints.get(i)), getYCenter(viewMotionPoints.get(i)));
            PointF p2 = new PointF(getXCenter(viewMotionPoints.get(j)), getYCenter(viewMotionPoints.get(j)));
            Line line = new Line(p1,p2);
            lines.add(line);
            j++;
            if(j>=viewMotionPoints.size()){
                j=0;
            }

        }
        return lines;
    }

    public float getXCenter(ViewMotionPoint viewMotionPoint) {
        // Uses the adder dummy's width, not the point's own; before layout that width is 0 and the
        // result is the plain top-left x.
        return viewMotionPoint.getX() + motionPointAdderDummy.getWidth() / 2f;
    }

    public float getYCenter(ViewMotionPoint viewMotionPoint) {
        return viewMotionPoint.getY() + motionPointAdderDummy.getHeight() / 2f;
    }

    public void disableModifyPoints(PoCuMotionRegion region){
        List<ViewMotionPoint> viewMotionPoints = mapRegions.get(region);
        for(ViewMotionPoint thumb : viewMotionPoints){
            // GONE hides the handles and takes them out of layout; their stored positions are
            // kept.
            thumb.disable();
        }
    }

    public void enableMotionPoints(PoCuMotionRegion region){
        List<ViewMotionPoint> viewMotionPoint = mapRegions.get(region);
        for(ViewMotionPoint thumb : viewMotionPoint){
            thumb.enable();
        }
    }

    public void addMotionRegion(PoCuMotionRegion region, List<ViewMotionPoint> viewMotionPoints) {
        // Replaces any list already stored for an equal region. It does not invalidate, so the
        // polygon first appears on the next redraw.
        mapRegions.put(region, viewMotionPoints);

    }

    public void deleteRegion(PoCuMotionRegion region){
        mapRegions.remove(region);
        invalidate();
    }

    /**
     * The region's points at their centers, in the polygon's vertex order.
     */
    public List<PointF> getMotionRegion(PoCuMotionRegion region){
        List<PointF> points = new ArrayList<>();
        for(ViewMotionPoint viewMotionPoint : mapRegions.get(region)){
            points.add(new PointF(getXCenter(viewMotionPoint), getYCenter(viewMotionPoint)));
        }
        return points;
    }
}
