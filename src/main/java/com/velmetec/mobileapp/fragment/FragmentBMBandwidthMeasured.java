package com.velmetec.mobileapp.fragment;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.pojo.Pojo_Base_JsonObject;

/**
 * The bridge metric tab of the "bandwidth_measured" samples.
 */
public class FragmentBMBandwidthMeasured extends Fragment_BasePageTitleMetric {

    private static final String TAG = "FragmentBMBandwidthMeasured";

    public static FragmentBMBandwidthMeasured newInstance(String bridgeId) {
        FragmentBMBandwidthMeasured fragment = new FragmentBMBandwidthMeasured();
        fragment.setArguments(bridgeArguments(bridgeId));
        return fragment;
    }

    @Override
    public CharSequence getPageTitle() {
        // Asked by the tab indicator before the page is attached, so not through the fragment.
        return EagleEyeApplication.getGlobalContext().getString(R.string.metric_pageTitle_bandwidthMeasured);
    }

    @Override
    protected Pojo_Base_JsonObject getMetrics() {
        return getBridgeMetrics();
    }

    @Override
    protected String getMetricKey() {
        return "bandwidth_measured";
    }

    @Override
    protected int getValueLabelResId() {
        return R.string.metric_value_bandwidthMeasured;
    }
}
