package com.velmetec.mobileapp.activity.usersettings;

import android.content.Context;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.http.UtilHttpList;

import java.util.List;

import okhttp3.Callback;

import org.json.JSONArray;

/**
 * The layouts page of a user's settings: the account's layouts, checked where the user may see
 * them. The user's record lists those as "layout_access" (layout ids); a change is sent whole.
 */
public class FragmentUSLayouts extends FragmentUSCameras {
	private static final String KEY_LAYOUT_ACCESS = "layout_access";

	@Override
	protected void listGet(Context context, Callback responseHandler) {
		UtilHttpList.layoutsGet(context, responseHandler);
	}

	@Override
	protected void loadItems(JSONArray list, List<String> ids, List<String> names) {
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.optJSONObject(i).optString("id"));
			names.add(list.optJSONObject(i).optString("name"));
		}
	}

	@Override
	protected String getAccessKey() {
		return KEY_LAYOUT_ACCESS;
	}

	@Override
	public CharSequence getPageTitle() {
		// Asked by the tab indicator before the page is attached, so not through the fragment.
		return EagleEyeApplication.getGlobalContext().getString(R.string.usersettings_pageTitle_layouts);
	}
}
