/*
 * Plays a camera's live stream through the SDK media player. The constructor registers this object
 * as the player's listener, routes touches on the container to a pan-and-zoom listener and builds
 * a cancelable buffering dialog. onResume shows the dialog and starts the player with a live item
 * carrying the camera id, a built URL, the session token and the API key; onPause pauses and
 * dismisses. Player callbacks run on the UI thread, where status tracks the error flag and
 * playback state shows or hides the dialog.
 */
package com.velmetec.mobileapp.activity.livevideo;

import android.support.v4.util.Pair;
import android.util.Log;
import android.widget.FrameLayout;

import com.velmetec.mobileapp.ActivityLiveVideo;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.constant.UtilConstants;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.view.android.PanAndZoomListener;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.lornelix.eensdk.android.listener.EENMediaPlayerListener;
import com.lornelix.eensdk.android.model.EENMediaItem;
import com.lornelix.eensdk.android.model.EENMediaPlayerPlaybackState;
import com.lornelix.eensdk.android.model.EENMediaPlayerStatus;
import com.lornelix.eensdk.android.player.EENMediaPlayer;

public class HolderLVVideoNative extends HolderLV_Base implements EENMediaPlayerListener, IHolderLVVideo {
  private final static String TAG = "HolderLVVideoNative";
  private final EENMediaPlayer _mediaPlayer;
  private PanAndZoomListener _panAndZoomListener;
  private boolean _didErrorOccur;
  private final ProgressDialog_EE _progressDialog;
  private String _videoFormat;
  private ActivityLiveVideo.ActivityLiveVideoHandler _handlerActivity;
  
  /**
   * The index starts at 1 and rises with each URL build; _info only grows and is never cleared.
   */
  private int _infoIndex = 1;
  private String _info = "";
  private String _error = "";

  public HolderLVVideoNative(ActivityLiveVideo.ActivityLiveVideoHandler handler, FrameLayout flVideoContainer,
      EENMediaPlayer mediaPlayer, String videoFormat) {
    super(handler);
    _handlerActivity = handler;
    _videoFormat = videoFormat;
    _mediaPlayer = mediaPlayer;
    _mediaPlayer.setListener(this);

    // The same listener handles zoomOutFull, so touch zoom and reset share one state.
    _panAndZoomListener = new PanAndZoomListener(flVideoContainer, _mediaPlayer, 0);
    flVideoContainer.setOnTouchListener(_panAndZoomListener);
    
    String buffering = _handlerActivity.getActivity().getResources().getString(R.string.livevideo_programmatic_bufferingVideo);
    _progressDialog = new ProgressDialog_EE(_handlerActivity.getContext(), buffering);
    // Being cancelable, the dialog can be closed with the back key even while buffering.
    _progressDialog.setCancelable(true);
  }

  @Override
  public void onResume() {
    if (!_progressDialog.isShowing()) {
      _progressDialog.show();
    }

    String cameraId = _handlerActivity.getCameraId();
    
    // The URL is rebuilt on every resume, so each resume adds one numbered entry to _info.
    EENMediaItem mediaItem = EENMediaItem.Builder.builderForLiveItem(cameraId, getUrlForVideo())
        .setAuthToken(UtilSharedPrefs.getVideoBankSessionId(_handlerActivity.getContext()))
        .setApiKey(Constants.API_KEY_EAGLEEYEVIEWER)
        .build();
    _mediaPlayer.startWithMediaItem(mediaItem);
  }

  @Override
  public void onPause() {
    _mediaPlayer.pause();

    if (_progressDialog.isShowing()) {
      _progressDialog.dismiss();
    }
  }

  @Override
  public boolean isVideoPlaying() {
    // Only Playing counts; Buffering or paused states report false.
    return _mediaPlayer.getPlaybackState() == EENMediaPlayerPlaybackState.Playing;
  }

  @Override
  public void hideMediaController() {
    // Nothing to do for the native player
  }

  @Override
  public void showMediaController() {
    // Nothing to do for the native player
  }

  @Override
  public String getInfo() {
    return _info;
  }

  @Override
  public void zoomOutFull() {
    _panAndZoomListener.zoomOutFull();
  }

  @Override
  public Pair<Integer, Integer> getVideoDimensions() {
    int width = _mediaPlayer.getMeasuredWidth();
    int height = _mediaPlayer.getMeasuredHeight(); 
    return new Pair<Integer, Integer>(width, height);
  }

  @Override
  public void onStatusChanged(EENMediaPlayer player, EENMediaPlayerStatus status) {
    Log.i(TAG, "onStatusChanged()::" + status);

    _handlerActivity.getActivity().runOnUiThread(() -> {
      switch (status) {
        case ReadyToPlay:
          // ReadyToPlay clears the error flag; Failed sets it and keeps the reason for the next
          // info entry.
          _didErrorOccur = false;
          break;
        case Failed:
          _didErrorOccur = true;
          _error = _mediaPlayer.getFailureReason().toString();
        default:
          break;
      }
    });
  }

  @Override
  public void onPlaybackStateChanged(EENMediaPlayer player, EENMediaPlayerPlaybackState playbackState) {
    Log.i(TAG, "onPlaybackStateChanged()::" + playbackState);

    _handlerActivity.getActivity().runOnUiThread(() -> {
      switch (playbackState) {
        case Playing:
          // Playing hides the buffering dialog, and Buffering shows it again.
          _progressDialog.dismiss();
          break;
        case Buffering:
          _progressDialog.show();
        default:
          break;
      }
    });
  }

  @Override
  public void donePressed(EENMediaPlayer player) {
    Log.i(TAG, "donePressed()::");
  }

  /**
   * Called before the player starts, so an entry records the previous session's error state; with
   * index 1 and no error it reads "1: " plus the URL, then "Did error occur in MediaPlayer:
   * false".
   */
  private String getUrlForVideo() {
    String result = "https://" + UtilConstants.getUrlSubdomain(_handlerActivity.getContext()) + ".videocloud.example";

    _info += _infoIndex + ": " + result + "\n";
    _info += "Did error occur in MediaPlayer: " + _didErrorOccur + "\n";
    if (_didErrorOccur) {
      _info += _error + "\n";
    }
    _info += "\n\n";
    _infoIndex++;

    return result;
  }
}
