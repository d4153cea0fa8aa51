/*
 * Runs the camera dashboard screen: each onResume rebuilds a set of holder objects, wires them
 * together as listeners, loads the signed-in user from Realm or over HTTP, and then starts the
 * DataLoader once a network connection is present. The loaded data arrives back through
 * ActivityDashboardHandler, which turns it into pages of camera panes for three modes: layouts,
 * tags and search. The ViewPager and the free-flow grid show those pages. Whenever the shown page
 * changes, its camera ids go to PollService, and the poll callback fetches fresh previews only for
 * cameras visible on screen. All holders share one Realm instance, the progress dialog and the
 * composite disposable, and they reach the activity only through the handler.
 */
package com.velmetec.mobileapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.mobileapp.activity.dashboard.DataLoader;
import com.velmetec.mobileapp.activity.dashboard.HolderDaActionBar;
import com.velmetec.mobileapp.activity.dashboard.HolderDaDisplayInfo;
import com.velmetec.mobileapp.activity.dashboard.HolderDaDownloader;
import com.velmetec.mobileapp.activity.dashboard.HolderDaEditLayout;
import com.velmetec.mobileapp.activity.dashboard.HolderDaGridFreeFlow;
import com.velmetec.mobileapp.activity.dashboard.HolderDaHttpAsset;
import com.velmetec.mobileapp.activity.dashboard.HolderDaHttpLayout;
import com.velmetec.mobileapp.activity.dashboard.HolderDaNavigationDrawer;
import com.velmetec.mobileapp.activity.dashboard.HolderDaViewPager;
import com.velmetec.mobileapp.activity.dashboard.ListenerOfDaViewPager__I;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.model.UserPermissions;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayout;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pocu.EENPageSettings;
import com.velmetec.mobileapp.pojo.EENDeviceList;
import com.velmetec.mobileapp.pojo.EENLayoutDetails;
import com.velmetec.mobileapp.search.SearchManager;
import com.velmetec.mobileapp.util.UtilAndroid;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilConnectivity;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.eagleeye.UtilEECamera;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpLayout;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.DialogLayoutAddCamera;
import com.velmetec.mobileapp.view.dialog.DialogLayoutSettings;
import com.velmetec.mobileapp.view.dialog.DialogTextAdvanced;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;
import com.loopj.android.http.eagleeye.JsonObjHttpResponseHandler_WithRetryAuth;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller-wrapper that owns several holder classes.
 * Each holder class encapsulates a specific set of operations of the dashboard; this class mostly wires them together.
 */
public class ActivityDashboard extends Activity_FragmentBase implements ListenerOfDaViewPager__I
{
    /**
     * True while _connReceiver is registered. onPause unregisters only when this is set, and
     * onResume registers again only when it is clear, so the receiver is never registered twice or
     * unregistered twice.
     */
    private Boolean _broadcastOn;
    /**
     * Set in onPause and cleared in onResume. The poll callback checks it on every key, so a batch
     * that is being processed stops partway once the screen is hidden.
     */
    private boolean _paused;
    /**
     * Set by startChainLink when there is no Wi-Fi or data. The connectivity receiver restarts
     * loading only while this is true, so ordinary network changes do not reload a dashboard that
     * already loaded.
     */
    private boolean _noConn;
    /**
     * Remembers the last onLayoutsLoaded result. onLayoutsLoaded skips the view update while the
     * activity is not in front, so onResume applies this value again.
     */
    private boolean _noLayouts;
    private BroadcastReceiver _connReceiver;
    /**
     * The poll subscription currently registered with PollService. onResume replaces it and
     * onPause unsubscribes it, so at most one subscription from this activity is active.
     */
    private PollService.HttpPollCallback _callback;

    private TextView _noLayoutsView;
    private RelativeLayout _noConnLayout;

    private EENUser _user;
    private Realm _realm;

    private final static String TAG = "ActivityDashboard";

	private ProgressDialog_EE _progressDialog;

	/**
	 * The holder fields are recreated by init() on every onResume, so references to them must not
	 * be kept across a pause.
	 */
	HolderDaActionBar _holderActionBar;
	HolderDaDisplayInfo _holderDisplayInfo;
	private HolderDaDownloader _holderDownloader;
	private HolderDaEditLayout _holderEditLayout;
	private HolderDaHttpAsset _holderHttpAsset;
	private HolderDaHttpLayout _holderHttpLayout;
	private HolderDaNavigationDrawer _holderNavigationDrawer;
	HolderDaViewPager _holderViewPager;
    public HolderDaGridFreeFlow holderGrid;

	private static final String KEY_DEEP_LINK_PROCESSED = "deep-link-processed";
	/**
	 * Restored from the saved state so that a recreated activity does not open the camera history
	 * screen a second time for the same intent.
	 */
	private boolean _deepLinkProcessed;

	/**
	 * Facade handed to every holder. Holders call back into the activity only through it.
	 */
	ActivityDashboard.ActivityDashboardHandler _handlerActivity = new ActivityDashboard.ActivityDashboardHandler();
	/**
	 * Recreated on every onResume. startChainLink calls startLoader on it once the connection
	 * check passes.
	 */
	private DataLoader _loader;

	private MenuItem _spinnerItem;

	public Spinner spinner;

	private Menu _menu;
    private SoftKeyboardStateWatcher _watcher;
    /**
     * Shared by the holders that take it in their constructors. onPause clears it, which disposes
     * whatever those holders subscribed.
     */
    private final CompositeDisposable _compositeDisposable = new CompositeDisposable();

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the dashboard is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// This one instance is handed to the grid and asset holders and is used for every lookup
		// on the main thread. onDestroy closes it.
		_realm = Realm.getDefaultInstance();

		_noLayoutsView = findViewById(R.id.text_no_layouts);
		_noConnLayout = findViewById(R.id.noConnScreen);
		TextView noConnText = findViewById(R.id.noConnText);
		noConnText.setText(getString(R.string.global_error_deviceNotConnectedToInternet));
        Button noConnBttn = findViewById(R.id.noConnBttn);
		noConnBttn.setText(getString(R.string.global_error_deviceNotConnected_RetryButton));
        // Retry button on the no-connection screen; it simply runs the connection check and load
        // again.
        noConnBttn.setOnClickListener(v -> {
			// Hidden first: startChainLink() shows it again while there is still no connection.
			_noConnLayout.setVisibility(View.GONE);
			startChainLink();
		});

		// Both flags start clear, and startConnReceiver sets _broadcastOn to true as soon as it
		// registers.
		_noConn = false;
        _broadcastOn = false;
		startConnReceiver();

        // These registrations are made once per create; onDestroy unregisters only
        // ManagedSwitchManager.
        ManagedSwitchManager.get().register();
        IsAuthManager.get().register();

