/*
 * Opens live video for a camera according to the connection rule in the user's settings. If the
 * settings allow the current connection, the screen starts at once. If there is a connection the
 * settings disallow, a dialog shows the Wi-Fi-only message, and confirming it starts the video
 * anyway. With no connection, a toast is shown. The camera ID goes in "extra.CAMERA_ID".
 */
package com.velmetec.mobileapp.util.eagleeye;

import android.app.Activity;
import android.content.Intent;

import com.velmetec.mobileapp.ActivityLiveVideo;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.UtilConnectivity;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.view.dialog.DialogText;

public class UtilEELiveVideo {

	public static void startActivityLiveVideo(Activity activity, String cameraId) {
		if(UtilConnectivity.isConnectedBasedOnSettings(activity)) {
			Intent intent = new Intent(activity, ActivityLiveVideo.class);
			intent.putExtra("extra.CAMERA_ID", cameraId);
			activity.startActivity(intent);
		}
		else if(UtilConnectivity.isConnectedButNotConnectedBasedOnSettings(activity)) {
			DialogText dialogText = new DialogText(
					activity,
					activity.getString(R.string.header),
					activity.getString(R.string.error_play_video_wifi_only)
			);
			dialogText.hideHeader();
			dialogText.show();

			// The listener dismisses the dialog first, then starts the same intent, bypassing the
			// setting for this one playback.
			dialogText.setDialogTextListener(() -> {
				dialogText.dismiss();
				Intent intent = new Intent(activity, ActivityLiveVideo.class);
				intent.putExtra("extra.CAMERA_ID", cameraId);
				activity.startActivity(intent);
			});
		}
		else {
			UtilToast.showToastNotConnectedToWifiOrData(activity);
		}
	}

}
