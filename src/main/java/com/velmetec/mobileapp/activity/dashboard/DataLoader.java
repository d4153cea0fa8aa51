package com.velmetec.mobileapp.activity.dashboard;

import android.util.Log;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENLayout;
import com.velmetec.mobileapp.pojo.EENDeviceList;
import com.velmetec.mobileapp.pojo.EENLayoutDetails;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads what the dashboard shows, one request after the other: the signed-in user, the device
 * list (then the tag pages are built), the layouts (then the layout pages are built), and last
 * the previews of the page shown. A failed request leaves the stored data as it is, and the next
 * step goes on with it. The activity starts it only while the device is connected.
 */
public class DataLoader {

	private static final String TAG = "DataLoader";

	/**
	 * Set once a loader of this process has finished, so a dashboard resumed later can build its
	 * pages from the stored data before its own load ends.
	 */
	private static boolean _isLoaderCompleted;

	private final ActivityDashboard.ActivityDashboardHandler _handler;

	public DataLoader(ActivityDashboard.ActivityDashboardHandler handler) {
		_handler = handler;
	}

	public boolean isLoaderCompleted() {
		return _isLoaderCompleted;
	}

	public void startLoader() {
		_handler.progressDialogSetMessage(_handler.getResourceString(R.string.dashboard_programmatic_gettingUsers));
		_handler.progressDialogShow();

		UtilHttpUser.get(_handler.getContext(), new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				try (Realm realm = Realm.getDefaultInstance()) {
					EENUser.createFromJsonNoDelete(realm, response);
				}
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.w(TAG, "startLoader()::user::" + statusCode, throwable);
			}

			@Override
			public void onFinish_EE() {
				loadDevices();
			}
		});
	}

	private void loadDevices() {
		_handler.progressDialogSetMessage(_handler.getResourceString(R.string.dashboard_programmatic_gettingDevices));

		UtilHttpList.devicesGet(_handler.getContext(), new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, final JSONArray responseArray, String responseString) {
				try (Realm realm = Realm.getDefaultInstance()) {
					realm.executeTransaction(r -> new EENDeviceList(responseArray, r).updateDevices(r));
				}
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.w(TAG, "loadDevices()::" + statusCode, throwable);
			}

			@Override
			public void onFinish_EE() {
				if (_handler.isFinishing()) {
					return;
				}
				_handler.initializeTags();
				loadLayouts();
			}
		});
	}

	private void loadLayouts() {
		_handler.progressDialogSetMessage(_handler.getResourceString(R.string.dashboard_programmatic_gettingLayouts));

		UtilHttpList.layoutsGet(_handler.getContext(), new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, final JSONArray responseArray, String responseString) {
				try (Realm realm = Realm.getDefaultInstance()) {
					realm.executeTransaction(r -> EENLayout.updateLayouts(r, responseArray));
				}
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.w(TAG, "loadLayouts()::" + statusCode, throwable);
			}

			@Override
			public void onFinish_EE() {
				if (_handler.isFinishing()) {
					return;
				}
				showLayouts();
				loadPreviews();

				_isLoaderCompleted = true;
				_handler.progressDialogDismiss();
			}
		});
	}

	/** Builds the layout pages from the stored layouts, in index order. */
	private void showLayouts() {
		try (Realm realm = Realm.getDefaultInstance()) {
			List<EENLayout> layouts = realm.where(EENLayout.class).sort("index").findAll();
			_handler.initializeLayouts(layouts);
			for (EENLayout layout : layouts) {
				EENLayoutDetails details = layout.getDetails(realm);
				if (details != null) {
					_handler.initializeLayout(details);
				}
			}
			_handler.onLayoutsLoaded(layouts.isEmpty());
		}
	}

	/**
	 * Selects the page shown once more, so the dashboard subscribes its cameras to the poll and
	 * fetches the previews it lacks.
	 */
	private void loadPreviews() {
		int index = EagleEyeApplication.lastLayout;
		((ActivityDashboard) _handler.getActivity()).onNewPageSelected(index, index);
	}
}
