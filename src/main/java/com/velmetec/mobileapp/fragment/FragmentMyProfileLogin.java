/*
 * Shows the signed-in user's e-mail from the local Realm store and changes the password.
 * onCreateView binds the three password fields and the button. A click runs changePassword, which
 * checks the input locally and posts the current and new password through UtilHttpAaa. On success
 * it writes the new password into each account that UtilAccountAndroid.getAccounts returns, then
 * clears the fields. The response callbacks can arrive after the fragment has left its activity,
 * so each one checks getActivity before touching the UI.
 */
package com.velmetec.mobileapp.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilAccountAndroid;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login tab of the profile: shows the user's e-mail and changes the password. The new
 * password must be typed twice; the request carries the current and the new password.
 */
public class FragmentMyProfileLogin extends Fragment_BasePageTitle {

    private static final String TAG = "FragmentMyProfileLogin";

    /**
     * Set in onCreateView and read by changePassword. The only caller is the click listener
     * registered there, so they are bound whenever they are read.
     */
    private EditText _etCurrentPassword;
    private EditText _etNewPassword;
    private EditText _etConfirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myprofile_login, container, false);

        TextView tvEmail = (TextView) view.findViewById(R.id.fragment_myprofile_login_tv_email);
        // try-with-resources closes the Realm instance right after the read. The e-mail string is
        // already in the view by then. With no stored user, the view keeps its layout text.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENUser user = EENUser.get(realm);
            if (user != null) {
                tvEmail.setText(user.getEmail());
            }
        }

        _etCurrentPassword = (EditText) view.findViewById(R.id.fragment_myprofile_login_et_currentPassword);
        _etNewPassword = (EditText) view.findViewById(R.id.fragment_myprofile_login_et_newPassword);
        _etConfirmPassword = (EditText) view.findViewById(R.id.fragment_myprofile_login_et_confirmPassword);

        Button btnChange = (Button) view.findViewById(R.id.fragment_myprofile_login_btn_changePassword);
        btnChange.setOnClickListener(v -> changePassword());

        return view;
    }

    @Override
    public CharSequence getPageTitle() {
        // Asked by the tab indicator before the page is attached, so not through the fragment.
        return EagleEyeApplication.getGlobalContext().getString(R.string.myprofile_pageTitle_login);
    }

    private void changePassword() {
        String currentPassword = _etCurrentPassword.getText().toString();
        String newPassword = _etNewPassword.getText().toString();

        // An empty current or new password stops here with a toast and sends no request. The
        // confirmation needs no emptiness check of its own, because it must equal the non-empty
        // new password.
        if (TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(newPassword)) {
            UtilToast.showToast(getActivity(), getString(R.string.myprofile_error_passwordEmpty));
            return;
        }
        // The comparison is exact, so "abc" and "abc " count as a mismatch.
        if (!newPassword.equals(_etConfirmPassword.getText().toString())) {
            UtilToast.showToast(getActivity(), getString(R.string.myprofile_error_passwordMismatch));
            return;
        }

        // "current_password" and "password" are the field names the server receives, so renaming
        // them changes the request.
        JSONObject params = new JSONObject();
        try {
            params.put("current_password", currentPassword);
            params.put("password", newPassword);
        } catch (JSONException e) {
            return;
        }

        UtilHttpAaa.changePasswordPost(getActivity(), params, new EagleEyeHttpResponseHandler() {
            // The start and finish hooks do nothing, so no progress is shown while the request
            // runs.
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onFinish_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // The stored account signs in by itself on the next start, so it takes the new password.
                for (Account account : UtilAccountAndroid.getAccounts(EagleEyeApplication.getGlobalContext())) {
                    // This runs before the activity check and uses the application context. The
                    // stored accounts therefore get the new password even if the fragment has
                    // already gone.
                    AccountManager.get(EagleEyeApplication.getGlobalContext()).setPassword(account, newPassword);
                }
                if (getActivity() == null) {
                    return;
                }
                // The fields are cleared only on success, so a failed attempt keeps the typed
                // input for a retry.
                _etCurrentPassword.setText("");
                _etNewPassword.setText("");
                _etConfirmPassword.setText("");
                UtilToast.showToast(getActivity(), getString(R.string.myprofile_passwordChanged));
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                // Every failure shows the same message whatever the status code or body, and the
                // stored account passwords stay unchanged.
                UtilToast.showToast(getActivity(), getString(R.string.myprofile_error_passwordNotChanged));
            }
        });
    }
}
