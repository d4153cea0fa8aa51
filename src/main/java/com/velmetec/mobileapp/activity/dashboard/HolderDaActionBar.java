package com.velmetec.mobileapp.activity.dashboard;

import android.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.adapter.spinner.AdapterSpinnerStringsSmall;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar of the dashboard: its title names the mode (layouts or tags) and the spinner of
 * the menu lists the pages; choosing one is passed to the listeners. The spinner exists only once
 * the menu is made, so the titles are kept here and handed to it on each change.
 */
public class HolderDaActionBar extends HolderDa_Base implements ListenerOfDaViewPager__I {

	private static final String TAG = "HolderDaActionBar";

	private final List<String> _pageTitles = new ArrayList<>();
	private AdapterSpinnerStringsSmall _adapter;

	private final List<ListenerOfDaActionBar__I> _listeners = new ArrayList<>();

	private final AdapterView.OnItemSelectedListener _onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			for (ListenerOfDaActionBar__I listener : _listeners) {
				listener.onNavigationItemSelected(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public HolderDaActionBar(ActivityDashboard.ActivityDashboardHandler handler, CompositeDisposable compositeDisposable) {
		super(handler);
	}

	public void registerListener(ListenerOfDaActionBar__I listener) {
		_listeners.add(listener);
	}

	/** Shows the title in the action bar and the page titles in the spinner. */
	public void setNavigationSpinner(String title, List<String> pageTitles) {
		ActionBar actionBar = _handlerActivity.getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}

		_pageTitles.clear();
		_pageTitles.addAll(pageTitles);
		updateSpinner();
	}

	/** Adds a page title at the end; select moves the spinner to it. */
	public void addItem(String pageTitle, boolean select) {
		_pageTitles.add(pageTitle);
		Spinner spinner = updateSpinner();
		if (select && spinner != null) {
			spinner.setSelection(_pageTitles.size() - 1, false);
		}
	}

	/** An index outside the titles is ignored. */
	public void updatePageTitleAt(int index, String pageTitle) {
		if (index < 0 || index >= _pageTitles.size()) {
			return;
		}
		_pageTitles.set(index, pageTitle);
		updateSpinner();
	}

	/**
	 * Gives the spinner, if the menu made it, an adapter over the titles (once) and redraws it.
	 * Returns the spinner or null.
	 */
	private Spinner updateSpinner() {
		Spinner spinner = ((ActivityDashboard) _handlerActivity.getActivity()).spinner;
		if (spinner == null) {
			return null;
		}
		if (_adapter == null || spinner.getAdapter() != _adapter) {
			// The action bar's theme, so the closed item reads on the dark bar.
			_adapter = new AdapterSpinnerStringsSmall(_handlerActivity.getActivity().getActionBar().getThemedContext(), _pageTitles);
			spinner.setAdapter(_adapter);
			spinner.setOnItemSelectedListener(_onItemSelectedListener);
		}
		_adapter.notifyDataSetChanged();
		return spinner;
	}

	//region ListenerOfDaViewPager__I: the activity moves the spinner to the selected page.
	@Override
	public void onScrollBegin() {
	}

	@Override
	public void onScroll(int position, float offsetPercent, int offsetPixel) {
	}

	@Override
	public void onScrollEnd() {
	}

	@Override
	public void onNewPageSelected(int previousPosition, int selectedPosition) {
	}
	//endregion
}
