/*
 * Shows a bridge's metrics as pages in a tabbed pager, using the bridge id passed in the intent
 * extras. onCreate requests the bridge's bandwidth for the last five days behind a progress
 * dialog. On success it parses the response into pojoBridgeBandwidth, which the pages can read
 * through getPojoBridgeBandwidth, and then adds the four metric pages. The options menu offers
 * five time scales, and choosing one passes a scale index to the page currently shown.
 */
package com.velmetec.mobileapp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.velmetec.mobileapp.adapter.pager.FragmentPagerAdapter_Mock;
import com.velmetec.mobileapp.fragment.FragmentBMBandwidth;
import com.velmetec.mobileapp.fragment.FragmentBMBandwidthMeasured;
import com.velmetec.mobileapp.fragment.FragmentBMDiskSpace;
import com.velmetec.mobileapp.fragment.FragmentBMStorage;
import com.velmetec.mobileapp.fragment.Fragment_BasePageTitleMetric;
import com.velmetec.mobileapp.pojo.PojoBridgeBandwidth;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpMetric;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays a series of metric for a bridge.
 */
public class ActivityBridgeMetric extends Activity_FragmentBase {
    public static final String KEY_BRIDGE_ID = "KEY_BRIDGE_ID";

    FragmentPagerAdapter_Mock adapter;
    PojoBridgeBandwidth pojoBridgeBandwidth;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added with a title only and no id, so onOptionsItemSelected can tell them
        // apart only by comparing their title text.
        for (int title : new int[]{R.string.metric_all, R.string.metric_five_days, R.string.metric_three_days, R.string.metric_one_day, R.string.metric_twelve_hours}) {
            menu.add(title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // finish() does not return from this method, so the title matching below still runs for
        // the home item.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        String title = item.getTitle().toString();
        // -1 marks a title that matches none of the five scales; the others map in menu order, so
        // choosing the three-day title gives 2.
        int scale = -1;

        if(title.equals(getString(R.string.metric_all))){
            scale = 0;
        } else if (title.equals(getString(R.string.metric_five_days))){
            scale = 1;
        } else if (title.equals(getString(R.string.metric_three_days))){
            scale = 2;
        } else if (title.equals(getString(R.string.metric_one_day))){
            scale = 3;
        } else if (title.equals(getString(R.string.metric_twelve_hours))){
            scale = 4;
        }
        if (scale == -1) {
            // Returning false leaves unmatched items to other handlers.
            return false;
        }
        // Until the metrics arrive (or after they failed) there is no page to scale.
        if (adapter.getCount() == 0) {
            return true;
        }

        ViewPager pager = findViewById(R.id.activity_bridgemetric_pager);
        // Uses the page the pager currently shows. The cast requires every page the adapter holds
        // to be a Fragment_BasePageTitleMetric.
        Fragment_BasePageTitleMetric baseMetricFrag =
            (Fragment_BasePageTitleMetric)adapter.getItem(pager.getCurrentItem());
        baseMetricFrag.scaleChanged(scale);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        final String bridgeId = extras.getString(KEY_BRIDGE_ID, "");

        adapter = new FragmentPagerAdapter_Mock(getSupportFragmentManager());

        // Setup the view pager and set the adapter.
        ViewPager pager = findViewById(R.id.activity_bridgemetric_pager);
        // With four pages and a limit of eight, pages scrolled away from are kept rather than
        // destroyed.
        pager.setOffscreenPageLimit(8);
        pager.setAdapter(adapter);

        // Setup and bind the indicator to the view pager.
        final TabPageIndicator indicator = findViewById(R.id.activity_bridgemetric_indicator);
        // The indicator is bound while the adapter is still empty; populateFragments tells it
        // later when pages exist.
        indicator.setViewPager(pager);

        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(this, getString(R.string.retrieving_bridge_metrics));
        progressDialog.show();

        // This activity only calls for bandwidth, over the last five days.
        String timeCur = UtilDateTime.getTimestampNowAsEEN();
        // 432000 seconds is 5 × 86400, so the request covers the five days before timeCur.
        String timeAgo = UtilDateTime.getTimestampMinusXSeconds(timeCur, 432000);
        UtilHttpMetric.bridgeBandwidthGet(this, bridgeId, timeAgo, timeCur, new EagleEyeHttpResponseHandler() {
            @Override
            public void onFinish_EE() {
                // The dialog is closed here, not in the success or failure callback.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArr, String responseStr) {
                // The parsed response is stored before any page is created, so pages can read it
                // through getPojoBridgeBandwidth.
                pojoBridgeBandwidth = new PojoBridgeBandwidth(response);
                populateFragments(bridgeId);
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResponseArr, String errorResponseStr, Throwable error) {
                // On failure no pages are added, so the adapter stays empty and scale choices from
                // the menu do nothing.
                UtilToast.showToast(ActivityBridgeMetric.this, getString(R.string.error_retrieving_bridge_metrics));
            }

            @Override
            public void onStart_EE() {

            }

        });
    }

    /**
     * Adds the fragments to the dataset for the view pager.
     * @param bridgeId
     */
    private void populateFragments(String bridgeId) {
        // The order of these calls sets the tab order: bandwidth, measured bandwidth, storage,
        // then disk space.
        adapter.add(FragmentBMBandwidth.newInstance(bridgeId));
        adapter.add(FragmentBMBandwidthMeasured.newInstance(bridgeId));
        adapter.add(FragmentBMStorage.newInstance(bridgeId));
        adapter.add(FragmentBMDiskSpace.newInstance(bridgeId));

        adapter.notifyDataSetChanged();

        TabPageIndicator indicator = findViewById(R.id.activity_bridgemetric_indicator);
        // The indicator builds its own tabs and must also be notified, or it would not show the
        // new pages.
        indicator.notifyDataSetChanged();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_bridgemetric;
    }

    /**
     * Returns null until the bandwidth request has succeeded.
     */
    public PojoBridgeBandwidth getPojoBridgeBandwidth() {
        return pojoBridgeBandwidth;
    }
}
