package com.velmetec.mobileapp.activity.dashboard;

import android.util.Log;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.enum_ee.E_ScaleFactorMobile;
import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.models.EENLayout;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pocu.EENPageSettings;
import com.velmetec.mobileapp.pojo.EENLayoutDetails;
import com.velmetec.mobileapp.util.http.UtilHttpLayout;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates and saves layouts on the server and keeps the stored layouts in step. A layout is sent
 * as {"id", "name", "settings": {"aspect_ratio", "show_header", "show_border"}, "panes":
 * [{"camera_id", "size"}]}.
 */
public class HolderDaHttpLayout extends HolderDa_Base {

	private static final String TAG = "HolderDaHttpLayout";

	public HolderDaHttpLayout(ActivityDashboard.ActivityDashboardHandler handler, CompositeDisposable compositeDisposable) {
		super(handler);
	}

	/**
	 * Creates an empty layout with the name and the default settings (PUT), then reloads the
	 * layout list, so the new layout is stored with the index the server gave it, and hands its
	 * details to onSuccess.
	 */
	public void addLayout(String name, final RunnableP1<EENLayoutDetails> onSuccess, final Runnable onFailure) {
		JSONObject params = new JSONObject();
		try {
			params.put("name", name);
			params.put("settings", getSettingsJson(new EENPageSettings(E_ScaleFactorMobile.DEFAULT)));
			params.put("panes", new JSONArray());
		} catch (JSONException e) {
			Log.e(TAG, "addLayout()::Failed", e);
			onFailure.run();
			return;
		}

		UtilHttpLayout.put(_handlerActivity.getContext(), params, new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				loadLayout(response.optString("id"), onSuccess, onFailure);
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.w(TAG, "addLayout()::onFailure_EE()::" + statusCode, throwable);
				onFailure.run();
			}
		});
	}

	/** Stores the layout list and hands over the details of the layout with the id. */
	private void loadLayout(final String layoutId, final RunnableP1<EENLayoutDetails> onSuccess, final Runnable onFailure) {
		UtilHttpList.layoutsGet(_handlerActivity.getContext(), new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, final JSONArray responseArray, String responseString) {
				try (Realm realm = Realm.getDefaultInstance()) {
					realm.executeTransaction(r -> EENLayout.updateLayouts(r, responseArray));

					EENLayout layout = EENLayout.get(realm, layoutId);
					if (layout == null) {
						onFailure.run();
					} else {
						onSuccess.run(layout.getDetails(realm));
					}
				}
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.w(TAG, "loadLayout()::onFailure_EE()::" + statusCode, throwable);
				onFailure.run();
			}
		});
	}

	/**
	 * Sends the page's name, settings and panes, in grid order, as the layout's content (POST).
	 * On success the stored layout takes the server's answer.
	 */
	public void postLayout(EENLayoutPage page, final Runnable onSuccess, final Runnable onFailure) {
		JSONObject params = new JSONObject();
		try {
			params.put("id", page.layoutId);
			params.put("name", page.getName());
			params.put("settings", getSettingsJson(page.getSettings()));

			JSONArray panes = new JSONArray();
			for (EENLayoutPane pane : page.getPanes()) {
				panes.put(new JSONObject().put("camera_id", pane.getCameraId()).put("size", pane.getSize()));
			}
			params.put("panes", panes);
		} catch (JSONException e) {
			Log.e(TAG, "postLayout()::Failed", e);
			onFailure.run();
			return;
		}

		UtilHttpLayout.post(_handlerActivity.getContext(), params, new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, final JSONObject response, JSONArray responseArray, String responseString) {
				try (Realm realm = Realm.getDefaultInstance()) {
					realm.executeTransaction(r -> EENLayout.createOrUpdate(r, response));
				}
				onSuccess.run();
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				Log.w(TAG, "postLayout()::onFailure_EE()::" + statusCode, throwable);
				onFailure.run();
			}
		});
	}

	/** A ratio of null (none chosen) is left out. */
	private static JSONObject getSettingsJson(EENPageSettings settings) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("aspect_ratio", EENLayoutDetails.getAspectRatioJson(settings.getAspectRatio()));
		json.put("show_header", settings.getShowHeader());
		json.put("show_border", settings.getShowBorder());
		return json;
	}
}
