/*
 * Base screen for the app's fragment activities: it sets the subclass's layout, passes each
 * lifecycle step to a holder object, and makes the window fullscreen in landscape. On resume it
 * either sends the user to login after a long time in the background or starts a thread that
 * debounces typed search text. The query listener writes currentQuery and lastUpdate on the UI
 * thread. The thread reads them, pushes the query to SearchManager and calls refresh.
 */
package com.velmetec.mobileapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.velmetec.mobileapp.holder.HolderActivityBase;
import com.velmetec.mobileapp.models.UserTag;
import com.velmetec.mobileapp.search.SearchManager;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.view.dialog.DialogEditTags;

import io.realm.Realm;

import java.lang.reflect.Field;

public abstract class Activity_FragmentBase extends FragmentActivity {
	private HolderActivityBase _holderActivityBase = new HolderActivityBase();
	/**
	 * Volatile because the polling thread reads _isActivityInFront while the lifecycle methods set
	 * it on the UI thread.
	 */
	private volatile boolean _isActivityInFront, _isActive;
	/**
	 * Marks the one polling thread allowed to keep running; an older thread sees a different value
	 * and leaves its loop.
	 */
	private volatile Thread _searchThread;

	/**
	 * Whether this Activity supports search or not. If true, R.menu.menu_searchable is inflated in onCreateOptionsMenu.
	 */
	public boolean searchable() {
		return false;
	}
	protected abstract int getContentViewResourceId();
	protected SearchView searchView;
	/**
	 * currentQuery holds the latest typed text and lastQuery the text the poller last sent to
	 * SearchManager; both start empty, so nothing is searched until the text changes.
	 */
	protected String lastQuery = "", currentQuery = "";
	/**
	 * This method will be called when the query is submitted, or when the SearchView is closed.<br> Can be overridden.
	 */
	public void querySubmitted()
	{}

	/**
	 * Time of the last keystroke or of the last search the poller ran; a search starts only once
	 * this is over 250 ms old.
	 */
	protected long lastUpdate = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_isActivityInFront = true;

		_holderActivityBase.onCreate(this);

