package com.velmetec.mobileapp.constant;

import com.velmetec.mobileapp.enum_ee.E_DeploymentType;

/**
 * App-wide constants: build kind, account and player identifiers, time units and the dashboard
 * pinch thresholds.
 */
public class Constants {
    //region Build and Account
    public static final E_DeploymentType DEPLOYMENT_TYPE = E_DeploymentType.PRODUCTION;
    /** The type of the Android account this app adds in the system settings. */
    public static final String ACCOUNT_TYPE = "com.velmetec.mobileapp";
    /** The demo account: downloads are disabled for it. */
    public static final String DEMO_EMAIL = "demo@mail.example";
    /** The key the video player sends in the Authorization header of its stream requests. */
    public static final String API_KEY_EAGLEEYEVIEWER = "mobile-viewer-android";
    //endregion

    //region Time
    /** An EEN timestamp: UTC, e.g. 20240131235959.123. */
    public static final String DATETIME_PATTERN_EEN = "yyyyMMddHHmmss.SSS";
    /** An EEN timestamp with the milliseconds cut to 000. */
    public static final String DATETIME_PATTERN_EEN_FLOOR_SECOND = "yyyyMMddHHmmss.000";
    public static final int NUM_MILLISECONDS_PER_SECOND = 1000;
    public static final int NUM_SECONDS_PER_MINUTE = 60;
    public static final int NUM_MINUTES_PER_HOUR = 60;
    public static final int NUM_SECONDS_PER_HOUR = NUM_SECONDS_PER_MINUTE * NUM_MINUTES_PER_HOUR;
    public static final int NUM_SECONDS_PER_DAY = 24 * NUM_SECONDS_PER_HOUR;
    public static final int NUM_MILLISECONDS_PER_DAY = NUM_SECONDS_PER_DAY * NUM_MILLISECONDS_PER_SECOND;
    /** How often the history timeline follows a playing clip. */
    public static final int UI_TICK_FREQUENCY_IN_MILLI_TIMELINE_FOR_VIDEOPLAYING = 500;
    //endregion

    //region Dashboard Pinch
    public static final float SCALE_FACTOR_DEFAULT = 1.0f;
    public static final float SCALE_FACTOR_MIN = 0.5f;
    public static final float SCALE_FACTOR_MAX = 2.0f;
    /** A pinch that ends at or above this factor zooms in one step. */
    public static final float SCALE_FACTOR_THRESHOLD_ZOOM_IN = 1.25f;
    /** A pinch that ends at or below this factor zooms out one step. */
    public static final float SCALE_FACTOR_THRESHOLD_ZOOM_OUT = 0.8f;
    //endregion

    //region Constructor
    private Constants() {
    }
    //endregion
}
