/*
 * Hosts three master-account profile pages (login, notifications, previews) in a tabbed ViewPager.
 * The inner Handler gives holders of it access to this activity's views, strings and instance.
 */
package com.velmetec.mobileapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velmetec.mobileapp.Activity_FragmentBase;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.masteraccount.MAMPFragmentLogin;
import com.velmetec.mobileapp.activity.masteraccount.MAMPFragmentNotifications;
import com.velmetec.mobileapp.activity.masteraccount.MAMPFragmentPreviews;
import com.velmetec.mobileapp.adapter.pager.FragmentPagerAdapter_Mock;
import com.viewpagerindicator.TabPageIndicator;

public class ActivityMasterAccountMyProfile extends Activity_FragmentBase {

	FragmentPagerAdapter_Mock adapter;
	/**
	 * This is the inner Handler class below, not android.os.Handler.
	 */
	Handler activityHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new FragmentPagerAdapter_Mock(getSupportFragmentManager());

        ViewPager pager = findViewById(R.id.activity_masteraccountmyprofile_pager);

        // A limit of 4 exceeds the three pages, so every page stays alive once created.
        pager.setOffscreenPageLimit(4);

        pager.setAdapter(adapter);

        TabPageIndicator titleIndicator = findViewById(R.id.activity_masteraccountmyprofile_indicator);
        titleIndicator.setViewPager(pager);

        // Pages are added after the pager and indicator are wired, which is why populateFragments
        // notifies both.
        populateFragments();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.activity_masteraccountmyprofile;
	}

	private void populateFragments(){

		MAMPFragmentLogin loginFragment = new MAMPFragmentLogin();
		adapter.add(loginFragment);

		MAMPFragmentNotifications notificationsFragment = new MAMPFragmentNotifications();
		adapter.add(notificationsFragment);

		MAMPFragmentPreviews previewsFragment = new MAMPFragmentPreviews();
		adapter.add(previewsFragment);

		adapter.notifyDataSetChanged();

        TabPageIndicator titleIndicator = findViewById(R.id.activity_masteraccountmyprofile_indicator);
        titleIndicator.notifyDataSetChanged();
	}

	public Handler getActivityHandler(){
		return activityHandler;
	}

	/**
	 * Thin bridge that forwards lookups to the enclosing activity.
	 */
	public class Handler {

		public View findViewById(int id) {
			return ActivityMasterAccountMyProfile.this.findViewById(id);
		}

		public String getResourceString(int id){
			return getString(id);
		}

		public Activity getActivity(){
			return ActivityMasterAccountMyProfile.this;
		}
	}
}
