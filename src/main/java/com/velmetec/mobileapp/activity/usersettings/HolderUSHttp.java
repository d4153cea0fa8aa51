/*
 * Builds one user-save request from the three settings pages and, on the server's reply, either
 * resets their pending state or leaves it in place for another try. save reads the three page
 * fragments from the handler and calls each of them in turn. refreshUser separately reads the user
 * back and writes it into the local Realm store.
 */
package com.velmetec.mobileapp.activity.usersettings;

import android.util.Log;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-settings requests: save posts the changes of all three pages to url_user in one
 * request; refreshUser stores the user as the server now has it.
 */
public class HolderUSHttp {
	private static final String TAG = "HolderUSHttp";

	private final ActivityUserSettings.ActivityUserSettingsHandler _handler;

	public HolderUSHttp(ActivityUserSettings.ActivityUserSettingsHandler handler) {
		_handler = handler;
	}

	/**
	 * onSaved runs after the server accepted the changes; on failure a toast says so and the
	 * changes stay pending.
	 */
	public void save(final Runnable onSaved) {
		final FragmentUSGeneral fragmentAccess = _handler.getFragmentAccess();
		final FragmentUSCameras fragmentCameras = _handler.getFragmentCameras();
		final FragmentUSLayouts fragmentLayouts = _handler.getFragmentLayouts();

		JSONObject params = new JSONObject();
		try {
			// The id tells the server which user the changes apply to. If it cannot be put, save
			// returns before any dialog or request, and onSaved is not run.
			params.put("id", _handler.getUserId());
		} catch (JSONException e) {
			return;
		}
		// Each page adds only its own changed keys, and the cameras and layouts pages use
		// different keys, so the pages do not overwrite one another and an unchanged page adds
		// nothing.
		fragmentAccess.updatePostParams(params);
		fragmentCameras.updatePostParams(params);
		fragmentLayouts.updatePostParams(params);

		final ProgressDialog_EE progressDialog = new ProgressDialog_EE(_handler.getActivity(),
				_handler.getResourceString(R.string.usersettings_programmatic_savingUserSettings));
		progressDialog.show();
		UtilHttpUser.post(_handler.getContext(), params, new EagleEyeHttpResponseHandler() {
			@Override
			public void onStart_EE() {
			}

			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				// Reset only on success, so a later save sends only changes made after this one.
				// On failure the flags stay set and the same changes are sent again.
				fragmentAccess.updateAndReset();
				fragmentCameras.updateAndReset();
				fragmentLayouts.updateAndReset();
				_handler.saveActionDisable();
				UtilToast.showToast(_handler.getContext(), _handler.getResourceString(R.string.usersettings_programmatic_savingUserSettingsSuccess));
				onSaved.run();
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.e(TAG, "save()::post()::Failed " + statusCode, throwable);
				UtilToast.showToast(_handler.getContext(), _handler.getResourceString(R.string.usersettings_programmatic_savingUserSettingsFailure));
			}

			@Override
			public void onFinish_EE() {
				// The progress dialog is closed here and not in the success or failure handler.
				progressDialog.dismiss();
			}
		});
	}

	public void refreshUser(String userId) {
		UtilHttpUser.get(_handler.getContext(), userId, new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				// try-with-resources closes the Realm instance after the user is written.
				try (Realm realm = Realm.getDefaultInstance()) {
					EENUser.createFromJsonNoDelete(realm, response);
				}
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.e(TAG, "refreshUser()::get()::Failed " + statusCode, throwable);
			}
		});
	}
}
