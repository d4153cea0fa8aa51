package com.velmetec.mobileapp.activity.camerahistory.interval;

import android.content.Context;

import com.velmetec.mobileapp.ActivityCameraHistory;

/**
 * One timeline zoom level: the length of a cell, its alignment in camera-local time and the
 * ticking that tells when a new cell begins. Offsets are the camera's UTC offset in seconds.
 */
public interface CHInterval__Interface {

    /** The name shown in the interval spinner. */
    String getName(Context c);

    /** The timestamp at the timeline centre after scrolling scrollAmount px back from now. */
    String getTimestampGivenTheScrollAmount(ActivityCameraHistory.CameraHistoryHandler handler, int scrollAmount);

    /**
     * Called on every ticker tick with the camera-local hour, minute and second and the UTC
     * timestamp. Returns true when a new cell began since the previous tick.
     */
    boolean tick(int hour, int minute, int second, String timestamp);

    /** Clears the tick history, so the first tick after a resume reports no new cell. */
    void onResumePre();

    /** How often the timeline redraws the growing newest cell. */
    int getUIRefreshIntervalInMilliseconds();

    int getNumSeconds();

    int getNumMilliseconds();

    /** The elapsed fraction of the newest cell, from 0 to 1. */
    float getDynamicCellWidthAsRatio();

    /** Label of the cell numYoungerFloors back from now (1 = the newest cell). */
    String getNearestFloorTimestampAsHourMinute(int offset, int numYoungerFloors);

    /** Start timestamp of the cell numYoungerFloors back from now (1 = the newest cell). */
    String getNearestFloorTimestampAsEEN(int offset, int numYoungerFloors);

    /** Start timestamp of the cell holding the timestamp. */
    String getNearestFloorTimestampAsEEN(String timestamp, int offset);
}
