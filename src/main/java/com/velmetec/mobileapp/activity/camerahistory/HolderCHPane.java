package com.velmetec.mobileapp.activity.camerahistory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.view.ViewCHCamera;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.http.Header;

/**
 * The still picture of the camera history: a ViewCHCamera placed in the media window behind the
 * video frame, showing the latest preview fetched and its time in camera time. It starts with the
 * image stored for the camera.
 */
public class HolderCHPane {
    private static final String TAG = "HolderCHPane";

    private final ActivityCameraHistory.CameraHistoryHandler _handler;
    private final CompositeDisposable _compositeDisposable;
    private final ViewCHCamera _viewCamera;
    private String _cameraId;

    public HolderCHPane(ActivityCameraHistory.CameraHistoryHandler handler, CompositeDisposable compositeDisposable) {
        _handler = handler;
        _compositeDisposable = compositeDisposable;

        _viewCamera = new ViewCHCamera(handler.getActivity());
        _viewCamera.setGravity(Gravity.CENTER_VERTICAL);
        View videoFrame = handler.findViewById(R.id.activity_camerahistory_mediaWindow_framelayoutForVideo);
        ViewGroup mediaWindow = (ViewGroup) videoFrame.getParent();
        mediaWindow.addView(_viewCamera, mediaWindow.indexOfChild(videoFrame),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setCamera(handler.getCameraId());
    }

    /**
     * Shows the image and time stored for the camera.
     */
    public void setCamera(String cameraId) {
        _cameraId = cameraId;
        _viewCamera.updateView(cameraId);
    }

    public void show() {
        _viewCamera.setVisibility(View.VISIBLE);
    }

    public void hide() {
        _viewCamera.setVisibility(View.INVISIBLE);
    }

    /**
     * Portrait gives the picture a 4:3 box at full width; landscape lets it fill the media window.
     * The time label is placed again once the new size is laid out.
     */
    public void onConfigurationChanged() {
        if (UtilScreen.isOrientationPortrait(_handler.getContext())) {
            _viewCamera.changeCameraImageStyleToBlock();
        } else {
            ImageView ivCameraImage = _viewCamera.getCameraImage();
            ViewGroup.LayoutParams p = ivCameraImage.getLayoutParams();
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ivCameraImage.setLayoutParams(p);
        }
        _viewCamera.onConfigurationChanged(_cameraId);
    }

    /**
     * Decodes off the UI thread and shows the image on it, so callers on any thread may use it.
     * Bytes that are no image leave the pane as it was. With a camera id the time label is placed
     * over that camera's picture again after layout.
     */
    public void convertByteArrayToBitmapAndAttachToImageView(String timestamp, byte[] responseBytes, Header[] headers, String cameraId) {
        _compositeDisposable.add(Maybe.fromCallable(() -> BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Bitmap bitmap) -> {
                    _viewCamera.getCameraImage().setImageBitmap(bitmap);
                    TextView tvTimestamp = (TextView) _viewCamera.findViewById(R.id.view_camera_ch_timestamp);
                    tvTimestamp.setText(UtilDateTime.getTimestampHumanReadable(timestamp, _handler.getCameraUtcOffset()));
                    if (cameraId != null)
                        _viewCamera.onConfigurationChanged(cameraId);
                }, e -> Log.e(TAG, "convertByteArrayToBitmapAndAttachToImageView()::Failed", e)));
    }
}