		overridePendingTransitionEnter();
		setContentView(getContentViewResourceId());
		onConfigurationChangedHelper();

	}

	@Override
	protected void onStart() {
		super.onStart();
		_isActive = true;

		_holderActivityBase.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		IsAuthManager.get().setActivity(this);

		// 5 * 1000 * 60 is 300000 ms. Six minutes away gives 360000, so the login screen opens,
		// the task is cleared and this screen finishes. Login itself is excluded so it cannot
		// redirect to itself, and the value is reset to 0 so the next screen does not redirect
		// again.
		if (EagleEyeApplication.timeInBackground > 5 * 1000 * 60 /* 5 min */
				&& !this.getClass().equals((ActivityLogin.class))) {
			Intent intent = new Intent(this, ActivityLogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			EagleEyeApplication.timeInBackground = 0;
			startActivity(intent);
			finish();
		} else {
			_isActivityInFront = true;

			_holderActivityBase.onResume(this);

			// Polls every 250 ms while the activity is in front and stops once onPause clears the
			// flag. A search runs only when the text differs case-insensitively from the last one
			// and the last keystroke is over 250 ms old. So it fires 250 to 500 ms after typing
			// stops. refresh() is called on this background thread, not the UI thread. A thread
			// left from before a quick pause ends once a newer one starts.
			Thread searchThread = new Thread(() -> {
				while (_isActivityInFront && _searchThread == Thread.currentThread())
				{
					if ((System.currentTimeMillis() - lastUpdate > 250)
						&& !lastQuery.equalsIgnoreCase(currentQuery))
					{
						lastQuery = currentQuery;
						SearchManager.get().setQuery(lastQuery);
						this.refresh();
						// Stamping the time after refresh returns makes the next search wait a
						// further 250 ms from then.
						lastUpdate = System.currentTimeMillis();
					}
					// An interrupt only cuts the sleep short; the loop then re-checks both
					// conditions.
					try {
						Thread.sleep(250);
					} catch (InterruptedException ex)
					{}
				}
			});
			// Assigned before start, or the new thread could test its loop condition first and
			// exit at once.
			_searchThread = searchThread;
			searchThread.start();
		}
	}

	protected void disableHomeButton() {
		_holderActivityBase.disableHomeButton(this);
	}

	public boolean isActivityInFront() {
		return _isActivityInFront;
	}

	protected void overridePendingTransitionEnter() {
		_holderActivityBase.overridePendingTransitionEnter(this);
	}

	protected void overridePendingTransitionExit() {
		_holderActivityBase.overridePendingTransitionExit(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		_isActivityInFront = false;

		_holderActivityBase.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		_isActive = false;

		_holderActivityBase.onStop(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onConfigurationChangedHelper();
	}

	/**
	 * This method will be called when the search view is opened.<br> Can be overridden.
	 */
	public void searchOpened()
	{}
	/**
	 * This method will be called when the search view is closed.<br> Can be overridden.
	 */
	public void searchClosed()
	{}

	/**
	 * Called from the polling thread after each new query; the default does nothing, so only
	 * SearchManager's query changes.
	 */
	public void refresh()
	{}

	MenuItem _addTagItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!searchable())
		{
			return false;
		}

		getMenuInflater().inflate(R.menu.menu_searchable, menu);

		_addTagItem = menu.findItem(R.id.add_tag);
		_editTagItem = menu.findItem(R.id.edit_tags);
		_editTagItem.setVisible(true);

		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// The text listener is installed only when the search icon is clicked, so currentQuery and
		// lastUpdate change only after the search has been opened.
		searchView.setOnSearchClickListener((view) -> searchView
			.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String query)
				{
					querySubmitted();

					searchView.clearFocus();

					return true;
				}

				public boolean onQueryTextChange(String query)
				{
					if (query.length() > 0)
					{
						if (!_addTagItem.isVisible())
						{
							_addTagItem.setVisible(true);
						}
					}
					else
					{
						_addTagItem.setVisible(false);
					}
					currentQuery = query;
					lastUpdate = System.currentTimeMillis();
					return true;
				}
			}));

		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null)
		{
			SearchView searchViewAndroid = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchViewAndroid.setMaxWidth(800);
			searchViewAndroid.setIconifiedByDefault(true);

			LinearLayout editFrame = null;

			// The edit frame is private in SearchView, so it is read through reflection
			try
			{
				Field field = SearchView.class.getDeclaredField("mSearchEditFrame");
				field.setAccessible(true);
				editFrame = (LinearLayout) field.get(searchViewAndroid);
			} catch (NoSuchFieldException | IllegalAccessException e)
			{

			}

			final LinearLayout editFrameFinal = editFrame;

			// The field is private and may be missing or blocked; then there is no frame to watch.
			if (editFrameFinal != null)
			{
				ViewTreeObserver vto = editFrameFinal.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					// Starts at -1, which matches no visibility value, so the first layout pass
					// always reports the field as opened or closed.
					int oldVisibility = -1;
					@Override
					public void onGlobalLayout() {
						int currentVisibility = editFrameFinal.getVisibility();
						if (currentVisibility != oldVisibility)
						{
							if (currentVisibility == View.VISIBLE)
							{
								if (currentQuery.length() > 0)
								{
									_addTagItem.setVisible(true);
								}
								Activity_FragmentBase.this.searchOpened();
							}
							else
							{
								if (_addTagItem.isVisible())
								{
									_addTagItem.setVisible(false);
								}
								Activity_FragmentBase.this.searchClosed();
							}
							oldVisibility = currentVisibility;
						}
					}
				});
			}
		}

		// Closing also counts as a submit; returning false lets the SearchView carry out its
		// normal close.
		searchView.setOnCloseListener(() -> {
			querySubmitted();
			return false;
		});

		// This local shadows the field and reads the query SearchManager kept, so a later screen
		// reopens with the same text; since the field lastQuery starts empty here, the poller
		// sends that text again and calls refresh.
		String lastQuery = SearchManager.get().getQuery();
		if (lastQuery.length() > 0)
		{
			// Opening the view this way runs the search click listener above, so the text listener
			// exists before setQuery fills the field.
			searchView.setIconified(false);
			searchView.setQuery(lastQuery, false);
			searchView.clearFocus();
		}

		return true;
	}

	private MenuItem _editTagItem;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by identity with the ones saved in onCreateOptionsMenu; any other item
		// goes to the holder.
		if (item == _addTagItem)
		{
			addUserTag();
			return true;
		}
		else if (item == _editTagItem)
		{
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
	 * Saves the typed text as a tag whose value and name are both that text, in the persistent
	 * Realm. If a tag with that value exists, only a toast appears: typing "gate" when the tag
	 * valued "gate" is named "Back gate" shows the exists message followed by "Back gate".
	 */
	private void addUserTag()
	{
		final String tag = currentQuery;
		try (Realm realm = Realm.getInstance(EagleEyeApplication.getPersistentRealmConfiguration()))
		{
			UserTag ut = realm.where(UserTag.class).equalTo("tagValue", tag).findFirst();
			if (ut != null)
			{

				UtilToast.showToast(this,
					this.getString(R.string.tag_exists_with_name) + " " + ut.realmGet$tagName());
			}
			else
			{
				realm.executeTransaction(r -> {
					UserTag utag = r.createObject(UserTag.class);
					utag.init(tag, tag);
				});
			}
		}
	}

	private void presentEditTagsDialog()
	{
		// OK with a selected value opens the search field and submits it, which runs
		// onQueryTextSubmit and so querySubmitted; with no selection, or on cancel, nothing
		// happens.
		DialogEditTags det = new DialogEditTags(this) {
			@Override
			protected int getContentViewResourceId() {
				return R.layout.dialog_edittags;
			}

			@Override
			protected void onButtonOk() {
				String tag = _selectedValue;
				if (tag != null)
				{
					searchView.setIconified(false);
					searchView.setQuery(tag, true);
					searchView.clearFocus();
				}
			}

			@Override
			protected void onButtonCancel() {

			}
		};
		det.show();
	}

}
