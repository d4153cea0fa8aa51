/*
 * Renders one camera tile: an image, an optional header with the camera name, a status label, a
 * recording indicator and a timestamp. Both updateView overloads return without changes on a null
 * pane or camera or a closed Realm, and otherwise run one helper per part in a fixed order. Header
 * visibility comes from pageSettings.getShowHeader(), and null settings mean the header is shown.
 * The timestamp and the green indicator each exist once inside the header and once inside the
 * image, and only the copy that fits the header state is made visible.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.pocu.EENPageSettings;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.eagleeye.UtilEEBitmaskDeviceStatus;

import io.realm.Realm;

public class ViewPane extends LinearLayout {

    private final static String TAG = "ViewPane";

    public TextView tvCameraName;
    public RelativeLayout rlHeader;
    public TextView tvTimestampInsideHeader; // only shown when header is visible
    public TextView tvTimestampInsideImage;  // only shown when header is invisible
    public ImageView ivGreenIndicator_insideImage; //only shown when header is invisible
    public ImageView ivGreenIndicator_insideHeader; //only shown when header is visible
    public ImageView ivImage;
    public TextView tvVideoImageLabel;

    public ViewPane(Context context) {
        super(context);
        initView();
    }

    public ViewPane(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewPane(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.view_pane, this);

        this.tvTimestampInsideHeader = (TextView) findViewById(R.id.view_camera_header_timestamp_insideheader);
        this.tvTimestampInsideImage = (TextView) findViewById(R.id.view_camera_header_timestamp_insideimage);
        this.ivGreenIndicator_insideImage = (ImageView) findViewById(R.id.view_camera_iv_greenindicator_insideimage);
        this.ivGreenIndicator_insideHeader = (ImageView) findViewById(R.id.view_camera_iv_greenindicator_insideheader);
        this.ivImage = (ImageView) findViewById(R.id.view_camera_iv_cameraimage);
        this.tvVideoImageLabel = (TextView) findViewById(R.id.view_camera_tv_videoimagelabel);
        this.tvCameraName = (TextView) findViewById(R.id.view_camera_header_cameraname);
        this.rlHeader = (RelativeLayout) findViewById(R.id.view_camera_header);

        // Starts with a transparent drawable so an empty pane shows nothing until the first
        // update.
        this.ivImage.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));
    }

    public void updateView(EENLayoutPane eenLayoutPane, EENPageSettings pageSettings, Realm realm) {
        if (eenLayoutPane == null)
            return;
        // realm must not be null, since only its closed state is checked.
        if (realm.isClosed())
            return;

        // The pane only points to a camera, which is looked up in the Realm; a null result is
        // handled by the overload it delegates to.
        EENCamera cameraEEN = eenLayoutPane.getCamera(realm);
        updateView(cameraEEN, pageSettings, realm);
    }

    public void updateView(EENCamera eenCamera, EENPageSettings pageSettings, Realm realm) {
        if (eenCamera == null) {
            return;
        }
        if (realm.isClosed()) {
            return;
        }

        // refresh view
        updateView_SetPadding();
        updateView_SetImage(eenCamera);
        updateView_SetHeader(eenCamera, pageSettings);
        // Must run before the timestamp step: it forces the in-header timestamp visible, and
        // updateView_SetTimestamp then sets the visibility that matches the header.
        updateView_SetDeviceStatus(eenCamera, realm);
        updateView_SetRecordingIndicator(eenCamera, pageSettings);
        updateView_SetTimestamp(eenCamera, pageSettings, realm);
    }

    private void updateView_SetPadding() {
        // no padding around the pane
        int px0 = UtilScreen.convertDpToPx(getContext(), 0);
        setPadding(px0, px0, px0, px0);
    }

    private void updateView_SetImage(EENCamera eenCamera) {
        Bitmap bitmap = eenCamera.getFileDataAsBitmap();
        if (bitmap != null) {
            // The scale type is only set when a bitmap exists; with no bitmap the transparent
            // drawable is shown and the scale type stays as it was.
            ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (bitmap != null) {
            ivImage.setImageBitmap(bitmap);
        } else {
            ivImage.setImageDrawable(getResources().getDrawable(R.drawable.pixel_invisible));
        }
    }

    private void updateView_SetHeader(EENCamera eenCamera, EENPageSettings pageSettings) {
        boolean shouldShowHeader = true;

        // the header is shown unless page settings are given and ask to hide it
        if (pageSettings != null && !pageSettings.getShowHeader()) {
            shouldShowHeader = false;
        }

        if (shouldShowHeader) {
            this.rlHeader.setVisibility(View.VISIBLE);
            // The camera name is only written when the header is shown; a hidden header keeps
            // whatever text it had.
            tvCameraName.setText(eenCamera.realmGet$name());
        } else {
            this.rlHeader.setVisibility(View.GONE);
        }
    }

    private void updateView_SetDeviceStatus(EENCamera eenCamera, Realm realm) {
        // preparation
        tvTimestampInsideHeader.setVisibility(VISIBLE);
        // Resets the header background on every call, so a reused pane does not keep an older
        // look.
        rlHeader.setBackground(getResources().getDrawable(R.drawable.selector_background_videoitemheader));

        int iDeviceStatus = eenCamera.realmGet$device_status();
        boolean isHold = eenCamera.realmGet$isHold();
        boolean isOnline = UtilEEBitmaskDeviceStatus.isOnline(iDeviceStatus);
        boolean isOff = UtilEEBitmaskDeviceStatus.isOff(iDeviceStatus);
        boolean isOffline = UtilEEBitmaskDeviceStatus.isOffline(iDeviceStatus);
        boolean isInternetOffline = UtilEEBitmaskDeviceStatus.isInternetOffline(iDeviceStatus);

        // first case: the user may view previews but this camera does not allow it
        // second case: a master user viewing another account with master video disabled
        EENUser eenUser = EENUser.get(realm);
        // Both hiding cases keep the bitmap but set its alpha to 0 and put a light grey background
        // behind it, so only the yellow label shows.
        if (eenUser.can_viewPreviews() && !eenCamera.realmGet$device_permissions().can_viewPreviews()) {
            tvVideoImageLabel.setText(R.string.toast_no_preview);
            tvVideoImageLabel.setTextColor(getResources().getColor(R.color.yellow));
            ivImage.setImageAlpha(0);
            ivImage.setBackgroundColor(getResources().getColor(R.color.gray_light));
        } else if (!eenUser.realmGet$owner_account_id().equalsIgnoreCase(eenUser.realmGet$active_account_id()) && eenUser.realmGet$is_master() == 1 && eenUser.realmGet$permissions().realmGet$is_master_video_disabled()) {
            tvVideoImageLabel.setText(R.string.private_string);
            tvVideoImageLabel.setTextColor(getResources().getColor(R.color.yellow));
            ivImage.setImageAlpha(0);
            ivImage.setBackgroundColor(getResources().getColor(R.color.gray_light));
        } else {
            // background cleanup: undo the hiding above
            ivImage.setImageAlpha(255);
            // Clears the grey background set by the hiding branches, so a pane that was hidden
            // before shows its image again.
            ivImage.setBackground(null);

            // When several flags hold, the first in this order decides the label: hold, online,
            // off, internet offline, offline. Online leaves the label empty, so its colour is not
            // set.
            if (isHold) {
                tvVideoImageLabel.setText(getResources().getString(R.string.camera_state_hold));
                tvVideoImageLabel.setTextColor(getResources().getColor(R.color.gray_light));
            } else if (isOnline) {
                tvVideoImageLabel.setText("");
            } else if (isOff) {
                tvVideoImageLabel.setText(getResources().getString(R.string.camera_state_off));
                tvVideoImageLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (isInternetOffline) {
                tvVideoImageLabel.setText(getResources().getString(R.string.camera_state_internet_offline));
                tvVideoImageLabel.setTextColor(getResources().getColor(R.color.red));
            } else if (isOffline) {
                tvVideoImageLabel.setText(getResources().getString(R.string.camera_state_offline));
                tvVideoImageLabel.setTextColor(getResources().getColor(R.color.red));
            } else {
                // A status that matches none of the flags is labelled offline in red, the same as
                // an explicit offline status.
                tvVideoImageLabel.setText(getResources().getString(R.string.camera_state_offline));
                tvVideoImageLabel.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    private void updateView_SetRecordingIndicator(EENCamera eenCamera, EENPageSettings pageSettings) {
        boolean isRecording = UtilEEBitmaskDeviceStatus.isRecording(eenCamera.realmGet$device_status());
        boolean shouldShowHeader = true;

        if (pageSettings != null) {
            // if we CAN show header
            // show regular green indicator, not the one in image view

            // if we CANNOT show header
            // show green indicator in image view, not the one in header
            if (!pageSettings.getShowHeader())
                shouldShowHeader = false;
        }

        // Recording with a header shows the header indicator; recording without one shows the
        // image indicator; not recording hides both.
        if (isRecording && shouldShowHeader) {
            this.ivGreenIndicator_insideImage.setVisibility(GONE);
            this.ivGreenIndicator_insideHeader.setVisibility(VISIBLE);
        } else if (isRecording) {
            this.ivGreenIndicator_insideImage.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the indicator's space in the header layout, so the
            // other header items do not shift.
            this.ivGreenIndicator_insideHeader.setVisibility(INVISIBLE);
        } else {
            this.ivGreenIndicator_insideImage.setVisibility(GONE);
            this.ivGreenIndicator_insideHeader.setVisibility(INVISIBLE);
        }
    }

    private void updateView_SetTimestamp(EENCamera eenCamera, EENPageSettings pageSettings, Realm realm) {
        boolean shouldShowHeader = true;
        if (pageSettings != null && !pageSettings.getShowHeader()) {
            shouldShowHeader = false;
        }

        if (shouldShowHeader) {
            tvTimestampInsideHeader.setVisibility(VISIBLE);
            tvTimestampInsideImage.setVisibility(GONE);
        } else {
            tvTimestampInsideHeader.setVisibility(GONE);
            tvTimestampInsideImage.setVisibility(VISIBLE);
        }
        // A camera on hold keeps both timestamp texts as they were; only their visibility is
        // updated above.
        if (eenCamera.realmGet$isHold()) {
            return;
        }
        // update timestamp
        EENUser eenUser = EENUser.get(realm);
        // The same text goes to both timestamp views, so switching the header on or off needs no
        // new lookup.
        String timestampHumanReadable = UtilDateTime.getTimestampHumanReadable(eenCamera, eenUser);
        tvTimestampInsideHeader.setText(timestampHumanReadable);
        tvTimestampInsideImage.setText(timestampHumanReadable);
    }
}
