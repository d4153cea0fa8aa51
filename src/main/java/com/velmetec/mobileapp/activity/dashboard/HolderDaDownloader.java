package com.velmetec.mobileapp.activity.dashboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.util.UtilToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the preview a pane shows as a JPEG in the app's pictures folder, named after the camera
 * and the preview's timestamp, and tells where.
 */
public class HolderDaDownloader extends HolderDa_Base {

	private static final String TAG = "HolderDaDownloader";

	public HolderDaDownloader(ActivityDashboard.ActivityDashboardHandler handler) {
		super(handler);
	}

	/** A camera with no preview yet saves nothing and says so. */
	public void saveImage(EENCamera camera) {
		Activity activity = _handlerActivity.getActivity();
		Bitmap bitmap = camera == null ? null : camera.getFileDataAsBitmap();
		File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (bitmap == null || folder == null) {
			_handlerActivity.showToast(R.string.dashboard_programmatic_saveImageFailure);
			return;
		}

		File file = new File(folder, camera.realmGet$id() + "_" + camera.realmGet$timestamp() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "saveImage()::Failed", e);
			_handlerActivity.showToast(R.string.dashboard_programmatic_saveImageFailure);
			return;
		}
		UtilToast.showToast(activity, activity.getString(R.string.dashboard_programmatic_saveImageSuccess, file.getAbsolutePath()));
	}
}
