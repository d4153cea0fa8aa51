package com.velmetec.mobileapp.activity.usersettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.fragment.Fragment_BasePageTitle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The general page of a user's settings: when the user may sign in (the access period).
 */
public class FragmentUSGeneral extends Fragment_BasePageTitle {
	private final List<EmpUS_Base> _employees = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_usersettings_access, container, false);

		ActivityUserSettings.ActivityUserSettingsHandler handler = ((ActivityUserSettings) getActivity()).getActivityHandler();
		_employees.clear();
		_employees.add(new EmpUSGeneralAccessPeriod(handler, view));
		return view;
	}

	@Override
	public CharSequence getPageTitle() {
		// Asked by the tab indicator before the page is attached, so not through the fragment.
		return EagleEyeApplication.getGlobalContext().getString(R.string.usersettings_pageTitle_general);
	}

	public boolean isUpdated() {
		for (EmpUS_Base employee : _employees) {
			if (employee.isUpdated()) return true;
		}
		return false;
	}

	public void updatePostParams(JSONObject jsonobject) {
		for (EmpUS_Base employee : _employees) {
			employee.updatePostParams(jsonobject);
		}
	}

	public void updateAndReset() {
		for (EmpUS_Base employee : _employees) {
			employee.updateAndReset();
		}
	}
}
