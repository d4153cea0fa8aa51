package com.velmetec.mobileapp.activity.camerahistory;

import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;

/**
 * Told on every tick of the camera-history clock.
 */
public interface IListenerOf_CHTicker {

    /** The clock's time as a UTC EEN timestamp. */
    void onTick(String timestamp);

    /** A new cell of this interval began. */
    void onTickCycleComplete(CHInterval__Interface interval);
}
