/*
 * Loads the notice URLs for the stored user id into a list that also backs the adapter. Tapping a
 * row opens that URL with ACTION_VIEW. Accept sends the list as it stands with noticePut and calls
 * onNoticesAccepted only after the server reports success. ActivityTermsOfServiceSandbox overrides
 * that step to only close.
 */
package com.velmetec.mobileapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.velmetec.mobileapp.adapter.AdapterListText;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.eagleeye.UtilEEActivity;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shown after login to a user who has not accepted the current notices. The server lists them
 * (url_users_terms: {"urls": [...]}); each opens in the browser. Accept sends the same list back
 * and goes on as the login would.
 */
public class ActivityTermsOfService extends Activity_Base {
    private static final String TAG = "ActivityTermsOfService";

    /**
     * Filled in place and never reassigned, because the adapter holds this same list; it is also
     * the list sent on Accept.
     */
    private final List<String> _noticeUrls = new ArrayList<>();
    private AdapterListText _adapter;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_termsofservice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        disableHomeButton();

        ListView lvNotices = (ListView) findViewById(R.id.activity_termsofservice_lv_notices);
        _adapter = new AdapterListText(this, _noticeUrls);
        lvNotices.setAdapter(_adapter);
        // Rows match _noticeUrls one to one, so the position picks the URL shown in that row.
        lvNotices.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_noticeUrls.get(position)))));

        Button btnAccept = (Button) findViewById(R.id.activity_termsofservice_button_accept);
        // Accept can be pressed before the notices arrive; it then sends whatever the list holds
        // at that moment.
        btnAccept.setOnClickListener(v -> acceptNotices());

        getNotices();
    }

    /**
     * What follows the acceptance: the screen the login would have opened.
     */
    protected void onNoticesAccepted() {
        // Runs only after the server has accepted the notices.
        UtilEEActivity.navigateToActivityAfterLogin(this, null);
    }

    private void getNotices() {
        String userId;
        // The id string is copied out before the Realm is closed by try-with-resources.
        try (Realm realm = Realm.getDefaultInstance()) {
            userId = EENUser.get(realm).realmGet$id();
        }

        final ProgressDialog_EE pd = new ProgressDialog_EE(this, getString(R.string.termsofservice_programmatic_retrievingNotices));
        pd.show();
        UtilHttpUser.noticeGet(getApplicationContext(), userId, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // Cleared first so that each response replaces the list rather than adding to it.
                _noticeUrls.clear();
                // A missing "urls" key or a non-object body still counts as success and leaves the
                // list empty, with no toast.
                JSONArray urls = response == null ? null : response.optJSONArray("urls");
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    // optString turns a non-string entry into its text form and a missing entry
                    // into an empty string.
                    _noticeUrls.add(urls.optString(i));
                }
                _adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // The list keeps its previous contents, which are empty on the first load.
                UtilToast.showToast(ActivityTermsOfService.this, getString(R.string.termsofservice_programmatic_retrievingNoticesFailure));
            }

            @Override
            public void onFinish_EE() {
                pd.dismiss();
            }
        });
    }

    private void acceptNotices() {
        final ProgressDialog_EE pd = new ProgressDialog_EE(this, getString(R.string.termsofservice_programmatic_accepting));
        pd.show();
        UtilHttpUser.noticePut(getApplicationContext(), _noticeUrls, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                onNoticesAccepted();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // The screen stays open, so Accept can be pressed again.
                UtilToast.showToast(ActivityTermsOfService.this, getString(R.string.termsofservice_programmatic_acceptingFailure));
            }

            @Override
            public void onFinish_EE() {
                pd.dismiss();
            }
        });
    }
}
