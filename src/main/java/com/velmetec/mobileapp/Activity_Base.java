package com.velmetec.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.SearchView;

import com.velmetec.mobileapp.holder.HolderActivityBase;
import com.velmetec.mobileapp.models.UserTag;
import com.velmetec.mobileapp.search.SearchManager;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.view.dialog.DialogEditTags;

import io.realm.Realm;

/**
 * Base for activities that host no fragments, the counterpart of Activity_FragmentBase: it sets
 * the layout from getContentViewResourceId, switches fullscreen with orientation and sends the
 * user to login after a long time in background. When searchable() is true it adds the search
 * menu with its tag actions.
 */
public abstract class Activity_Base extends Activity {
	/** A search runs once typing has paused this long. */
	private static final long SEARCH_DELAY_IN_MILLI = 250;

	private HolderActivityBase _holderActivityBase = new HolderActivityBase();
	private final Handler _searchHandler = new Handler();
	private SearchView _searchView;
	private MenuItem _addTagItem, _editTagItem;
	private String _currentQuery = "";

	protected abstract int getContentViewResourceId();

	/**
	 * Whether this Activity supports search. If true, R.menu.menu_searchable is inflated in
	 * onCreateOptionsMenu and refresh() is called after each search.
	 */
	public boolean searchable() {
		return false;
	}

	/**
	 * Called after the search query changed, on the UI thread. Can be overridden.
	 */
	public void refresh()
	{}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_holderActivityBase.onCreate(this);

		overridePendingTransitionEnter();
		// The layout is set here, so subclasses can call findViewById right after super.onCreate.
		setContentView(getContentViewResourceId());
		onConfigurationChangedHelper();
	}

	@Override
	protected void onStart() {
		super.onStart();
		_holderActivityBase.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		IsAuthManager.get().setActivity(this);

		// Same rule as Activity_FragmentBase: over 5 minutes in background means a new login.
		if (EagleEyeApplication.timeInBackground > 5 * 1000 * 60 /* 5 min */) {
			Intent intent = new Intent(this, ActivityLogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			EagleEyeApplication.timeInBackground = 0;
			startActivity(intent);
			finish();
		} else {
			_holderActivityBase.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		_searchHandler.removeCallbacksAndMessages(null);
		_holderActivityBase.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		_holderActivityBase.onStop(this);
	}

	protected void disableHomeButton() {
		_holderActivityBase.disableHomeButton(this);
	}

	protected void overridePendingTransitionEnter() {
		_holderActivityBase.overridePendingTransitionEnter(this);
	}

	protected void overridePendingTransitionExit() {
		_holderActivityBase.overridePendingTransitionExit(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onConfigurationChangedHelper();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!searchable()) {
			return false;
		}

		getMenuInflater().inflate(R.menu.menu_searchable, menu);
		_addTagItem = menu.findItem(R.id.add_tag);
		_editTagItem = menu.findItem(R.id.edit_tags);

		_searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		_searchView.setMaxWidth(800);
		_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				_searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Add-tag is offered only while the query is non-empty.
				_addTagItem.setVisible(query.length() > 0);
				_currentQuery = query;
				_searchHandler.removeCallbacksAndMessages(null);
				_searchHandler.postDelayed(() -> {
					if (!SearchManager.get().getQuery().equalsIgnoreCase(_currentQuery)) {
						SearchManager.get().setQuery(_currentQuery);
						refresh();
					}
				}, SEARCH_DELAY_IN_MILLI);
				return true;
			}
		});

		// Restores the query kept in SearchManager without searching again.
		String lastQuery = SearchManager.get().getQuery();
		if (lastQuery.length() > 0) {
			_searchView.setIconified(false);
			_searchView.setQuery(lastQuery, false);
			_searchView.clearFocus();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == _addTagItem) {
			addUserTag();
			return true;
		} else if (item == _editTagItem) {
			presentEditTagsDialog();
			return true;
		}
		return _holderActivityBase.onOptionsItemSelected(this, item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransitionExit();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransitionExit();
	}

	private void onConfigurationChangedHelper() {
		if (UtilScreen.isOrientationPortrait(this)) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (UtilScreen.isOrientationLandscape(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Saves the current query as a tag of the same name, unless a tag with that value exists.
	 */
	private void addUserTag() {
		final String tag = _currentQuery;
		try (Realm realm = Realm.getInstance(EagleEyeApplication.getPersistentRealmConfiguration())) {
			UserTag existing = realm.where(UserTag.class).equalTo("tagValue", tag).findFirst();
			if (existing != null) {
				UtilToast.showToast(this, getString(R.string.tag_exists_with_name) + " " + existing.realmGet$tagName());
			} else {
				realm.executeTransaction(r -> r.createObject(UserTag.class).init(tag, tag));
			}
		}
	}

	/**
	 * The chosen tag is shown and submitted as the search query.
	 */
	private void presentEditTagsDialog() {
		new DialogEditTags(this) {
			@Override
			protected int getContentViewResourceId() {
				return R.layout.dialog_edittags;
			}

			@Override
			protected void onButtonOk() {
				String tag = _selectedValue;
				if (tag != null) {
					_searchView.setIconified(false);
					_searchView.setQuery(tag, true);
					_searchView.clearFocus();
				}
			}

			@Override
			protected void onButtonCancel() {
			}
		}.show();
	}
}
