package com.velmetec.mobileapp.fragment;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.pojo.Pojo_Base_JsonObject;

/**
 * The camera metric tab of the "packet_loss" samples.
 */
public class FragmentCMPacketLoss extends Fragment_BasePageTitleMetric {

    private static final String TAG = "FragmentCMPacketLoss";

    public static FragmentCMPacketLoss newInstance() {
        return new FragmentCMPacketLoss();
    }

    @Override
    public CharSequence getPageTitle() {
        // Asked by the tab indicator before the page is attached, so not through the fragment.
        return EagleEyeApplication.getGlobalContext().getString(R.string.metric_pageTitle_packetLoss);
    }

    @Override
    protected Pojo_Base_JsonObject getMetrics() {
        return getCameraMetrics();
    }

    @Override
    protected String getMetricKey() {
        return "packet_loss";
    }

    @Override
    protected int getValueLabelResId() {
        return R.string.metric_value_packetLoss;
    }
}
