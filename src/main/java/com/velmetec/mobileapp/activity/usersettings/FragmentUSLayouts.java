package com.velmetec.mobileapp.activity.usersettings;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.pojo.EENLayoutDetails;

import io.realm.Realm;

import java.util.List;

/**
 * The layouts page of a user's settings: the account's layouts, checked where the user may see
 * them. The user's record lists those as "layout_access" (layout ids); a change is sent whole.
 */
public class FragmentUSLayouts extends FragmentUSCameras {
	private static final String KEY_LAYOUT_ACCESS = "layout_access";

	@Override
	protected void loadItems(Realm realm, List<String> ids, List<String> names) {
		for (EENLayoutDetails layout : realm.where(EENLayoutDetails.class).findAll()) {
			ids.add(layout.realmGet$id());
			names.add(layout.realmGet$name());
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
