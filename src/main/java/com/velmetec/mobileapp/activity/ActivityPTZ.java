/*
 * Opens the PTZ view for one camera. It reads the camera id from the intent and looks the camera
 * up in the default Realm to set the title and the stored preview image. It then forwards every
 * gesture of the camera view, together with that id, to HolderPTZModel. The inner handler gives
 * the holder the application context, the id and the activity's views.
 */
package com.velmetec.mobileapp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ptz.HolderPTZModel;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.view.ViewCameraPTZ;
import com.velmetec.mobileapp.view.ViewLVGestures;

import io.realm.Realm;

/**
 * Moves a PTZ camera (extra KEY_CAMERAID) to absolute positions: the camera's last preview fills
 * a gesture area whose taps, double taps, two-finger taps and swipes HolderPTZModel turns into
 * commands.
 */
public class ActivityPTZ extends Activity_Base {
    private static final String TAG = "ActivityPTZ";
    public static final String KEY_CAMERAID = "KEY_CAMERAID";

    private final ActivityPTZHandler _handler = new ActivityPTZHandler();
    private String _cameraId;
    private HolderPTZModel _holderPTZModel;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_ptz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null when the intent lacks the extra, and it is then passed on as is to the
        // lookup and to every gesture.
        _cameraId = getIntent().getStringExtra(KEY_CAMERAID);

        // The Realm instance is closed when the block ends. A camera that is not found leaves the
        // layout's default title and preview.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera camera = EENCamera.get(realm, _cameraId);
            if (camera != null) {
                setTitle(camera.realmGet$name());
                Bitmap preview = camera.getFileDataAsBitmap();
                if (preview != null) {
                    ((ImageView) findViewById(R.id.activity_ptz_iv_preview)).setImageBitmap(preview);
                }
            }
        }

        _holderPTZModel = new HolderPTZModel(_handler);

        ViewCameraPTZ viewCameraPTZ = findViewById(R.id.activity_ptz_viewcamera);
        viewCameraPTZ.setLVGesturesListener(new ViewLVGestures.ViewLVGesturesListener() {
            @Override
            public void onTap(float x, float y) {
                // x and y are passed on exactly as the gesture view reports them, and each
                // callback reads _cameraId at the moment it fires.
                _holderPTZModel.onTap(_cameraId, x, y);
            }

            @Override
            public void onDoubleTap() {
                _holderPTZModel.onDoubleTap(_cameraId);
            }

            @Override
            public void onTwoFingerTap() {
                _holderPTZModel.onTwoFingerTap(_cameraId);
            }

            @Override
            public void onSwipeUp() {
                _holderPTZModel.onSwipeUp(_cameraId);
            }

            @Override
            public void onSwipeDown() {
                _holderPTZModel.onSwipeDown(_cameraId);
            }

            @Override
            public void onSwipeLeft() {
                _holderPTZModel.onSwipeLeft(_cameraId);
            }

            @Override
            public void onSwipeRight() {
                _holderPTZModel.onSwipeRight(_cameraId);
            }
        });
    }

    /**
     * What HolderPTZModel may reach of this activity.
     */
    public class ActivityPTZHandler {
        public Context getContext() {
            return getApplicationContext();
        }

        public String getCameraId() {
            return _cameraId;
        }

        /**
         * Delegates to the activity so the holder can reach the views of activity_ptz.
         */
        public View findViewById(int id) {
            return ActivityPTZ.this.findViewById(id);
        }
    }
}
