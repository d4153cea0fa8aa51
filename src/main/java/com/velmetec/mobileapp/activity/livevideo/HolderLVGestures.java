/*
 * Sizes the gesture overlay to the largest rectangle with the video's aspect ratio that fits
 * inside the live-video frame layout. updateGestureDimensions waits for the frame's next global
 * layout pass, computes the fitted size, sets it on the overlay's layout params, and stores it in
 * gestureWidth and gestureHeight, which getGestureDimensions returns. Until that pass runs, the
 * getter returns the previous values, 0 and 0 before the first.
 */
package com.velmetec.mobileapp.activity.livevideo;

import android.os.Build;
import android.support.v4.util.Pair;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.velmetec.mobileapp.ActivityLiveVideo;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.view.ViewLVGestures;

public class HolderLVGestures extends HolderLV_Base
{
    /**
     * Kept to look up the frame layout and the overlay view by id.
     */
    ActivityLiveVideo.ActivityLiveVideoHandler handler;

    public HolderLVGestures(ActivityLiveVideo.ActivityLiveVideoHandler handler)
    {
        super(handler);
        this.handler = handler;
    }

    /**
     * Last fitted overlay size in pixels, written only inside the layout listener.
     */
    int gestureWidth;
    int gestureHeight;

    public void updateGestureDimensions(int videoWidth, int videoHeight)
    {
        // A zero width or height would make the integer scaling below divide by zero, so the
        // update is skipped.
        if(videoWidth == 0)
            return;
        if(videoHeight == 0)
            return;

        final FrameLayout frameLayout = (FrameLayout) handler.findViewById(R.id.activity_livevideo_framelayout);

        final ViewTreeObserver viewTreeObserver = frameLayout.getViewTreeObserver();
        // The frame's size is known only after layout, so the fit is computed in a global layout
        // listener.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself first, so each update call computes the fit once.
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int finalWidth = frameLayout.getWidth();
                int finalHeight = frameLayout.getHeight();

                /*
                    1. Determine whether to keep the width or the height
                    2. Using that dim, calc. the other from the video's aspect ratio
                 */
                if((float) videoWidth / videoHeight > (float) finalWidth / finalHeight)
                {
                    finalHeight = videoHeight * finalWidth / videoWidth;
                }
                else
                {
                    finalWidth = videoWidth * finalHeight / videoHeight;
                }

                ViewLVGestures viewLVGestures = (ViewLVGestures) handler.findViewById(R.id.activity_livevideo_view_gestures);
                ViewGroup.LayoutParams layoutParams = viewLVGestures.getLayoutParams();
                layoutParams.width = finalWidth;
                layoutParams.height = finalHeight;
                viewLVGestures.setLayoutParams(layoutParams);

                // unregister listener (only called once)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                else
                    viewTreeObserver.removeGlobalOnLayoutListener(this);

                // Stored after the layout params are applied, so readers see the size the overlay
                // was given.
                gestureWidth = finalWidth;
                gestureHeight = finalHeight;
            }
        });
    }

    /**
     * Returns the values from the last completed layout pass, not those of an update still waiting
     * for layout.
     */
    public Pair<Integer, Integer> getGestureDimensions()
    {
        return new Pair<>(gestureWidth, gestureHeight);
    }
}
