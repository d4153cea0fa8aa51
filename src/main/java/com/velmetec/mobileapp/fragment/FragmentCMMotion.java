package com.velmetec.mobileapp.fragment;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.pojo.Pojo_Base_JsonObject;

/**
 * The camera metric tab of the "motion" samples.
 */
public class FragmentCMMotion extends Fragment_BasePageTitleMetric {

    private static final String TAG = "FragmentCMMotion";

    public static FragmentCMMotion newInstance() {
        return new FragmentCMMotion();
    }

    @Override
    public CharSequence getPageTitle() {
        // Asked by the tab indicator before the page is attached, so not through the fragment.
        return EagleEyeApplication.getGlobalContext().getString(R.string.metric_pageTitle_motion);
    }

    @Override
    protected Pojo_Base_JsonObject getMetrics() {
        return getCameraMetrics();
    }

    @Override
    protected String getMetricKey() {
        return "motion";
    }

    @Override
    protected int getValueLabelResId() {
        return R.string.metric_value_motion;
    }
}
