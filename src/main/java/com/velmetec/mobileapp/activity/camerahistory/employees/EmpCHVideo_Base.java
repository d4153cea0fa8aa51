package com.velmetec.mobileapp.activity.camerahistory.employees;

/**
 * The video view as HolderCHVideo drives it, whatever player is behind it.
 */
public abstract class EmpCHVideo_Base {

    /** Resumes the current clip. */
    public abstract void start();

    /** Plays the recorded range of the camera; baseUrl is the video host. */
    public abstract void startWithInterval(String camera_id, String baseUrl, String timestamp_start, String timestamp_end);

    public abstract boolean isPlaying();

    public abstract void hide();

    public abstract void showView();

    public abstract void onPause();

    public abstract float getX();

    public abstract float getY();

    public abstract int getWidth();

    public abstract int getHeight();
}
