package com.velmetec.mobileapp.activity.camerahistory;

/**
 * Told when the user scrolls the secondary (one day per cell) timeline; the timestamp is the one
 * at its centre.
 */
public interface IListenerOf_CHTimelineQuanta {

    void onScrollBegin();

    void onScroll(String timestamp);

    void onScrollEnd(String timestamp);
}
