package com.velmetec.mobileapp.activity.usersettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.fragment.Fragment_BasePageTitle;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Callback;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cameras page of a user's settings: the account's cameras, checked where the user may see
 * them. The user's record lists those as "camera_access" (camera ids); a change is sent whole.
 * FragmentUSLayouts does the same for layouts through {@link #loadItems} and {@link #getAccessKey}.
 */
public class FragmentUSCameras extends Fragment_BasePageTitle {
	private static final String KEY_CAMERA_ACCESS = "camera_access";

	ArrayAdapter<String> adapter;
	private final List<String> _itemIds = new ArrayList<>();
	private ListView _listView;
	private boolean _isUpdated;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_usersettings_list, container, false);
		final ActivityUserSettings.ActivityUserSettingsHandler handler = ((ActivityUserSettings) getActivity()).getActivityHandler();

		List<String> names = new ArrayList<>();
		_itemIds.clear();

		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names);
		_listView = (ListView) view.findViewById(R.id.fragment_usersettings_list_lv);
		_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		_listView.setAdapter(adapter);
		_listView.setOnItemClickListener((parent, v, position, id) -> {
			_isUpdated = true;
			handler.saveActionEnable();
		});

		final String userId = getArguments().getString("esn");
		// The items are those of the account being managed, as the server lists them; the user's
		// record, read after them, tells which to check.
		listGet(handler.getContext(), new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				loadItems(responseArray, _itemIds, names);
				adapter.notifyDataSetChanged();
				UtilHttpUser.get(handler.getContext(), userId, new EagleEyeHttpResponseHandlerResultOnly() {
					@Override
					public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
						JSONArray access = response == null ? null : response.optJSONArray(getAccessKey());
						for (int i = 0; access != null && i < access.length(); i++) {
							int position = _itemIds.indexOf(access.optString(i));
							if (position >= 0) _listView.setItemChecked(position, true);
						}
					}

					@Override
					public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
					}
				});
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
			}
		});
		return view;
	}

	/** Asks the server for the list of the items the page lists. */
	protected void listGet(Context context, Callback responseHandler) {
		UtilHttpList.devicesGet(context, responseHandler);
	}

	/** Fills the ids and names of the items the page lists from the server's list. */
	protected void loadItems(JSONArray list, List<String> ids, List<String> names) {
		// The cameras the store keeps of such a list (EENDeviceList.updateDevices), by name.
		List<JSONArray> cameras = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			JSONArray entry = list.optJSONArray(i);
			EENListDevice device = new EENListDevice();
			device.init(entry);
			if (!device.isBridge() && device.isAttached()) cameras.add(entry);
		}
		cameras.sort((a, b) -> a.optString(1).compareTo(b.optString(1)));
		for (JSONArray camera : cameras) {
			ids.add(EENListDevice.getId(camera));
			names.add(camera.optString(1));
		}
	}

	/** The key of the user's record that lists the items the user may see. */
	protected String getAccessKey() {
		return KEY_CAMERA_ACCESS;
	}

	@Override
	public CharSequence getPageTitle() {
		// Asked by the tab indicator before the page is attached, so not through the fragment.
		return EagleEyeApplication.getGlobalContext().getString(R.string.usersettings_pageTitle_cameras);
	}

	public boolean isUpdated() {
		return _isUpdated;
	}

	public void updatePostParams(JSONObject jsonobject) {
		if (!_isUpdated) {
			return;
		}
		JSONArray access = new JSONArray();
		for (int position = 0; position < _itemIds.size(); position++) {
			if (_listView.isItemChecked(position)) access.put(_itemIds.get(position));
		}
		try {
			jsonobject.put(getAccessKey(), access);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateAndReset() {
		_isUpdated = false;
	}
}
