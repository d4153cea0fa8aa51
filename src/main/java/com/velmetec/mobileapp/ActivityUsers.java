/*
 * Loads the account's users into two parallel lists, one of ids and one of display texts. The
 * adapter shows the texts, and a tap reads the id at the same position to open
 * ActivityUserSettings. Each successful response rebuilds both lists.
 */
package com.velmetec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.velmetec.mobileapp.activity.usersettings.ActivityUserSettings;
import com.velmetec.mobileapp.adapter.AdapterListText;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's users (url_list_users: an array of user objects), one row each; a tap opens the
 * user's settings.
 */
public class ActivityUsers extends Activity_Base {
    private static final String TAG = "ActivityUsers";

    /**
     * Always added to and cleared together with _userTexts, so index i names the same user in both
     * lists.
     */
    private final List<String> _userIds = new ArrayList<>();
    private final List<String> _userTexts = new ArrayList<>();
    private AdapterListText _adapter;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_users;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView lvUsers = (ListView) findViewById(R.id.activity_users_lv);
        _adapter = new AdapterListText(this, _userTexts);
        lvUsers.setAdapter(_adapter);
        // The position comes from rows built from _userTexts and is used to index _userIds, which
        // works only while the two lists stay aligned.
        lvUsers.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ActivityUserSettings.class);
            intent.putExtra(ActivityUserSettings.KEY_USER_ID, _userIds.get(position));
            startActivity(intent);
        });

        httpListUsers();
    }

    private void httpListUsers() {
        final ProgressDialog_EE pd = new ProgressDialog_EE(this, getString(R.string.users_programmatic_retrievingUsers));
        pd.show();
        UtilHttpList.usersGet(getApplicationContext(), new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                _userIds.clear();
                _userTexts.clear();
                // A body that is an object or not JSON leaves responseArray null, so the list
                // becomes empty.
                for (int i = 0; responseArray != null && i < responseArray.length(); i++) {
                    JSONObject user = responseArray.optJSONObject(i);
                    // Entries that are not objects are skipped in both lists, which keeps the
                    // indexes aligned.
                    if (user == null) continue;
                    _userIds.add(user.optString("id"));
                    _userTexts.add(getUserText(user));
                }
                _adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // A transport error arrives with status 0 and an exception; an HTTP error arrives
                // with its status and a null throwable.
                Log.e(TAG, "httpListUsers()::usersGet()::Failed " + statusCode, throwable);
                UtilToast.showToast(ActivityUsers.this, getString(R.string.users_programmatic_retrievingUsersFailure));
            }

            @Override
            public void onFinish_EE() {
                pd.dismiss();
            }
        });
    }

    /**
     * "First Last (e-mail)", or the e-mail alone when the user has no name.
     */
    private static String getUserText(JSONObject user) {
        // trim drops the joining space when a name part is empty. For example, "Ann" with no last
        // name gives "Ann (e-mail)", and with both empty only the e-mail is shown.
        String name = (user.optString("first_name") + " " + user.optString("last_name")).trim();
        String email = user.optString("email");
        return name.isEmpty() ? email : name + " (" + email + ")";
    }
}
