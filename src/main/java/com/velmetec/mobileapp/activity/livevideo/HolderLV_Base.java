package com.velmetec.mobileapp.activity.livevideo;

import com.velmetec.mobileapp.ActivityLiveVideo;

/**
 * Base of the live-video holders: each one works on the activity through its handler.
 */
public abstract class HolderLV_Base {

    protected final ActivityLiveVideo.ActivityLiveVideoHandler _handler;

    public HolderLV_Base(ActivityLiveVideo.ActivityLiveVideoHandler handler) {
        _handler = handler;
    }
}
