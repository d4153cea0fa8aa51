package com.velmetec.mobileapp.activity.livevideo;

import android.support.v4.util.Pair;

/**
 * Common contract for live video holders, so the activity can drive playback without knowing which
 * player is behind it.
 */
public interface IHolderLVVideo {

  void onResume();
  void onPause();

  /**
   * Hides the media controller.
   */
  void hideMediaController();

  /**
   * Shows the media controller.
   */
  void showMediaController();

  /**
   * Indicates if the holder's video is currently playing.
   */
  boolean isVideoPlaying();

  /**
   * Returns a description of the video status for logging and debugging.
   */
  String getInfo();

  /**
   * Returns the dimensions of video container used in the holder.
   *
   * @return Pair is a tuple where the first element is the width and the second element is the height.
   */
  Pair<Integer, Integer> getVideoDimensions();

  /**
   * Zooms the video fully out.
   */
  void zoomOutFull();
}
