/*
 * Shows the user's device list, keeps it in step with the server, and lets the user add bridges,
 * delete cameras or bridges, and turn all cameras on or off. The activity owns one Realm instance
 * from onCreate to onDestroy. It shares that instance with the list holder and uses it through the
 * inner handler class, which the list, adder and deleter holders call back into. A refresh records
 * each stored device's hash, fetches the device list, writes it to Realm in one transaction, and
 * resets the list adapter only when the set of devices or a hash has changed. While resumed, the
 * activity subscribes to the poll service with the ids of the stored devices, and onPause
 * unsubscribes.
 */
package com.velmetec.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.velmetec.mobileapp.activity.dashboardsecondary.HolderDSAdder;
import com.velmetec.mobileapp.activity.dashboardsecondary.HolderDSDeleter;
import com.velmetec.mobileapp.activity.dashboardsecondary.HolderDSListView;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.pojo.EENDeviceList;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpAction;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.velmetec.mobileapp.view.dialog.DialogAddBridge;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDashboardSecondary extends Activity_Base {
    /**
     * Opened in onCreate and closed in onDestroy. Callbacks that can outlive the activity check
     * isDestroyed or isClosed before they use it.
     */
    private Realm _realm;

    private HolderDSAdder _holderAdder;
    private HolderDSDeleter _holderDeleter;
    private HolderDSListView _holderListView;

    /**
     * Built at field initialisation, before onCreate, so it already exists when the holders are
     * constructed with it.
     */
    private ActivityDashboardSecondaryHandler _handlerActivity = new ActivityDashboardSecondaryHandler();
    /**
     * A poll update only redraws the list from the data already bound; it never resets the
     * adapter's backing data.
     */
    private PollService.HttpPollCallback _callback = object -> _holderListView.notifyDataSetChanged();
    /**
     * Cleared, not disposed, on pause, so the same container can take new subscriptions on the
     * next resume.
     */
    private final CompositeDisposable _compositeDisposable = new CompositeDisposable();
    /**
     * A refresh's success callback can run initHolderPoller after onPause; this flag keeps it from
     * subscribing again then.
     */
    private boolean _isResumed;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_dashboardsecondary;
    }

    @Override
    public boolean searchable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before the holders, because the list holder is given this instance.
        _realm = Realm.getDefaultInstance();
        _holderListView = new HolderDSListView(_handlerActivity, _realm, _compositeDisposable);
        _holderDeleter = new HolderDSDeleter(_handlerActivity);
        _holderAdder = new HolderDSAdder(_handlerActivity);
    }

    @Override
    public void onResume() {
        super.onResume();

        _isResumed = true;
        // The refresh is asynchronous, so initHolderPoller below subscribes with the devices
        // already stored, not with those this refresh will fetch.
        _handlerActivity.refreshDevices();
        _holderListView.onResume();

        initHolderPoller();
    }

    @Override
    public void onPause() {
        super.onPause();

        _isResumed = false;
        _holderListView.onPause();
        // Undoes the subscribe in initHolderPoller.
        PollService.get().unsubscribe(_callback);
        _compositeDisposable.clear();
    }

    @Override
    protected void onDestroy() {
        // HTTP replies may still arrive after this. refreshDevices checks isDestroyed, and its
        // success handler falls back to a fresh instance.
        _realm.close();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();

        // The full menu is inflated only when the stored user may enable cameras; otherwise the
        // restricted menu resource is used.
        if (EENUser.get(_realm).can_enableCameras()) {
            menuInflater.inflate(R.menu.menu_dashboardsecondary, menu);
        } else {
            menuInflater.inflate(R.menu.menu_dashboardsecondary_restricted, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_dashboardSecondary_refreshDevices:
                _handlerActivity.refreshDevices();
                return true;
            case R.id.menu_dashboardSecondary_addBridge:
                new DialogAddBridge(_handlerActivity).show();
                return true;
            case R.id.menu_dashboardSecondary_turnAllCamerasOn:
                // The result is only reported by a toast; the device list is not refreshed here.
                UtilHttpAction.allOnPost(getApplicationContext(), new EagleEyeHttpResponseHandlerResultOnly() {
                    @Override
                    public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray resultArray, String errorResponse) {
                        _handlerActivity.showToast(R.string.dashboardsecondary_programmatic_extra_allCamerasOnSuccess);
                    }

                    @Override
                    public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResultArray, String responseString, Throwable throwable) {
                        _handlerActivity.showToast(R.string.dashboardsecondary_programmatic_extra_allCamerasOnFailure);
                    }
                });
                return true;
            case R.id.menu_dashboardSecondary_turnAllCamerasOff:
                UtilHttpAction.allOffPost(getApplicationContext(), new EagleEyeHttpResponseHandlerResultOnly() {
                    @Override
                    public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray resultArray, String errorResponse) {
                        _handlerActivity.showToast(R.string.dashboardsecondary_programmatic_extra_allCamerasOffSuccess);
                    }

                    @Override
                    public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResultArray, String responseString, Throwable throwable) {
                        _handlerActivity.showToast(R.string.dashboardsecondary_programmatic_extra_allCamerasOffFailure);
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void refresh() {
        // Callers may be on any thread, so the adapter reset is posted to the UI thread.
        runOnUiThread(() -> _holderListView.resetAdapterBackingData());
    }

    /**
     * Sends the poll service the ids of every device now stored in Realm, for the user's active
     * account. Only while resumed: onResume calls it again, and onPause unsubscribes.
     */
    private void initHolderPoller() {
        if (!_isResumed) {
            return;
        }

        List<EENListDevice> eenListDevices = EENListDevice.getAll(_realm);

        List<String> deviceIDs = new ArrayList<>(eenListDevices.size());
        for (EENListDevice eenListDevice : eenListDevices) {
            deviceIDs.add(eenListDevice.realmGet$id());
        }

        PollService.get().subscribe(_callback);
        // Publishes the id list together with the stored user's active account id.
        PollService.get().publishSubscription(deviceIDs, EENUser.get(_realm).realmGet$active_account_id());
    }

    /**
     * Inner, non-static class, so each instance holds its activity. It gives holders and dialogs
     * the activity's context, views, strings and Realm-backed device operations.
     */
    public class ActivityDashboardSecondaryHandler {
        public Activity getActivity() {
            return ActivityDashboardSecondary.this;
        }

        public Context getContext() {
            // Returns the application context, not the activity; showToast uses getActivity
            // instead.
            return ActivityDashboardSecondary.this.getApplicationContext();
        }

        public View findViewById(int id) {
            return ActivityDashboardSecondary.this.findViewById(id);
        }

        public String getResourceString(int resourceId) {
            return ActivityDashboardSecondary.this.getString(resourceId);
        }

        public void showToast(int resId) {
            UtilToast.showToast(getActivity(), getResourceString(resId));
        }

        public void refreshDevices() {
            // The public entry point always shows the progress dialog and has no success action.
            // Posting to the UI thread lets callers on other threads use it.
            getActivity().runOnUiThread(() -> refreshDevices(true, null));
        }

        void refreshDevices(boolean showProgressBar, Runnable runnableOnSuccess) {
            // A delete's reply may come after onDestroy closed _realm: no list to refresh then.
            if (isDestroyed()) {
                return;
            }

            // Recorded before the request, keyed by device id. hashValues is only used for the
            // mismatch log.
            Map<String, Integer> hashes = new HashMap<>();
            Map<String, String> hashValues = new HashMap<>();
            List<EENListDevice> eenListDevices = EENListDevice.getAll(_realm);
            for (EENListDevice eenListDevice : eenListDevices) {
                hashes.put(eenListDevice.realmGet$id(), eenListDevice.getHash());
                hashValues.put(eenListDevice.realmGet$id(), eenListDevice.realmGet$hashedValue());
            }

            ProgressDialog_EE progressDialog = new ProgressDialog_EE(getActivity(), getResourceString(R.string.dashboardSecondary_programmatic_refreshingDevices));

            // Skips showing the dialog on an activity that is finishing; the dialog object is
            // still built so the callbacks can test isShowing.
            if (showProgressBar && !isFinishing()) {
                progressDialog.show();
            }

            UtilHttpList.devicesGet(getContext(), new EagleEyeHttpResponseHandlerResultOnly() {
                @Override
                public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray resultArray, String errorResponse) {
                    // Uses the activity's Realm while it is open. Once it is closed, a short-lived
                    // default instance, closed by try-with-resources, still stores the fetched
                    // list.
                    if (!_realm.isClosed()) {
                        onSuccess(_realm, resultArray);
                    } else {
                        try (Realm closeRealm = Realm.getDefaultInstance()) {
                            onSuccess(closeRealm, resultArray);
                        }
                    }
                }

                // The parameter shadows the field, so the same code runs on either instance.
                private void onSuccess(Realm _realm, JSONArray resultArray) {
                    // Parsing and updating happen in one transaction, so the new list is committed
                    // as a whole.
                    _realm.executeTransaction(realm -> {
                        EENDeviceList deviceList = new EENDeviceList(resultArray, realm);
                        deviceList.updateDevices(realm);
                    });

                    List<EENListDevice> eenListDevices = EENListDevice.getAll(_realm);
                    // change the boolean if hashes don't match
                    boolean refresh = eenListDevices.size() != hashes.size();
                    // Triggers an adapter reset if any device now stored is new (no old hash) or
                    // its hash changed. The loop stops at the first difference.
                    for (EENListDevice eenListDevice : eenListDevices) {
                        Integer oldHash = hashes.get(eenListDevice.realmGet$id());
                        if (oldHash == null) {
                            refresh = true;
                            break;
                        }

                        // compareTo compares the Integer values; != would compare the boxed
                        // references.
                        if (eenListDevice.getHash().compareTo(oldHash) != 0) {
                            Log.v("HASH_MISMATCH", eenListDevice.getHash().toString() + " vs " + oldHash.toString());
                            Log.v("HASH_MISMATCH", "Orig:\n" + hashValues.get(eenListDevice.realmGet$id()));
                            Log.v("HASH_MISMATCH", "NewO:\n" + eenListDevice.realmGet$hashedValue());
                            refresh = true;
                            break;

                        }
                    }

                    // Dismissed before the destroyed check, so the dialog closes in either case.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // After onDestroy the list holder's Realm is closed and nothing is shown.
                    if (isDestroyed()) {
                        return;
                    }

                    if (refresh) {
                        _holderListView.resetAdapterBackingData();
                    }

                    // Runs only after a successful fetch on a live activity. The delete paths pass
                    // initHolderPoller here, so the poller gets the new id list.
                    UtilRunnable.runRunnableIfNotNull(runnableOnSuccess);
                }

                @Override
                public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResultArray, String responseString, Throwable throwable) {
                    // A failure only closes the dialog: no toast, the stored data is unchanged,
                    // and runnableOnSuccess does not run.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        public void addCamera(EENListDevice eenListDeviceBridge) {
            // Passes the activity's own Realm, with no check that it is still open.
            _holderAdder.addCamera(_realm, eenListDeviceBridge);
        }

        public void deleteCamera(String cameraId) {
            // Runs once the holder reports the delete succeeded. The camera row is removed, but
            // the list entry is kept and its status is set to "IGND". Written through an instance
            // of its own, since the reply may come after onDestroy closed _realm.
            _holderDeleter.deleteCamera(cameraId, () -> {
                try (Realm deleteRealm = Realm.getDefaultInstance()) {
                    deleteRealm.executeTransaction(realm -> {
                        EENListDevice eenListDevice = EENListDevice.get(cameraId, realm);
                        EENCamera eenCamera = EENCamera.get(realm, cameraId);

                        // Both lookups and both writes are in one transaction, so the camera
                        // removal and the status change commit together.
                        eenCamera.deleteFromRealm();
                        eenListDevice.realmSet$service_status("IGND");
                    });
                }


                // After the local write, the list is fetched again and the poll ids are published
                // once the fetch succeeds.
                refreshDevices(true, () -> initHolderPoller());
            });
        }

        public void deleteBridge(String bridgeId) {
            // Unlike deleteCamera, this writes nothing to Realm itself; the refresh after a
            // successful delete updates the stored data, then the poller.
            _holderDeleter.deleteBridge(bridgeId, () -> refreshDevices(true, () -> initHolderPoller()));
        }
    }
}