        // Runs after _realm is open, because it looks the camera up in Realm before deciding
        // whether to fetch the device list.
        checkDeepLinking(savedInstanceState);
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (_holderNavigationDrawer != null) _holderNavigationDrawer.syncState();
	}

    @Override
    public void onResume() {
        super.onResume();

        _paused = false;
		_noLayoutsView.setVisibility(_noLayouts ? View.VISIBLE : View.GONE);

        // onPause unregisters the connectivity receiver, so a return to the screen registers it
        // again.
        if (!_broadcastOn) {
            startConnReceiver();
        }

        // Drops the previous subscription before registering a new one; otherwise two callbacks
        // would process the same poll results.
        if (_callback != null) {
            PollService.get().unsubscribe(_callback);
        }

        _callback = getPollCallback();
        // The isRunning flag is set before subscribing, so the service is marked as running by the
        // time the callback is attached.
        PollService.isRunning = true;
        PollService.get().subscribe(_callback);

        // The watcher is built once per activity instance, but a new listener is added to it on
        // every resume.
        if(_watcher == null) {
            _watcher = new SoftKeyboardStateWatcher(findViewById(R.id.activity_dashboard_rl_base));
        }
        _watcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                // Redraw the item viewing grid
                holderGrid.notifyDataSetChanged();
            }
        });

        // A loader from an earlier resume means a dialog may still be showing, so it is dismissed
        // through the handler before both are replaced.
        if (_loader != null) {
	        _handlerActivity.progressDialogDismiss();
		}

		_loader = new DataLoader(new ActivityDashboard.ActivityDashboardHandler());

        // Dismisses the old dialog before the field is overwritten; without this, a dialog still
        // on screen would no longer be reachable by any later dismiss call.
        if (_progressDialog != null) {
	        _progressDialog.dismiss();
        }
		_progressDialog = new ProgressDialog_EE(this, "");

        // The order matters. init() builds the holders, connect() links them as listeners, and
        // onConfigurationChanged() sizes the grid and pager. Everything below uses these holders,
        // so all three must run first.
        init();
        connect();
        onConfigurationChanged();

        // A user cached in Realm starts loading at once. Otherwise the user is fetched over HTTP
        // first, because the navigation drawer and the account id used for poll subscriptions both
        // need it.
        _user = EENUser.get(_realm);
        if (_user != null) {
        	updateNavigationDrawerAndStartChainLink(_user);
        } else {
        	_handlerActivity.progressDialogSetMessage(getString(R.string.dashboard_programmatic_gettingUsers));
        	_handlerActivity.progressDialogShow();

	        UtilHttpUser.get(getApplicationContext(), new EagleEyeHttpResponseHandlerResultOnly() {
		        @Override
		        public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray rawJson, String errorResponse) {
			        _progressDialog.dismiss();

			        // Builds and stores the user from the JSON response, then continues exactly as
			        // the cached path does.
			        _user = EENUser.createFromJson(_realm, response);
			        updateNavigationDrawerAndStartChainLink(_user);
		        }

		        @Override
		        public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray rawJson, String errorResponse2, Throwable e) {
			        _handlerActivity.progressDialogDismiss();
		        }
	        });
        }

	    _holderDisplayInfo.onResume();

	    // init() has just replaced _holderDisplayInfo, so once the loader reports completion the
	    // tag pages are rebuilt from the devices already stored in Realm.
	    if (_loader.isLoaderCompleted()) {
		    _handlerActivity.initializeTags();
	    }

		// Returns to the page last selected in layouts or tags mode, which onNewPageSelected
		// stored in EagleEyeApplication.lastLayout.
		_holderViewPager.onNavigationItemSelected(EagleEyeApplication.lastLayout);
	    if (spinner != null) {
	    	spinner.setSelection(EagleEyeApplication.lastLayout, false);
	    }

        // Posted to the grid container, so it runs after the current layout pass, once the search
        // view from the base class can be restored.
        holderGrid.getMainContainer().getFreeFlowContainer().post(() -> {
	        String savedQuery = SearchManager.get().getQuery();
	        if (null != searchView) {
		        if (savedQuery.length() > 0) {
			        // If there is a saved query then activate the search view
			        lastQuery = "";
			        currentQuery = savedQuery;
			        searchView.setIconified(false);
			        searchView.setQuery(savedQuery, false);
		        } else {
			        currentQuery = "";
			        searchView.setIconified(true);
			        searchView.setQuery("", false);
		        }

		        // We do this because if the user switches from Search to another tab, and then
		        // returns to Search, the keyboard re-opens, UNLESS we call clearFocus()
		        searchView.clearFocus();

		        // Calling refresh() will restore the previously stored set of Search result cameras
		        refresh();
	        }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first, so a poll batch being processed stops before the subscription is removed
        // below.
        _paused = true;

        // This tells the other grid items to stop retrieving images.
        PollService.get().unsubscribe(_callback);
        _handlerActivity.progressDialogDismiss();

        // Only unregisters when the receiver is registered. unregisterReceiver throws for a
        // receiver that is not registered.
        if(_broadcastOn){
            unregisterReceiver(_connReceiver);
            _broadcastOn = false;
        }

        // The isActivityInFront check keeps the dismiss call from running while the activity is
        // not in front.
        if( _progressDialog.isShowing() && isActivityInFront() ) {
        	_progressDialog.dismiss();
        }
	    // Cancelling HTTP requests is handed to a background thread so the pause itself does not
	    // wait on the client.
	    AsyncTask.execute(UtilAsyncHttpClient::cancelAllRequests);
	    _compositeDisposable.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate. Holders built on it must not touch it after this
        // point.
        _realm.close();
        ManagedSwitchManager.get().unregister();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the flag is part of the bundle that checkDeepLinking reads on
        // recreation.
        outState.putBoolean(KEY_DEEP_LINK_PROCESSED, _deepLinkProcessed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

		// The drawer toggle is updated first, then the private overload resizes the grid and the
		// pager for the new configuration.
		_holderNavigationDrawer.onConfigurationChanged(newConfig);
		onConfigurationChanged();
    }

    @Override
	public void onBackPressed() {
	    // Back closes an open drawer instead of leaving the screen.
	    if ( _holderNavigationDrawer.isOpen() ) {
		    _holderNavigationDrawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		_menu = menu;

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_dashboard, menu);

		// The spinner action view is the navigation dropdown for pages. It is set to the
		// remembered page without triggering a selection callback.
		_spinnerItem = menu.findItem(R.id.spinner);
		spinner = (Spinner) _spinnerItem.getActionView();
		spinner.setSelection(EagleEyeApplication.lastLayout, false);

		// The menu may be created after onResume has already finished. updateMenuItemsVisibility
		// returns early while _menu is null, so it is called again here.
		updateMenuItemsVisibility();

		super.onCreateOptionsMenu(menu);
		return true;
	}

    @Override
    public boolean searchable() {
	    return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    // Lets the drawer toggle consume the home button before the menu items are checked.
	    if (_holderNavigationDrawer.onOptionsItemSelected(menuItem)) {
		    return true;
	    }

		switch (menuItem.getItemId()) {
			case R.id.menu_dashboard_allon:
				// Without pages there is no current page whose cameras could be switched, so a
				// toast is shown instead.
				if (_holderViewPager.getCount() == 0) {
					_handlerActivity.showToastLong(R.string.cameras_on_off_no_layouts);
				} else {
					handleAllOnOff(true);
				}
				return true;
			case R.id.menu_dashboard_alloff:
				if (_holderViewPager.getCount() == 0) {
					_handlerActivity.showToastLong(R.string.cameras_on_off_no_layouts);
				} else {
					handleAllOnOff(false);
				}
				return true;
			case R.id.menu_dashboard_layoutAdd:
                // Asks for a name. The dialog's listener creates the layout on the server, and
                // only the success callback adds it to the UI.
                final DialogEditText text = new DialogEditText(this, getString(R.string.dashboard_programmatic_addLayout));
                text.setHint(getString(R.string.dashboard_programmatic_layoutName));
                text.show();
                text.setDialogEditTextListener(name -> {
					text.dismiss();
					_holderHttpLayout.addLayout(name, new RunnableP1<EENLayoutDetails>() {
						@Override
						public void run(EENLayoutDetails layoutDetails) {
							// Adds the new layout to the spinner and to the pager as the last
							// page. For example, 3 pages become 4, so the new page is at index 3,
							// and that page becomes current.
							_holderActionBar.addItem(name, true);
							_holderViewPager.addPage(name);
							int index = _holderViewPager.getCount() - 1;
							// Create a new layout with it's data
							EENLayoutPage layoutPage = _holderDisplayInfo.createPageOfPanesForLayout(index, layoutDetails);
							_holderViewPager.changePageIndex(index);

							// Opens edit mode right away on the new, empty layout so cameras can
							// be added to it.
							_handlerActivity.actionModeOn(layoutPage);

							// Make sure the proper layout state has been set
							_handlerActivity.onLayoutsLoaded(_holderViewPager.getCount() == 0);
						}
					}, () -> _handlerActivity.showToast(R.string.dashboard_programmatic_error_addingLayout));
                });
                return true;
			case R.id.menu_dashboard_layoutEdit:
				if (_holderViewPager.getCount() == 0) {
					_handlerActivity.showToastLong(R.string.dashboard_programmatic_error_layoutSettingsCannotBeChangedNoLayouts);
				} else {
					// Get the currently selected position
					int currentPosition = _holderViewPager.getCurrentIndex();
					// Get the index of the layout based on the position of the layout in the ViewPager
					int layoutIndex = _holderDisplayInfo.getIndexFromPosition(currentPosition);
					EENLayoutPage layoutPage = _holderDisplayInfo.getPageOfPanes(layoutIndex);
					if (layoutPage == null) {
						_handlerActivity.showToastLong(R.string.dashboard_programmatic_error_editingLayout);
						return true;
					}

					EENLayout layout = EENLayout.get(_realm, layoutPage.layoutId);
					if (layout == null) {
						_handlerActivity.showToastLong(R.string.dashboard_programmatic_error_editingLayout);
						return true;
					}

					_handlerActivity.actionModeOn(layoutPage);
				}
				return true;
			default:
		        return super.onOptionsItemSelected(menuItem);
		} // end menu items switch statement
	}

    @Override
    public void refresh() {
        // Wrapped in runOnUiThread because it updates views, and it may be called from outside the
        // UI thread.
        runOnUiThread(() -> {
            // An empty query leaves search mode and restores the normal pages along with the
            // remembered selection. When not in search mode, nothing happens.
            if (TextUtils.isEmpty(SearchManager.get().getQuery())) {
                if (_holderDisplayInfo.isSearchMode()) {
                    _holderDisplayInfo.disableSearch();
                    switchDisplay();
                    _holderViewPager.onNavigationItemSelected(EagleEyeApplication.lastLayout);
                }
            } else {
                // Collects the ids of the cameras that match the query and subscribes the poller
                // to them, so the search results get live previews.
                List<String> listSearchResults = new ArrayList<>();
                List<EENCamera> cameras = SearchManager.get().getCamerasWithQuery(_realm);
                for (EENCamera camera : cameras) {
                    listSearchResults.add(camera.realmGet$id());
                }
                PollService.get().publishSubscription(listSearchResults, _user.realmGet$active_account_id());
                // On first entry into search mode, the pager and spinner are reduced to a single
                // page with an empty title, and all results go on that page.
                if (!_holderDisplayInfo.isSearchMode()) {
                    _holderDisplayInfo.switchToSearch();

                    List<String> pageTitles = new ArrayList<>();
                    pageTitles.add("");

                    _holderViewPager.setPages(pageTitles);
                    _holderActionBar.setNavigationSpinner(getString(R.string.dashboard_programmatic_tags), pageTitles);
                }
                updateMenuItemsVisibility();

                // The search page is rebuilt on every refresh and is always page 0. The grid's
                // main adapter is then reset, and its scroll is recalculated for the new item
                // count.
                _holderDisplayInfo.createPageOfPanesForSearch(listSearchResults);
                EENLayoutPage layoutPageOfPanes = _holderDisplayInfo.getPageOfPanes(0);
                holderGrid.setAdapterMain(layoutPageOfPanes);
                holderGrid.getMainContainer().getFreeFlowContainer().dataInvalidatedAndRecalculateScroll();
                holderGrid.notifyDataSetInvalidatedMain();
            }
        });
    }

    @Override
    public void querySubmitted() {
    }

    @Override
	public void searchOpened() {
		// The page spinner is hidden while the search view is open and shown again when it closes.
		spinner.setVisibility(View.GONE);
		_spinnerItem.setVisible(false);
	}

	@Override
	public void searchClosed() {
		spinner.setVisibility(View.VISIBLE);
		_spinnerItem.setVisible(true);
	}

	public void updatePanes() {
		holderGrid.notifyDataSetChanged();
	}

	@Override
	public void onScrollBegin() {
	}

	@Override
	public void onScroll(int position, float offsetPercent, int offsetPixel) {
		// The scrolled position is compared with the current index to get the direction. For
		// example, with index 2 current, position 2 means a forward swipe and position 1 a
		// backward one.
		final boolean isSwipeForward = position >= _holderViewPager.getCurrentIndex();
		holderGrid.onScroll(offsetPixel, isSwipeForward);
	}

	@Override
	public void onNewPageSelected(int previousPosition, int selectedPosition) {
		// Update the highlighted item in the spinner menu
		if (spinner != null) {
			// Passing false moves the spinner to the new page without animating or firing its
			// listener.
			spinner.setSelection(selectedPosition, false);
		}

		// Pager positions are converted into the display info's own index space before any page is
		// looked up.
		int previousIndex = _holderDisplayInfo.getIndexFromPosition(previousPosition);
		int selectedIndex = _holderDisplayInfo.getIndexFromPosition(selectedPosition);

		// Remember which layout was last selected
		if (!_holderDisplayInfo.isSearchMode()) {
			EagleEyeApplication.lastLayout = selectedIndex;
			EagleEyeApplication.isLayoutMode = _holderDisplayInfo.isLayoutsMode();
		}

		// The neighbors of the new page are loaded into the grid's left and right adapters, so a
		// swipe in either direction shows content. A missing neighbor leaves the old adapter in
		// place.
		EENLayoutPage layoutPageOfPanesBehind = _holderDisplayInfo.getPageOfPanes(_holderDisplayInfo.getPreviousIndex(selectedIndex));
		EENLayoutPage layoutPageOfPanesSelected = _holderDisplayInfo.getPageOfPanes(selectedIndex);
		EENLayoutPage layoutPageOfPanesNext = _holderDisplayInfo.getPageOfPanes(_holderDisplayInfo.getNextIndex(selectedIndex));

		if (layoutPageOfPanesBehind != null) {
			holderGrid.setAdapterLeft(layoutPageOfPanesBehind);
		}
		if (layoutPageOfPanesSelected != null) {
			holderGrid.setAdapterMain(layoutPageOfPanesSelected);
		}
		if (layoutPageOfPanesNext !=null) {
			holderGrid.setAdapterRight(layoutPageOfPanesNext);
		}
		holderGrid.notifyDataSetChanged();

		// Only the selected page's cameras are sent to the poller, which replaces the previous
		// subscription.
		List<String> listCameraIds = _holderDisplayInfo.getCameraIds(selectedIndex);

		// This sends the list of cameras whose previews we want to retrieve
		String accountId = _user.realmGet$active_account_id();
		PollService.get().publishSubscription(listCameraIds, accountId);

		// All cameras on the page share one end time. Only cameras with no cached bitmap are
		// requested through prev, and each completion refreshes the grid on the UI thread.
		String endTime = UtilDateTime.getTimestampNowAsEEN();
		for(String camId : listCameraIds) {
			EENCamera camera = EENCamera.get(_realm, camId);
			if(camera != null && camera.getFileDataAsBitmap() == null) {
				_holderHttpAsset.prev(camId, endTime, () -> runOnUiThread(() -> {
					// Once we're finished retrieving the image, we notify the grid so the new image shows
					holderGrid.notifyDataSetChanged();
				}));
			}
		}
	}

	@Override
	public void onScrollEnd() {
	}

	@Override
	protected void overridePendingTransitionEnter() {
	}

	@Override
	protected void overridePendingTransitionExit() {
	}

	private void startConnReceiver() {
        // Set before registering, so onPause knows it has a receiver to unregister.
        _broadcastOn = true;
        _connReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                // Loading restarts only when a connection comes back after startChainLink has seen
                // none. Broadcasts while already connected are ignored.
                if (isConnected && _noConn) {
					startChainLink();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(_connReceiver, intentFilter);
    }

	private void checkDeepLinking(Bundle savedInstanceState) {
		// A recreated activity that has already handled the link only restores the flag, and no
		// history screen is opened.
		if (savedInstanceState != null
		        && savedInstanceState.getBoolean(KEY_DEEP_LINK_PROCESSED, false)) {
			_deepLinkProcessed = true;
			return;
		}

		Uri deepLinkUri = getIntent().getData();
		if (deepLinkUri != null) {
			Map<String, String> params = UtilAndroid.getDeepLinkParams(deepLinkUri);
			// Links without a camera_id parameter are ignored.
			if (!params.containsKey("camera_id")) {
				return;
			}

			String cameraId = params.get("camera_id");
			boolean cameraExists = EENCamera.get(_realm, cameraId) != null;

			// A camera already stored in Realm opens its history at once. An unknown camera first
			// refreshes the device list, and the history opens only if the camera appears in it. A
			// failure is silently dropped.
			if (cameraExists) {
				goToCameraHistoryScreen(deepLinkUri);
			} else {
				fetchCamera(cameraId, new UtilAndroid.ObjectCallback<EENCamera>() {
					@Override
					public void onSuccess() {
						goToCameraHistoryScreen(deepLinkUri);
					}

					@Override
					public void onFailure() {
					}
				});
			}
		}
	}

	private void goToCameraHistoryScreen(Uri deepLinkUri) {
		// Marked before starting the activity, so it is saved if the dashboard is recreated while
		// the history screen is open.
		_deepLinkProcessed = true;
		Intent intent = new Intent(ActivityDashboard.this, ActivityCameraHistory.class);
		intent.setData(deepLinkUri);
		startActivity(intent);
	}

	private void fetchCamera(final String cameraId,
	                         final UtilAndroid.ObjectCallback<EENCamera> callback) {
		// This reuses the shared dashboard progress dialog. Both the success and failure paths
		// dismiss it.
		_handlerActivity.progressDialogShow();

		UtilHttpList.devicesGet(getApplicationContext(), new JsonObjHttpResponseHandler_WithRetryAuth(this) {
			@Override
			public void onStart_EE() {
				// Do nothing
			}

			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject jsonObject, final JSONArray rawJson, String responseBody) {
				// The device list is written inside one Realm transaction. After that, the camera
				// lookup below sees the new rows.
				_realm.executeTransaction(realm -> {
					EENDeviceList list = new EENDeviceList(rawJson, realm);
					list.updateDevices(realm);
				});

				// Success means the camera now exists locally, not just that the request worked. A
				// camera absent from the list still reports failure.
				boolean cameraExists = EENCamera.get(_realm, cameraId) != null;
				_handlerActivity.progressDialogDismiss();

				if (cameraExists) {
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray rawJson, String errorResponseBody, Throwable t) {
				Log.e(TAG, "GET LIST DEVICES HAS FAILED: " + statusCode);
				_handlerActivity.progressDialogDismiss();
				callback.onFailure();
			}

			@Override
			public void onRetry_EE() {
				// Do nothing
			}

			@Override
			public void onFinish_EE() {
				// Do nothing
			}
		});
	}

	private PollService.HttpPollCallback getPollCallback() {
		// The poll result is a JSON object whose keys are camera ids. The visible-camera map,
		// keyed by the same ids, is read once per batch.
		return object -> {
			Iterator<String> keys = object.keys();
			Map<String, View> visibleCameras = holderGrid.getVisibleCameras();

			// Uses its own Realm instance, not _realm, because Realm instances are tied to the
			// thread that opened them. Try-with-resources closes it when the batch ends.
			try (Realm pollRealm = Realm.getDefaultInstance()) {
				// _paused is checked before each key, so pausing stops the loop partway through a
				// batch.
				while (keys.hasNext() && !_paused) {
					String cameraId = keys.next();
					// Cameras outside the visible grid and cameras without preview permission are
					// skipped, so no image requests are made for them.
					if (!visibleCameras.containsKey(cameraId)) {
						continue;
					}

					EENCamera camera = EENCamera.get(pollRealm, cameraId);
					if (camera == null || !camera.realmGet$device_permissions().can_viewPreviews()) {
						continue;
					}

					String timestamp = UtilEECamera.getTimestamp(object, cameraId);
					if (TextUtils.isEmpty(timestamp)) {
						continue;
					}

					long newTime = UtilDateTime.getDateTimeForTimestampEEN(timestamp).getMillis();

					// Keeps the service's lastTimestamp at the newest preview time seen in any
					// batch.
					if (newTime > PollService.get().lastTimestamp) {
						PollService.get().lastTimestamp = newTime;
					}

					long previewTimeServer = UtilDateTime
							.getDateTimeForTimestampEEN(camera.realmGet$timestamp())
							.getMillis();
					// Compares the polled time with the stored preview's time. For example, polled
					// 10 000 ms against stored 9 500 ms gives 500, which is skipped as too close.
					// A gap of 750 ms or more, or one of zero or less, fetches the asset.
					long difference = newTime - previewTimeServer;

					if (difference < 750 && difference > 0) {
						continue;
					}

					// Records when a fetch was last started, then asks the asset holder to load
					// the image into the camera's visible view.
					PollService.get().lastUpdate = System.currentTimeMillis();
					_holderHttpAsset.asset(pollRealm, camera, timestamp, visibleCameras.get(cameraId));
				}
			}
		};
	}

	private void init() {
        // Every holder receives the same handler, and several share _realm or
        // _compositeDisposable, so all must be built before connect().
        holderGrid =  new HolderDaGridFreeFlow(_handlerActivity, _realm);
	    _holderActionBar = new HolderDaActionBar(_handlerActivity, _compositeDisposable);
	    _holderViewPager = new HolderDaViewPager(_handlerActivity);
	    _holderHttpAsset = new HolderDaHttpAsset(_handlerActivity, _realm);
	    _holderHttpLayout = new HolderDaHttpLayout(_handlerActivity, _compositeDisposable);

	    // The first call, when no display info exists yet, starts in layouts mode. Later calls
	    // restore the mode saved in EagleEyeApplication.isLayoutMode.
	    HolderDaDisplayInfo.Mode type = _holderDisplayInfo != null ?
			    (EagleEyeApplication.isLayoutMode
				    ? HolderDaDisplayInfo.Mode.LAYOUTS
				    : HolderDaDisplayInfo.Mode.TAGS)
			    : HolderDaDisplayInfo.Mode.LAYOUTS;
		_holderDisplayInfo = new HolderDaDisplayInfo(_handlerActivity, type);
	    _holderNavigationDrawer = new HolderDaNavigationDrawer(_handlerActivity, _compositeDisposable);
	    _holderDownloader = new HolderDaDownloader(_handlerActivity);
	    _holderEditLayout = new HolderDaEditLayout(_handlerActivity);

		// The grid's main view is placed behind the pager, so pager swipes and grid content move
		// together through onScroll.
		View viewBelowViewPager = holderGrid.getViewMain();
	    _holderViewPager.setViewBehind(viewBelowViewPager);
	}

	private void connect() {
		// Page changes reach both this activity and the action bar. Action bar selections reach
		// the pager and the navigation drawer.
		_holderViewPager.registerListener(this);
		_holderViewPager.registerListener(_holderActionBar);

		_holderActionBar.registerListener(_holderViewPager);
		_holderActionBar.registerListener(_holderNavigationDrawer);
	}

	private void onConfigurationChanged() {
		holderGrid.onConfigurationChanged();
		_holderViewPager.onConfigurationChanged();
	}

	private void updateNavigationDrawerAndStartChainLink(EENUser eenUser) {
		_holderNavigationDrawer.updateData(eenUser);
		startChainLink();
	}

	private void startChainLink() {
		// With no Wi-Fi or data, the retry screen is shown and _noConn is set, so the connectivity
		// receiver restarts the load once a network returns.
		if ( !UtilConnectivity.isConnectedWifiOrData(this) ) {
			_noConn = true;
            _noConnLayout.setVisibility(View.VISIBLE);
			return;
		}

		_noConn = false;
		_noConnLayout.setVisibility(View.GONE);

		_loader.startLoader();
	}

	private void handleAllOnOff(final boolean turningOn) {
		// The cameras of the current page are switched. When no page exists, nothing is sent and
		// no dialog is shown.
		int layoutIndex = _holderViewPager.getCurrentIndex();
		EENLayoutPage lPage = _holderDisplayInfo.getPageOfPanes(layoutIndex);
		if (lPage == null) {
			return;
		}
		List<String> panes = lPage.getCameraIds();

		final ProgressDialog_EE d = new ProgressDialog_EE(this, String.format("%s %s", getString(R.string.turning_cameras), getString(turningOn ? R.string.on : R.string.off)));
		d.show();

		try {
			JSONObject jsonObject = new JSONObject();
			// Request body is {"camera_ids": [...]} with every camera id on the page.
			jsonObject.put("camera_ids", new JSONArray(panes));

			UtilAsyncHttpClient.post(ConstantsHttp2.url_all_on_off(this, turningOn), jsonObject, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// OkHttp calls back on its own thread, and a toast needs the UI thread.
					runOnUiThread(() -> {
						_handlerActivity.showToast(turningOn ?
								R.string.dashboardsecondary_programmatic_extra_allCamerasOnFailure :
								R.string.dashboardsecondary_programmatic_extra_allCamerasOffFailure);
						d.dismiss();
					});
				}
				@Override
				public void onResponse(Call call, Response response) {
					// The response is closed right away because its body is never read.
					// isSuccessful still works afterward, since it depends only on the status
					// code.
					response.close();
					if (!response.isSuccessful()) {
						// A non-success status reuses the failure path. Its exception argument is
						// not used, so passing null is harmless.
						onFailure(call, null);
						return;
					}
					runOnUiThread(() -> {
						_handlerActivity.showToast(turningOn ?
								R.string.dashboardsecondary_programmatic_extra_allCamerasOnSuccess :
								R.string.dashboardsecondary_programmatic_extra_allCamerasOffSuccess);
						d.dismiss();
					});
				}
			});
		} catch (JSONException e) {
			_handlerActivity.showToast(turningOn ?
					R.string.dashboardsecondary_programmatic_extra_allCamerasOnFailure :
					R.string.dashboardsecondary_programmatic_extra_allCamerasOffFailure);
			d.dismiss();
		}
	}

	private void switchDisplay() {
		// Resets to the first page before the pages are replaced, because the new mode may have
		// fewer pages than the old one.
		_holderViewPager.onNavigationItemSelected(0);

		// Layouts and tags both take their titles from the display info. Only the spinner heading
		// differs. In search mode the pages are left as they are.
		if (_holderDisplayInfo.isTagsMode()) {
	    	List<String> tags = _holderDisplayInfo.getPageTitles();
		    _holderViewPager.setPages(tags);
		    _holderActionBar.setNavigationSpinner(getString(R.string.dashboard_programmatic_tags), tags);
		} else if (_holderDisplayInfo.isLayoutsMode()) {
		    List<String> layoutTitles = _holderDisplayInfo.getPageTitles();
		    _holderViewPager.setPages(layoutTitles);
		    _holderActionBar.setNavigationSpinner(getString(R.string.dashboard_programmatic_layouts), layoutTitles);
	    }

		int layoutIndex;
		EENLayoutPage lPage;
		// Fills the main, left and right grid adapters with the current page and its neighbors at
		// index -1 and +1.
		layoutIndex = _holderViewPager.getCurrentIndex();
		lPage = _holderDisplayInfo.getPageOfPanes(layoutIndex);
		holderGrid.setAdapterMain(lPage);

		lPage = _holderDisplayInfo.getPageOfPanes(layoutIndex-1);
		holderGrid.setAdapterLeft(lPage);

		lPage =_holderDisplayInfo.getPageOfPanes(layoutIndex+1);
		holderGrid.setAdapterRight(lPage);

		String userId = _user.realmGet$active_account_id();
		lPage = _holderDisplayInfo.getPageOfPanes(layoutIndex);
		// Only a page that exists is sent to the poller. Otherwise the previous subscription
		// stays.
		if(lPage!=null) {
			PollService.get().publishSubscription(lPage.getCameraIds(), userId);
		}
		holderGrid.notifyDataSetChanged();
		updateMenuItemsVisibility();
	}

	private void updateMenuItemsVisibility() {
		// Needs both the inflated menu and the loaded user. It is called again from
		// onCreateOptionsMenu and refresh, once either becomes available.
		if(_menu==null || _user==null) return;

		MenuItem addLayout = _menu.findItem(R.id.menu_dashboard_layoutAdd);
		MenuItem editLayout = _menu.findItem(R.id.menu_dashboard_layoutEdit);
		MenuItem on = _menu.findItem(R.id.menu_dashboard_allon);
		MenuItem off = _menu.findItem(R.id.menu_dashboard_alloff);

		UserPermissions userPermissions = _user.realmGet$permissions();

		// Adding layouts is offered only in layouts mode. Editing also needs the layouts
		// permission.
		if(_holderDisplayInfo!=null) {
			if(_holderDisplayInfo.isLayoutsMode()) {
				addLayout.setVisible(true);
				editLayout.setVisible(userPermissions.can_accessLayouts());
			}
			else if(_holderDisplayInfo.isTagsMode()) {
				addLayout.setVisible(false);
				editLayout.setVisible(false);
			}
			else if(_holderDisplayInfo.isSearchMode()) {
				addLayout.setVisible(false);
				editLayout.setVisible(false);
			}
		}

		// Turning all cameras on or off is shown only to users who may edit everything and add, or
		// who are device admins.
		boolean canAccess = userPermissions.isEditAllandAdd() || userPermissions.isDeviceAdmin();
		on.setVisible(canAccess);
		off.setVisible(canAccess);
	}

	/**
	 * Ids of every camera stored in the given Realm. This feeds the all-cameras tag page.
	 */
	private List<String> getCameraIds(Realm realm) {
		List<String> cameraIds = new ArrayList<>();
		RealmResults<EENCamera> cameras = EENCamera.getAll(realm);

		for (EENCamera camera : cameras) {
			cameraIds.add(camera.realmGet$id());
		}

		return cameraIds;
	}

	/**
	 * Bridge between the holders and this activity. It exposes context and resources, drives the
	 * progress dialog, and turns loaded data into pages of panes.
	 */
	public class ActivityDashboardHandler {
		/**
		 * WHATEVER ACTIVITY METHOD HANDLER YOU NEED ADD HERE
		 * */
		public Activity getActivity() {
			return ActivityDashboard.this;
		}

		public Context getContext() {
			return ActivityDashboard.this.getApplicationContext();
		}

		public View findViewById(int id) {
			return ActivityDashboard.this.findViewById(id);
		}

		public FragmentManager getSupportFragmentManager() {
			return ActivityDashboard.this.getSupportFragmentManager();
		}

		public String getResourceString(int stringId) {
			return ActivityDashboard.this.getString(stringId);
		}

		public void showToast(int resourceStringId) {
			UtilToast.showToast(getActivity(), getResourceString(resourceStringId));
		}

		public void showToastLong(int resourceStringId) {
			UtilToast.showToastLong(getActivity(), getResourceString(resourceStringId));
		}

		public void onLayoutsLoaded(boolean noLayouts) {
			// The flag is always stored, but the view changes only while in front. onResume
			// applies the stored value later.
			ActivityDashboard.this._noLayouts = noLayouts;

			if (isActivityInFront()) {
				_noLayoutsView.setVisibility(noLayouts ? View.VISIBLE : View.GONE);
			}
		}

		public void progressDialogSetMessage(String message) {
			if (_progressDialog != null && isActivityInFront()) {
				_progressDialog.setMessage(message);
			}
		}

		public void progressDialogShow() {
			// Each dialog call checks that the activity is in front. Show also skips a dialog that
			// is already showing, and dismiss skips one that is already hidden.
			if (_progressDialog != null && !_progressDialog.isShowing() && isActivityInFront()) {
				_progressDialog.show();
			}
		}

		public void progressDialogDismiss() {
			if (_progressDialog != null && _progressDialog.isShowing() && isActivityInFront()) {
				_progressDialog.dismiss();
			}
		}

        public void poller_Init(Runnable start, Runnable stop) {

        }

        public void poller_start() {

        }

        public void poller_stop() {

        }

        public void obtainInitialPreviewImages() {

		}


		public void switchDisplayToLayouts() {
			// Rebuilding the display happens only on a real mode change. The no-layouts message
			// always follows the stored flag.
			if(!_holderDisplayInfo.isLayoutsMode()) {
				_holderDisplayInfo.switchToLayouts();
				switchDisplay();
			}
			_noLayoutsView.setVisibility(_noLayouts ? View.VISIBLE : View.GONE);
		}

		public void switchDisplayToTags() {
			if(!_holderDisplayInfo.isTagsMode()) {
				_holderDisplayInfo.switchToTags();
				switchDisplay();
			}
			// Tags mode never shows the no-layouts message.
			_noLayoutsView.setVisibility(View.GONE);
		}

		public void changePageIndex(int index) {
			_holderViewPager.changePageIndex(index);
		}

		public void saveImage(String cameraId) {
			// The camera is looked up in Realm by id and handed to the downloader.
			EENCamera camera = EENCamera.get(_realm, cameraId);
			_holderDownloader.saveImage(camera);
		}

		public HolderDaDisplayInfo getDisplayInfo() {
			return _holderDisplayInfo;
		}

		public void initializeTags() {
			// Does nothing once the Realm has been closed in onDestroy.
			if (_realm.isClosed()) {
				return;
			}

			List<EENListDevice> devices = EENListDevice.getAll(_realm);
			if (devices == null) {
				return;
			}

			// Maps each tag to the ids of the devices that carry it. For example, device A tagged
			// [x, y] and device B tagged [y] give x → [A] and y → [A, B]. Bridges and devices
			// without tags are left out.
			Map<String, List<String>> mapTags = new HashMap<>();
			for (EENListDevice device : devices) {
				if (device.isBridge()) continue;
				String id = device.realmGet$id();
				List<String> tags = device.getTags();
				if (tags == null) continue;
				for (String s : tags) {
					List<String> tagsList = mapTags.get(s);
					if (tagsList == null) {
						tagsList = new ArrayList<>();
					}
					tagsList.add(id);
					mapTags.put(s, tagsList);
				}
			}

			List<String> tagTitles = new ArrayList<>(mapTags.keySet());

			// Real tags are sorted alphabetically. The two generated pages are appended after
			// them, so they always come last.
			Collections.sort(tagTitles);

			// Query for cameras w/o tags here
			List<String> noTagCameraList = new ArrayList<>();
			for (EENListDevice device: devices) {
				// The no-tag page skips bridges, devices whose service status is ignored, and
				// devices with any tag.
				if (device.isBridge() || device.isServiceStatusIgnored() || (device.getTags() != null && !device.getTags().isEmpty())) continue;
				noTagCameraList.add(device.realmGet$id());
			}

			// New tag to include cams with no tags
			String cameraNoTagName = getResourceString(R.string.dashboard_programmatic_layoutNoCameras);
			tagTitles.add(cameraNoTagName);
			mapTags.put(cameraNoTagName, noTagCameraList);

			// New tag that includes all cameras.
			List<String> listAllCameraIds = getCameraIds(_realm);
			String cameraAllCamName = getResourceString(R.string.dashboard_programmatic_layoutAllCameras);
			tagTitles.add(cameraAllCamName);
			mapTags.put(cameraAllCamName, listAllCameraIds);

			// Update drop-down spinner for dashboard and navigation drawer menu
			List<String> pageTitles = new ArrayList<>(tagTitles);

			// Titles are stored first, then one page of panes is built per title at matching
			// indexes 0, 1, 2 and so on, and the drawer gets the same list.
			_holderDisplayInfo.setPageTitlesForTags(pageTitles);

			int count = 0;
			for (String tagName : tagTitles) {
				List<String> cameraIds = mapTags.get(tagName);
				_holderDisplayInfo.createPageOfPanesForTag(count++, tagName, cameraIds);
			}

			_holderNavigationDrawer.setGroupCameras(pageTitles);
		}

		public void initializeLayouts(List<EENLayout> layouts) {
			if (_realm.isClosed()) return;

			// Sorts a copy by each layout's index field, so page order follows that index and the
			// caller's list is left unchanged.
			List<EENLayout> listLayoutsCopy = new ArrayList<>(layouts);
			Collections.sort(listLayoutsCopy, (o1, o2) -> o1.realmGet$index().compareTo(o2.realmGet$index()));

			List<String> pageTitles = new ArrayList<>();

			// Update drop-down spinner for dashboard menu
			for (EENLayout layout : listLayoutsCopy) {
				pageTitles.add(layout.realmGet$name());
			}
			// Save the layout names for this specific tab...
			_holderDisplayInfo.setPageTitlesForLayouts(pageTitles);
			// ...Unless we changed tabs while waiting for the HTTP response to load layouts
			if (_holderDisplayInfo.isLayoutsMode()) {
				_holderNavigationDrawer.setGroupLayouts(pageTitles);
			}

			switchDisplay();
			// Posted so it runs after switchDisplay's changes are laid out. The remembered page is
			// then selected, and the pager's callback wires the grid.
			holderGrid.getViewMain().post(() -> {
				// Notifying the ViewPager + grid about layout changes.  When the viewpager switches pages, onNewPageSelected() gets called in the appropriate lifecycle.
				_holderViewPager.onNavigationItemSelected(EagleEyeApplication.lastLayout);
			});

		}

		public void initializeLayout(@NonNull EENLayoutDetails layoutDetails) {

			// The layout's own index decides which page it fills, so layouts may arrive in any
			// order.
			int layoutIndex = layoutDetails.realmGet$index();

			Log.i(TAG, "initializeLayout()::" + String.format("%s %s %s", layoutDetails.realmGet$name(), layoutDetails.realmGet$id(), layoutDetails.realmGet$index().toString()));

			// Fetch the layout panes
			EENLayoutPage layoutPage = _holderDisplayInfo.createPageOfPanesForLayout(layoutIndex, layoutDetails);
			int selectedLayoutIndex = _holderViewPager.getCurrentIndex();
			int indexBehindLayout = _holderDisplayInfo.getPreviousIndex(selectedLayoutIndex);
			int indexInFrontLayout = _holderDisplayInfo.getNextIndex(selectedLayoutIndex);

			// Only a layout that is currently shown or next to the current page reaches the grid.
			// The others are stored in the display info until they are selected.
			if (_holderDisplayInfo.isLayoutsMode()) {
				if (layoutIndex == selectedLayoutIndex) {
					holderGrid.setAdapterMain(layoutPage);
					// The camera subscription for the current layout is sent only while the Realm
					// is still open.
					if (!_realm.isClosed()) {
						PollService.get().publishSubscription(layoutPage.getCameraIds(), _user.realmGet$active_account_id());
					}
				} else if (layoutIndex == indexBehindLayout) {
					holderGrid.setAdapterLeft(layoutPage);
				} else if (layoutIndex == indexInFrontLayout) {
					holderGrid.setAdapterRight(layoutPage);
				}

				holderGrid.notifyDataSetChanged();
			}
		}

		public ActionMode startActionMode(ActionMode.Callback callback) {
			return ActivityDashboard.this.startActionMode(callback);
		}

		public void actionModeOn(EENLayoutPage layoutPaneData) {
			// Edit mode is entered on the grid, the edit holder and the pager together, for the
			// page that is current now.
			holderGrid.actionModeOn();
			_holderEditLayout.actionModeOn(layoutPaneData);
			_holderViewPager.actionModeOn( _holderViewPager.getCurrentIndex() );
		}

		public void actionModeOff() {
			holderGrid.actionModeOff();
			_holderEditLayout.actionModeOff();
			_holderViewPager.actionModeOff();

			// A deleted layout needs no save prompt, so everything is reloaded.
			if (_holderEditLayout.hasLayoutBeenDeleted()) {
				startChainLink();
				return;
			}

			int layoutIndex = _holderViewPager.getCurrentIndex();
			EENLayoutPage page = _holderDisplayInfo.getPageOfPanes(layoutIndex);
			// The user is asked to save only when the current page differs from what the edit
			// holder recorded. Yes posts it, and No or cancelling reverts it.
			if ( _holderEditLayout.hasLayoutBeenEdited(page) ) {
				final DialogTextAdvanced d = new DialogTextAdvanced(getActivity(), "", getResourceString(R.string.dashboard_programmatic_dialogSaveLayout));
				d.hideHeader();
				d.setOkButtonText(getResourceString(R.string.global_yes));
				d.setCancelButtonText(getResourceString(R.string.global_no));
				d.show();
				d.setDialogTextListener(new DialogTextAdvanced.DialogTextAdvancedListener() {
					@Override
					public void onOk() {
						d.dismiss();

						// Get the current layout
						int layoutIndex = _holderViewPager.getCurrentIndex();
						EENLayoutPage page = _holderDisplayInfo.getPageOfPanes(layoutIndex);

						// Start a loading screen to indicate to the user, that we're updating the viewpanels
						final ProgressDialog_EE progressBar = new ProgressDialog_EE(getActivity(), getResourceString(R.string.dashboard_programmatic_savingLayout));
						progressBar.setCancelable(true);
						progressBar.show();

						// Send the HTTP request to the server to update the viewpanels
						_holderHttpLayout.postLayout(page, () -> {
							progressBar.dismiss();
							showToast(R.string.dashboard_programmatic_savingLayoutSuccess);
						}, () -> {
							progressBar.dismiss();
							showToast(R.string.dashboard_programmatic_savingLayoutFailure);
						});

						updateCameraLayouts();
						startChainLink();
					}

					@Override
					public void onCancel() {
						d.dismiss();
						revertLayout();
					}
				});
				// Dismissing the dialog without choosing also reverts, so unsaved edits never stay
				// on screen.
				d.setOnCancelListener(dialog -> revertLayout());
			} else {
				startChainLink();
			}
		}
		private void revertLayout() {
			int layoutIndex = _holderViewPager.getCurrentIndex();
			EENLayoutPage page = _holderDisplayInfo.getPageOfPanes(layoutIndex);
			// The edit holder restores the page. The name shown in the pager and spinner is then
			// taken from the restored page.
			_holderEditLayout.revertLayout(page);

			layoutIndex = _holderViewPager.getCurrentIndex();
			String title = page.getName();
			_holderViewPager.updatePageTitleAt(layoutIndex, title);
			_holderActionBar.updatePageTitleAt(layoutIndex, title);

			holderGrid.setAdapterMain(page);
			holderGrid.notifyDataSetInvalidatedMain();
		}

		public void actionModeLayoutSettings() {
			// No pages means no current layout to configure.
			if (_holderViewPager.getCount() == 0) {
				showToast(R.string.dashboard_programmatic_error_layoutSettingsCannotBeChangedNoLayouts);
				return;
			}

			// Get the current layout
			int layoutIndex = _holderViewPager.getCurrentIndex();
			final EENLayoutPage page = _holderDisplayInfo.getPageOfPanes(layoutIndex);
			final EENPageSettings settings = page.getSettings();

			// Update the layout settings and title from the dialog
			final DialogLayoutSettings d = new DialogLayoutSettings(ActivityDashboard.this, page, settings);
			d.setDialogLayoutSettingsListener((title, aspectRatio, isHeaderVisible, isBorderVisible) -> {
				d.dismiss();

				// The current name and settings are passed before they are overwritten, so the
				// edit holder can detect changes and revert them later.
				_holderEditLayout.onChangedLayoutSettings(page.getName(), settings.getAspectRatio(), settings.getShowHeader(), settings.getShowBorder());


				page.setName(title);
				List<String> pageTitles = _holderDisplayInfo.getPageTitlesForLayouts();
				// The title is also updated in the stored layout titles, pager and spinner, but
				// only when the index is within that list.
				if (layoutIndex >= 0 && layoutIndex < pageTitles.size()) {
					pageTitles.set(layoutIndex, title);
					_holderViewPager.updatePageTitleAt(layoutIndex, title);
					_holderActionBar.updatePageTitleAt(layoutIndex, title);
				}

				settings.setShowHeader(isHeaderVisible);
				settings.setAspectRatio(aspectRatio);
				settings.setShowBorder(isBorderVisible);

				holderGrid.notifyDataSetChangedMain();
				holderGrid.notifyDataSetChanged();
			});
			d.show();
		}

		public void actionModeLayoutAddCamera() {
			if (_holderViewPager.getCount() == 0) {
				showToast(R.string.dashboard_programmatic_error_camerasCannotBeAddedNoLayouts);
				return;
			}

			// Get cameras that are currently in the layout
			int layoutIndex = _holderViewPager.getCurrentIndex();
			final EENLayoutPage layoutPage = _holderDisplayInfo.getPageOfPanes(layoutIndex);
			List<EENLayoutPane> layoutPanes = layoutPage.getPanes();
			// Collects the ids of the cameras already in the layout, so the dialog offers only the
			// others, sorted by name.
			String[] takenCameras = new String[layoutPanes.size()];
			for (int i = 0; i < layoutPanes.size(); i++) {
				// Obtain an array of cameraIds that are in the Layout
				takenCameras[i] = layoutPanes.get(i).getCamera(_realm).realmGet$id();
			}

			// query for cameras not yet added to layout via Realm DB
			RealmResults<EENCamera> resultsAvailableCameras;
			// An empty array is not passed to in(). A layout with no panes simply offers every
			// camera.
			if (takenCameras.length == 0) {
				resultsAvailableCameras  = _realm.where(EENCamera.class).sort("name").findAll();
			} else {
				resultsAvailableCameras  = _realm.where(EENCamera.class).not().in("id", takenCameras).sort("name").findAll();
			}
			final DialogLayoutAddCamera d = new DialogLayoutAddCamera(getActivity(), resultsAvailableCameras);
			d.show();
			d.setDialogLayoutAddCameraListener(cameras -> {
				// Create Layout Panes from Cameras list
				List<EENLayoutPane> panes = new ArrayList<>();
				for (EENCamera camera : cameras) {
					// Each picked camera becomes a new pane built with the value 1. The grid is
					// reset, and the poller is told about the new camera set.
					panes.add(new EENLayoutPane(camera, 1));
				}
				// Add the list of Layout Panes (cameras added to the grid)
				layoutPage.addPanes(panes);

				holderGrid.setAdapterMain(layoutPage);
				holderGrid.notifyDataSetInvalidatedMain();

				// Let the poller know about the added camera
				PollService.get().publishSubscription(layoutPage.getCameraIds(), _user.realmGet$active_account_id());
			});
		}

		public void actionModeLayoutDelete(final ActionMode mode) {

			int layoutPosition = _holderViewPager.getCurrentIndex();
			// Get the index of the layout based on the position of the layout in the ViewPager
			int layoutIndex = _holderDisplayInfo.getIndexFromPosition(layoutPosition);
			EENLayoutPage layoutPage = _holderDisplayInfo.getPageOfPanes(layoutIndex);
			if(layoutPage==null) {
				throw new RuntimeException(String.format("Page of Panes with layout index %s does not exist", layoutPosition));
			}

			final String layoutId = layoutPage.layoutId;
			final ProgressDialog_EE progress = new ProgressDialog_EE(getActivity(), getResourceString(R.string.dashboard_programmatic_deletingLayout));
			progress.show();
			UtilHttpLayout.delete(getContext(), layoutId, new EagleEyeHttpResponseHandler() {
				@Override
				public void onStart_EE() {
					// Do nothing
				}

				@Override
				public void onSuccess_EE(int statusCode, Header[] headers, JSONObject responseJson, JSONArray responseJsonArray, String responseString) {
					showToast(R.string.dashboard_programmatic_deletingLayoutSuccess);
					deleteLayoutUI();
				}

				@Override
				public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResponseArray, String errorResponseString, Throwable throwable) {
					// A failure callback with status 200 still counts as a successful deletion and
					// removes the layout from the UI.
					if (statusCode == 200) {
                    	deleteLayoutUI();
					} else {
	                    showToast(R.string.dashboard_programmatic_deletingLayoutFailure);
					}
				}

				@Override
				public void onFinish_EE() {
					progress.dismiss();
				}

				private void deleteLayoutUI() {
					// Reads the current page again when the response arrives, and removes its
					// panes before the page itself is removed.
					int currentLayoutPosition = _holderViewPager.getCurrentIndex();
					int layoutIndex = _holderDisplayInfo.getIndexFromPosition(currentLayoutPosition);
					// Get the current layout
					EENLayoutPage page = _holderDisplayInfo.getPageOfPanes(layoutIndex);
					// Remove all the panes in the current page of panes
					page.removeAllPanes();

					EENLayout layout = EENLayout.get(_realm, page.layoutId);
					if (layout != null) {
						// The layout's details and the layout are deleted in one transaction, so
						// Realm never holds one without the other.
						_realm.executeTransaction(realm -> {
							EENLayoutDetails details = layout.getDetails(realm);
							details.deleteFromRealm();
							layout.deleteFromRealm();
                        });
					}

					// The page is removed from the pager and the display info at the same index.
					// The spinner and display are then rebuilt from the remaining titles, and edit
					// mode is closed.
					_holderViewPager.removePage(layoutIndex);
					_holderDisplayInfo.removePageOfPanesForLayout(layoutIndex);

					// Update the ViewPager
					_holderActionBar.setNavigationSpinner(getResourceString(R.string.dashboard_programmatic_layouts), _holderDisplayInfo.getPageTitles());
					switchDisplay();
					mode.finish();

					// Update the no-layouts state
					_handlerActivity.onLayoutsLoaded(_holderViewPager.getCount() == 0);
                }
			});
		}

		public void removeCameraFromLayout(String cameraId) {
			// Removes the pane with this camera id from the current page and resets the grid's
			// main adapter.
			int layoutIndex = _holderViewPager.getCurrentIndex();
			EENLayoutPage page = _holderDisplayInfo.getPageOfPanes(layoutIndex);
			page.removePane(cameraId);
			holderGrid.setAdapterMain(page);
			holderGrid.notifyDataSetInvalidatedMain();
		}

		public void updateCameraLayouts() {
			// Reloads the current page into the grid. actionModeOff calls it after a save is
			// requested.
			int layoutIndex = _holderViewPager.getCurrentIndex();
			EENLayoutPage page = _holderDisplayInfo.getPageOfPanes(layoutIndex);
			holderGrid.setAdapterMain(page);
			holderGrid.notifyDataSetChanged();
		}

		public boolean isFinishing() {
			return getActivity().isFinishing();
		}
	}
}
