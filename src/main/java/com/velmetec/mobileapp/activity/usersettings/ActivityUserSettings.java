/*
 * Shows one user's settings on three tabbed pages: General, Cameras and Layouts. On create it
 * reads the user id from the intent extras, and finishes at once if there are none. It sets up the
 * pager and tabs, then fetches the user over HTTP behind a progress dialog. The pages are built
 * only after the user arrives. The inner handler gives HolderUSHttp and other callers access to
 * context, strings, the save menu item, the user id and the pages. Leaving while the save action
 * is enabled first asks whether to save.
 */
package com.velmetec.mobileapp.activity.usersettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.velmetec.mobileapp.Activity_FragmentBase;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.pager.FragmentPagerAdapter_Mock;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.velmetec.mobileapp.view.dialog.DialogTextAdvanced;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityUserSettings extends Activity_FragmentBase {

	public static final String KEY_USER_ID = "KEY_USER_ID";


	/*
	    Instance Variables
    */
	private String                _userId;
	/**
	 * Opened in onCreate and closed in onDestroy; the fetched user is built into it.
	 */
	private Realm                 _realm;
	private HolderUSSaveAction    _holderSaveAction;
	private HolderUSHttp          _holderHttp;
	/**
	 * Created with the instance, so it exists before onCreate; its getters read the activity's
	 * fields on every call.
	 */
	private ActivityUserSettingsHandler _activityHandler = new ActivityUserSettingsHandler();
	private FragmentPagerAdapter_Mock _adapter;
	private FragmentUSGeneral _fragmentAccess;
	private FragmentUSCameras _fragmentCameras;
	private FragmentUSLayouts _fragmentLayouts;


	/*
	    Android Methods
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opened before the extras check, so onDestroy can close it even when the activity
		// finishes immediately.
		_realm = Realm.getDefaultInstance();

		/* Get Arguments */
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras there is no user to load, so the activity ends before any view or holder
		// is created.
		if(extras == null) {
			finish();
			return;
			}
		// TODO: Check how we use this variable AND if we actually need/use this variable, and if so, do we use the one in the model??
		String userId = extras.getString(KEY_USER_ID);

		/* Initialize View Pager */
		_adapter = new FragmentPagerAdapter_Mock(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.activity_usersettings_pager);
		// A limit of 4 keeps all three pages attached, so their fragments are not torn down when
		// swiping between tabs.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(_adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.activity_usersettings_indicator);
		indicator.setViewPager(pager);

		/* Holders */
		_holderSaveAction = new HolderUSSaveAction();
		// The HTTP holder gets the handler, not the activity.
		_holderHttp = new HolderUSHttp(_activityHandler);

		/* Get all User Settings Data */

		final ProgressDialog_EE progressDialog = new ProgressDialog_EE(this,
				getString(R.string.usersettings_programmatic_retrievingUserSettings));

		progressDialog.show();

		UtilHttpUser.get(getApplicationContext(), userId, new EagleEyeHttpResponseHandler() {

			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray resultsArray, String rawJsonResponse) {
					// Left before the answer came: the Realm is closed and the pages are gone.
					if(isDestroyed()) {
						return;
						}
					// The user is built from the response into this activity's Realm, and its id
					// becomes _userId, which both save callbacks pass to refreshUser.
					EENUser user = EENUser.createFromJsonNoDelete(_realm, response);
					//TODO do we need to set the ActivityUserSettingsHandler's userId?
                	_userId = user.realmGet$id();
					// Pages are created only here, so until the fetch succeeds the pager is empty
					// and the fragment fields stay null.
					populateFragments(user);
				}

			@Override
			public void onStart_EE() {
				// Nothing to do
				}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResultsArray, String rawJsonResponse, Throwable throwable) {

				UtilToast.showToast(ActivityUserSettings.this,
						getString(R.string.usersettings_programmatic_retrievingUserSettingsFailure));

				}
			@Override
			public void onFinish_EE() {
				// The dialog is dismissed only while the activity is alive, because its window is
				// gone after destruction.
				if(!isDestroyed()) {
					progressDialog.dismiss();
					}
				}
			});
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_realm.close();
		}

    @Override
    public void onBackPressed() {
        // An enabled save action sends back through the save prompt instead of leaving at once.
        if(_holderSaveAction.isEnabled()) {
            saveAndFinish();
        } else {
			super.onBackPressed();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_usersettings, menu);
        // The holder keeps the save item and starts it disabled; the handler's saveActionEnable
        // turns it on.
        _holderSaveAction.setMenuItem(menu.findItem(R.id.menu_usersettings_save));
        _holderSaveAction.disable();
        return true;
		}

    @SuppressWarnings("Convert2MethodRef")
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {

			case android.R.id.home:
				// The up button follows the same rule as the back key.
				if(_holderSaveAction.isEnabled()) {
					saveAndFinish();
				} else {
					finish();
				}
				return true;

            case R.id.menu_usersettings_save:

                // The activity stays open: after saving, the user is reloaded and the camera and
                // layout lists are redrawn.
                _holderHttp.save(() -> {
                    _holderHttp.refreshUser(_userId);
                    _fragmentCameras.adapter.notifyDataSetChanged();
                    _fragmentLayouts.adapter.notifyDataSetChanged();
                });
                return true;

            default:
                return super.onOptionsItemSelected(item);
			}
		}

    /*
        Public Methods
     */
	public ActivityUserSettingsHandler getActivityHandler() {
		return _activityHandler;
		}

	/*
	    Private Methods
     */
	private void populateFragments(EENUser user) {

	/* Send User ID to Fragments */
	Bundle bundle = new Bundle();
	// The user id is stored under the key "esn", the same bundle for all three pages.
	bundle.putString("esn", user.realmGet$id());

	/* General Fragment */

	_fragmentAccess = new FragmentUSGeneral();
	_fragmentAccess.setArguments(bundle);
	// The add order fixes tab positions 0, 1 and 2, which the handler's getters cast by index, so
	// reordering these breaks those casts.
	_adapter.add(_fragmentAccess);


	/* Cameras Fragment Pager */

	_fragmentCameras = new FragmentUSCameras();
	_fragmentCameras.setArguments(bundle);
	_adapter.add(_fragmentCameras);


	/* Layouts Fragment Pager */

	_fragmentLayouts = new FragmentUSLayouts();
	_fragmentLayouts.setArguments(bundle);
	_adapter.add(_fragmentLayouts);

	/* Notify Adapters */
	_adapter.notifyDataSetChanged();
	final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.activity_usersettings_indicator);
	indicator.notifyDataSetChanged();
	}


	private void saveAndFinish() {
		// The dialog has an empty title with the header hidden; Yes saves and then leaves, and No
		// leaves without saving.
		final DialogTextAdvanced dialog = new DialogTextAdvanced(this, "",
				getString(R.string.usersettings_programmatic_saveSettingsDialog));
		dialog.hideHeader();
		dialog.setCancelButtonText(getString(R.string.global_no));
		dialog.setOkButtonText(getString(R.string.global_yes));

		dialog.show();

		dialog.setDialogTextListener(new DialogTextAdvanced.DialogTextAdvancedListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				// finish runs only in the save's completion callback, so the activity stays open
				// until that callback runs.
				_holderHttp.save(() -> {
					_holderHttp.refreshUser(_userId);
					finish();
				});
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
				finish();
				}
            });
		}


	/*
	    Inner Classes
     */
	class ActivityUserSettingsHandler {

		Context getContext() {
			return getApplicationContext();
			}

		Activity getActivity() {
			return ActivityUserSettings.this;
			}

		String getResourceString(int resId) {
			return getString(resId);
			}

		void saveActionEnable() {
			_holderSaveAction.enable();
		}

		void saveActionDisable() {
			_holderSaveAction.disable();
		}

		String getUserId() {
			// Null until the user fetch succeeds.
			return _userId;
			}

		FragmentUSGeneral getFragmentAccess() {
			// Indexes 0, 1 and 2 follow the add order in populateFragments.
			return (FragmentUSGeneral) _adapter.getItem(0);
			}

		FragmentUSCameras getFragmentCameras() {
			return (FragmentUSCameras) _adapter.getItem(1);
			}

		FragmentUSLayouts getFragmentLayouts() {
			return (FragmentUSLayouts) _adapter.getItem(2);
			}

		}

	@Override
	protected int getContentViewResourceId() {
		// This layout must contain the pager and indicator views that onCreate looks up.
		return R.layout.activity_usersettings;
	}
}
