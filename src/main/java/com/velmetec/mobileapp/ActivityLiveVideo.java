/*
 * Plays live video for one camera. The camera id comes from the launching intent, and the video
 * format comes from the intent or, when empty, from UtilEEVideo. onCreate builds the native player
 * inside a frame layout and hands it to the video holder, then creates the PTZ and gesture
 * holders, which all reach the activity through the inner handler class. Each orientation change
 * shows or hides the action bar, moves the PTZ label and passes the video's size to the gesture
 * holder. PTZ mode is toggled from the menu or left with Back, and its menu item becomes visible
 * only once PTZ is initialized and both the user and the camera allow PTZ control.
 */
package com.velmetec.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.activity.livevideo.HolderLVGestures;
import com.velmetec.mobileapp.activity.livevideo.HolderLVPTZ;
import com.velmetec.mobileapp.activity.livevideo.HolderLVVideoNative;
import com.velmetec.mobileapp.activity.livevideo.IHolderLVVideo;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.enum_ee.E_DeploymentType;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.util.UtilIntent;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.UtilView;
import com.velmetec.mobileapp.util.eagleeye.UtilEEVideo;
import com.velmetec.mobileapp.view.dialog.DialogText;
import com.lornelix.eensdk.android.player.EENMediaPlayer;

import io.realm.Realm;

public class ActivityLiveVideo extends Activity_Base {
    private static final String TAG = "ActivityLiveVideo";

    /**
     * Upper bound on what the info dialog shows; the send-info email gets the full text.
     */
    private static final int INFO_TRIMMED_LENGTH = 600; // chars

    public static final String EXTRA_VIDEO_FORMAT = "extra.VIDEO_FORMAT";
    public static final String EXTRA_CAMERA_ID = "extra.CAMERA_ID";

    private ActivityLiveVideoHandler _handler = new ActivityLiveVideoHandler();

    private EENMediaPlayer _mediaPlayer;
    private FrameLayout _mediaPlayerContainer;

    private IHolderLVVideo _holderVideo;
    private HolderLVPTZ _holderPTZ;
    private HolderLVGestures _holderGestures;

    /**
     * Created in onCreate on the main thread, so resize tasks posted to it run on the UI thread
     * after the current layout callback.
     */
    private Handler _layoutChangeHandler;

    private String _cameraId;
    private MenuItem _ptzModeMenuItem;

    /**
     * The orientation the player was last resized for. It starts as portrait, so the first
     * landscape layout counts as a change.
     */
    private int _screenOrientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_livevideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        _layoutChangeHandler = new Handler();

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            // Returns before any holder or player is created, which is why destroyPlayer checks
            // for null.
            finish();

