package com.velmetec.mobileapp;

/**
 * The terms screen opened from the master account's menu: the same notices and acceptance, after
 * which it only closes.
 */
public class ActivityTermsOfServiceSandbox extends ActivityTermsOfService {

    @Override
    protected void onNoticesAccepted() {
        finish();
    }
}
