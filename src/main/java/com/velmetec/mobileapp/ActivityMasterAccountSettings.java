/*
 * Reads the owner account id from the stored user and fetches that account with
 * UtilHttpAccount.get. The fetched name and work hours fill the three fields. Save builds a JSON
 * body from the fields and posts it. Each request shows a progress dialog that onFinish_EE
 * dismisses after success or failure alike. A successful post shows a toast, returns RESULT_OK and
 * closes the screen; a failed one only shows a toast, so the edits remain.
 */
package com.velmetec.mobileapp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpAccount;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the master (owner) account: its name and its work hours ("HHmm" start and end).
 * Saving posts them to url_account and closes the screen with RESULT_OK.
 */
public class ActivityMasterAccountSettings extends Activity_Base {
    private static final String TAG = "ActivityMasterAccountSettings";

    /**
     * Set once in onCreate and used by both requests; the post sends it as "id".
     */
    private String _accountId;
    private EditText _etName, _etWorkStart, _etWorkEnd;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_masteraccountsettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _etName = (EditText) findViewById(R.id.activity_masteraccountsettings_et_name);
        _etWorkStart = (EditText) findViewById(R.id.activity_masteraccountsettings_et_workStart);
        _etWorkEnd = (EditText) findViewById(R.id.activity_masteraccountsettings_et_workEnd);

        // Only the id string is kept, and it is copied out before try-with-resources closes the
        // Realm.
        try (Realm realm = Realm.getDefaultInstance()) {
            _accountId = EENUser.get(realm).realmGet$owner_account_id();
        }
        // Started after the fields are looked up, because the success callback writes into them.
        httpAccountGet();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            httpAccountPost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void httpAccountGet() {
        final ProgressDialog_EE pd = new ProgressDialog_EE(this, getString(R.string.masteraccountsettings_programmatic_retrieving));
        pd.show();
        UtilHttpAccount.get(getApplicationContext(), _accountId, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // A body that is an array or not JSON leaves all fields blank without a toast.
                if (response == null) return;
                _etName.setText(response.optString("name"));
                JSONArray workHours = response.optJSONArray("work_hours");
                // Start and end are filled only for exactly two entries, e.g. ["0800","1700"]; any
                // other length leaves both blank.
                if (workHours != null && workHours.length() == 2) {
                    _etWorkStart.setText(workHours.optString(0));
                    _etWorkEnd.setText(workHours.optString(1));
                }
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // The fields keep whatever they held before.
                UtilToast.showToast(ActivityMasterAccountSettings.this, getString(R.string.masteraccountsettings_programmatic_retrievingFailure));
            }

            @Override
            public void onFinish_EE() {
                pd.dismiss();
            }
        });
    }

    private void httpAccountPost() {
        JSONObject params = new JSONObject();
        try {
            // A JSONException makes the method return before the dialog is shown, so nothing is
            // sent.
            params.put("id", _accountId);
            params.put("name", _etName.getText().toString());
            // The work hours are sent as two strings in start, end order, exactly as typed.
            params.put("work_hours", new JSONArray()
                    .put(_etWorkStart.getText().toString())
                    .put(_etWorkEnd.getText().toString()));
        } catch (JSONException e) {
            return;
        }

        final ProgressDialog_EE pd = new ProgressDialog_EE(this, getString(R.string.masteraccountsettings_programmatic_saving));
        pd.show();
        UtilHttpAccount.post(getApplicationContext(), params, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                UtilToast.showToast(ActivityMasterAccountSettings.this, getString(R.string.masteraccountsettings_programmatic_savingSuccess));
                // Lets the caller know the account was saved.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // The screen stays open with the edits, so Save can be pressed again.
                UtilToast.showToast(ActivityMasterAccountSettings.this, getString(R.string.masteraccountsettings_programmatic_savingFailure));
            }

            @Override
            public void onFinish_EE() {
                // Runs after both outcomes; after a success, finish has already been called.
                pd.dismiss();
            }
        });
    }
}
