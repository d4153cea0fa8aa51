package com.velmetec.mobileapp.activity.camerahistory;

/**
 * Told when the user scrolls the main timeline; the timestamp is the one under the centre marker.
 */
public interface IListenerOf_CHTimeline {

    void onScrollBegin();

    void onScroll(String timestamp);

    void onScrollEnd(String timestamp);
}
