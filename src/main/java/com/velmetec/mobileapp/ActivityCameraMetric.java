/*
 * Shows metrics for one camera in a tabbed pager, using the camera ID passed in the launching
 * intent. The title comes from the camera's name in Realm. The pager starts empty while a progress
 * dialog covers the bandwidth request. Only a successful response stores the parsed data and adds
 * the bandwidth, packet-loss and motion tabs; on failure the dialog closes and no tabs appear.
 */
package com.velmetec.mobileapp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velmetec.mobileapp.adapter.pager.FragmentPagerAdapter_Mock;
import com.velmetec.mobileapp.fragment.FragmentCMBandwidth;
import com.velmetec.mobileapp.fragment.FragmentCMMotion;
import com.velmetec.mobileapp.fragment.FragmentCMPacketLoss;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.pojo.PojoCameraBandwidth;
import com.velmetec.mobileapp.util.http.UtilHttpMetric;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCameraMetric extends Activity_FragmentBase {
    public static final String KEY_CAMERAID = "KEY_CAMERAID";
    FragmentPagerAdapter_Mock adapter;
    /**
     * Null until the bandwidth request succeeds.
     */
    PojoCameraBandwidth pojoCameraBandwidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cameraId = getIntent().getExtras().getString(KEY_CAMERAID);
        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera camera = EENCamera.get(realm, cameraId);
            setTitle(camera.realmGet$name());
        }
        adapter = new FragmentPagerAdapter_Mock(getSupportFragmentManager());
        ViewPager pager = findViewById(R.id.activity_camerametric_pager);
        // Keeps up to eight pages on each side of the current one alive instead of recreating them
        // on swipe.
        pager.setOffscreenPageLimit(8);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = findViewById(R.id.activity_camerametric_indicator);
        indicator.setViewPager(pager);

        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(this, getString(R.string.retrieving_camera_metrics));
        progressDialog.show();
        UtilHttpMetric.cameraBandwidthGet(this, cameraId, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onFinish_EE() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject jsonResponse, JSONArray resultsArr, String responseString) {
                pojoCameraBandwidth = new PojoCameraBandwidth(jsonResponse);
                // Runs only after the data is stored, so the tabs are created once the data is
                // available through getPojoCameraBandwidth.
                populateFragments();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResultsArr, String responseString, Throwable throwable) {

            }
        });
    }

    private void populateFragments() {
        adapter.add(FragmentCMBandwidth.newInstance());
        adapter.add(FragmentCMPacketLoss.newInstance());
        adapter.add(FragmentCMMotion.newInstance());
        // Both the adapter and the tab indicator must be told about the new pages, or the tabs do
        // not appear.
        adapter.notifyDataSetChanged();
        TabPageIndicator indicator = findViewById(R.id.activity_camerametric_indicator);
        indicator.notifyDataSetChanged();
    }

    public PojoCameraBandwidth getPojoCameraBandwidth() {
        return pojoCameraBandwidth;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_camerametric;
    }
}
