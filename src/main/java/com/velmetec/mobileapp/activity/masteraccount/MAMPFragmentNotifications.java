/*
 * Turns push notifications on or off for this device from a switch. Each flip calls
 * setPushEnabled. That method registers the device's push token with addToken or removes it with
 * removeToken, and only a success stores the new state in the "push" preferences. A missing token
 * or a failed request sets the switch back through setSwitchQuietly, so the screen keeps matching
 * the stored state.
 */
package com.velmetec.mobileapp.activity.masteraccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.fragment.Fragment_BasePageTitle;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notifications tab of the master account's profile: push notifications on this device, on
 * or off, by registering or removing the device's push token (url_push_token). The last
 * successful choice is remembered on the device.
 */
public class MAMPFragmentNotifications extends Fragment_BasePageTitle {
    private static final String TAG = "MAMPFragmentNotifications";
    private static final String PREFS_NAME = "push";
    private static final String KEY_IS_ENABLED = "isEnabled";

    private Switch _switchPush;
    /**
     * The listener is kept in a field so setSwitchQuietly can detach it and then attach the same
     * instance again.
     */
    private final CompoundButton.OnCheckedChangeListener _onCheckedChange = (buttonView, isChecked) -> setPushEnabled(isChecked);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_masteraccountmyprofile_notifications, container, false);

        _switchPush = (Switch) view.findViewById(R.id.fragment_masteraccountmyprofile_notifications_switch_push);
        // The switch starts from the stored flag, which is false if it was never saved. The flag
        // is set before the listener is attached, so this sends nothing.
        _switchPush.setChecked(getPrefs().getBoolean(KEY_IS_ENABLED, false));
        _switchPush.setOnCheckedChangeListener(_onCheckedChange);
        return view;
    }

    @Override
    public CharSequence getPageTitle() {
        // Asked by the tab indicator before the page is attached, so not through the fragment.
        return EagleEyeApplication.getGlobalContext().getString(R.string.mamp_pageTitle_notifications);
    }

    private void setPushEnabled(final boolean isEnabled) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // Without a token there is nothing to register, so the switch goes back to where it was.
        if (token == null) {
            UtilToast.showToast(getActivity(), getString(R.string.mamp_notifications_noToken));
            setSwitchQuietly(!isEnabled);
            return;
        }

        EagleEyeHttpResponseHandlerResultOnly handler = new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // The flag is saved only after the server accepts the change. getPrefs uses the
                // application context, so the save still works after the fragment has detached.
                getPrefs().edit().putBoolean(KEY_IS_ENABLED, isEnabled).apply();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // getString needs an attached fragment, so a detached fragment skips the toast and
                // the switch reset.
                if (getActivity() == null) return;
                UtilToast.showToast(getActivity(), getString(R.string.mamp_notifications_failure));
                // For example, turning the switch on when addToken fails shows a toast and sets
                // the switch back to off, while the stored flag stays false.
                setSwitchQuietly(!isEnabled);
            }
        };
        if (isEnabled) {
            // The same handler serves both requests; isEnabled decides what it stores or restores.
            UtilHttpUser.addToken(getActivity(), token, handler);
        } else {
            UtilHttpUser.removeToken(getActivity(), token, handler);
        }
    }

    /**
     * Puts the switch back without sending anything.
     */
    private void setSwitchQuietly(boolean isChecked) {
        // Without detaching the listener, setChecked would call setPushEnabled and send the
        // opposite request.
        _switchPush.setOnCheckedChangeListener(null);
        _switchPush.setChecked(isChecked);
        _switchPush.setOnCheckedChangeListener(_onCheckedChange);
    }

    private SharedPreferences getPrefs() {
        // Reads and writes the private "push" preferences file, which holds the last choice the
        // server accepted.
        return EagleEyeApplication.getGlobalContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
