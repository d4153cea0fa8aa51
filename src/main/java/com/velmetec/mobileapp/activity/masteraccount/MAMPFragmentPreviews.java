package com.velmetec.mobileapp.activity.masteraccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.fragment.Fragment_BasePageTitle;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilToast;

/**
 * The previews tab of the master account's profile: whether push notifications carry the camera's
 * preview picture. The notification service fetches one only while the "token" preference holds
 * a session key, so on stores the current one and off clears it.
 */
public class MAMPFragmentPreviews extends Fragment_BasePageTitle {
    private static final String TAG = "MAMPFragmentPreviews";
    /** Read by MyGcmListenerService. */
    private static final String PREFS_NAME = "token";
    private static final String KEY_TOKEN = "token";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_masteraccountmyprofile_previews, container, false);

        final Switch switchPreviews = (Switch) view.findViewById(R.id.fragment_masteraccountmyprofile_previews_switch_previews);
        switchPreviews.setChecked(!getPrefs().getString(KEY_TOKEN, "").isEmpty());
        switchPreviews.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String token = isChecked ? UtilAsyncHttpClient.getCookieStore().getAuthToken() : "";
            if (token == null) {
                // No session key yet: there is nothing to fetch previews with.
                UtilToast.showToast(getActivity(), getString(R.string.mamp_previews_noSession));
                buttonView.setChecked(false);
                return;
            }
            getPrefs().edit().putString(KEY_TOKEN, token).apply();
        });
        return view;
    }

    @Override
    public CharSequence getPageTitle() {
        // Asked by the tab indicator before the page is attached, so not through the fragment.
        return EagleEyeApplication.getGlobalContext().getString(R.string.mamp_pageTitle_previews);
    }

    private SharedPreferences getPrefs() {
        return EagleEyeApplication.getGlobalContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