            return;
        }

        _cameraId = extras.getString(EXTRA_CAMERA_ID);

        // The empty default makes a missing extra and an empty one both fall back to the stored
        // format.
        String videoFormat = extras.getString(EXTRA_VIDEO_FORMAT, "");
        if (videoFormat.isEmpty()) {
            videoFormat = UtilEEVideo.getVideoFormat(this);
        }

        // Must run before the video holder is built, because that holder takes the player and
        // container set here.
        initPlayer();

        _holderVideo = new HolderLVVideoNative(_handler, _mediaPlayerContainer, _mediaPlayer, videoFormat);

        _holderPTZ = new HolderLVPTZ(_handler);
        _holderGestures = new HolderLVGestures(_handler);

        // Applies the current orientation's layout once at start; the Configuration overload only
        // runs on later changes.
        onConfigurationChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _holderVideo.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        _holderVideo.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyPlayer();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves PTZ mode; a second Back does the default action.
        if (_holderPTZ.isPTZModeOn()) {
            ptzModeOff();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        onConfigurationChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Development deployments get the extended menu; all others get the plain one.
        getMenuInflater().inflate(Constants.DEPLOYMENT_TYPE == E_DeploymentType.DEVELOPMENT ?
                R.menu.menu_livevideo_extended : R.menu.menu_livevideo, menu);

        _ptzModeMenuItem = menu.findItem(R.id.menu_livevideo_ptzMode);
        // PTZ may be ready before the menu is created or rebuilt: the same rule applies then.
        if (_holderPTZ.isInitialized()) {
            _handler.ptzInitialized();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_livevideo_ptzMode:
                if (!_holderPTZ.isPTZModeOn()) {
                    ptzModeOn();
                } else {
                    ptzModeOff();
                }

                return true;
            case R.id.menu_livevideo_showInfo:
                String info = _holderVideo.getInfo();

                // For example, a 1000-character info text is cut to its first 600 characters.
                if (info.length() > INFO_TRIMMED_LENGTH) {
                    info = info.substring(0, INFO_TRIMMED_LENGTH);
                }

                DialogText dialogText = new DialogText(this, getString(R.string.info));
                dialogText.setTVBody(info);
                dialogText.show();

                return true;
            case R.id.menu_livevideo_sendInfo:
                // The email carries the untrimmed info.
                Intent sendIntent = UtilIntent.getSendEmailIntent(getString(R.string.live_video_info), _holderVideo.getInfo());

                startActivity(sendIntent);

                return true;
            case R.id.menu_livevideo_isVideoPlaying:
                UtilToast.showToast(this, getString(R.string.is_video_playing_prefix) + " " + _holderVideo.isVideoPlaying());

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onConfigurationChanged() {
        TextView tv = findViewById(R.id.activity_livevideo_tv_ptzModeEnabled);

        if (UtilScreen.isOrientationPortrait(this)) {
            if (getActionBar() != null) {
                getActionBar().show();
            }

            // In portrait the label sits at the top left, because the action bar is shown.
            tv.setX(0);
            tv.setY(0);

        } else if (UtilScreen.isOrientationLandscape(this)) {
            if (getActionBar() != null) {
                getActionBar().hide();
            }

            tv.setX(0);
            // Moves the label below the hidden bar's space by adding the bar height to its current
            // Y; for example, Y 0 with a 56 px bar gives 56.
            tv.setY(UtilView.getActionBarHeight(getApplicationContext()) + tv.getY());
        }

        // The gesture area follows the video's current size after each orientation change.
        Pair<Integer, Integer> videoDimensions = _holderVideo.getVideoDimensions();
        _holderGestures.updateGestureDimensions(videoDimensions.first, videoDimensions.second);
    }

    private void initPlayer() {
        _mediaPlayerContainer = findViewById(R.id.activity_livevideo_framelayout);

        _mediaPlayer = new EENMediaPlayer(getApplicationContext());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        _mediaPlayerContainer.addView(_mediaPlayer, lp);

        _mediaPlayer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int playerWidth = _mediaPlayer.getMeasuredWidth();
            int playerHeight = _mediaPlayer.getMeasuredHeight();

            int screenWidth = UtilScreen.getWidthInPx(getApplicationContext());
            int screenHeight = UtilScreen.getHeightInPx(getApplicationContext());

            // Both the width and the height must differ from the screen's, and the orientation
            // must differ from the last one recorded. For example, a 1080x608 player on a
            // 1920x1080 landscape screen after portrait passes.
            boolean detectedLayoutChange = (playerWidth != screenWidth) && (playerHeight != screenHeight);
            boolean orientationChanged = _screenOrientation != UtilScreen.getOrientation(getApplicationContext());

            if (detectedLayoutChange && orientationChanged) {
                _screenOrientation = UtilScreen.getOrientation(getApplicationContext());

                // Deferred, so the new size is applied after the current layout pass instead of
                // inside this callback.
                _layoutChangeHandler.post(() -> {
                    ViewGroup.LayoutParams lp1 = _mediaPlayer.getLayoutParams();
                    lp1.width = screenWidth;
                    lp1.height = screenHeight;
                    _mediaPlayer.setLayoutParams(lp1);
                });
            }
        });
    }

    private void destroyPlayer() {
        // the player is never created when the activity finishes early in onCreate
        if (_mediaPlayer == null) {
            return;
        }

        // Taken out of the container before it is destroyed, then nulled so a repeat call returns
        // early.
        _mediaPlayerContainer.removeView(_mediaPlayer);
        _mediaPlayer.destroy();
        _mediaPlayer = null;
    }

    /**
     * Zooms fully out and shows the controls; the menu item must already exist, as this is reached
     * from the menu.
     */
    private void ptzModeOn() {
        _holderPTZ.ptzModeOn();
        _holderVideo.zoomOutFull();
        _holderVideo.showMediaController();

        _ptzModeMenuItem.setChecked(true);
    }

    private void ptzModeOff() {
        _holderPTZ.ptzModeOff();
        _holderVideo.hideMediaController();

        _ptzModeMenuItem.setChecked(false);
    }

    /**
     * Gives the video, PTZ and gesture holders access to the activity, its views, the camera id
     * and the gesture size.
     */
    public class ActivityLiveVideoHandler {
        public Activity getActivity() {
            return ActivityLiveVideo.this;
        }

        public Context getContext() {
            // Unlike getContext in the dashboard's handler, this returns the activity itself.
            return ActivityLiveVideo.this;
        }

        public View findViewById(int id) {
            return ActivityLiveVideo.this.findViewById(id);
        }

        public String getCameraId() {
            return _cameraId;
        }

        public void ptzInitialized() {
            // PTZ can be ready before the options menu exists. onCreateOptionsMenu then applies
            // this rule when it creates the menu.
            if (_ptzModeMenuItem == null) {
                return;
            }

            // Uses a short-lived Realm closed by try-with-resources. The item is only made visible
            // here and is never hidden.
            try (Realm realm = Realm.getDefaultInstance()) {
                if (EENUser.get(realm).can_controlPTZ() && EENCamera.get(realm, _cameraId).realmGet$device_permissions().can_editPtz()) {
                    _ptzModeMenuItem.setVisible(true);
                }
            }
        }

        /**
         * Called with the video's size when playback starts, so gestures match the video and not
         * the container.
         */
        public void onVideoStart(int videoWidth, int videoHeight) {
            _holderGestures.updateGestureDimensions(videoWidth, videoHeight);
        }

        public Pair<Integer, Integer> getGestureDimensions() {
            return _holderGestures.getGestureDimensions();
        }

        public String getTag() {
            return TAG;
        }
    }
}
