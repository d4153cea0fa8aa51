/*
 * Shows the profile screen as a view pager holding one login fragment, with the layout handed to
 * the base class through getContentViewResourceId. When the screen is destroyed, it sends a user
 * request. If that request succeeds, it writes the returned JSON into the stored user record
 * inside a Realm transaction.
 */
package com.velmetec.mobileapp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velmetec.mobileapp.adapter.pager.FragmentPagerAdapter_Mock;
import com.velmetec.mobileapp.fragment.FragmentMyProfileLogin;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyProfile extends Activity_FragmentBase {

    FragmentPagerAdapter_Mock adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new FragmentPagerAdapter_Mock(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.myprofile_pager);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // when they scroll away.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);

        populateFragments();
    }

    private void populateFragments() {
        adapter.add(new FragmentMyProfileLogin());
        // The pager only picks up the added fragment once the adapter reports the data change.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_myprofile;
    }

    @Override
    public void onDestroy() {
        UtilHttpUser.get(getBaseContext(), new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {

            }

            @Override
            public void onFinish_EE() {

            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject jsObj, JSONArray jsArr, String contentString) {
                // The Realm is opened for this callback alone and closed when the block ends.
                try (Realm realm = Realm.getDefaultInstance()) {
                    EENUser user = EENUser.get(realm);
                    // The load runs inside a write transaction that commits when the lambda
                    // returns.
                    realm.executeTransaction((r) -> user.loadData(jsObj, r));
                }
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject jsObj, JSONArray jsArr, String contentString, Throwable throwable) {

            }
        });
        super.onDestroy();
    }
}
