/*
 * Shows one camera's settings as tabbed fragments in a ViewPager and saves the changes back to the
 * server. onCreate reads the camera id from the Intent. HttpDeviceGetAndPutInSingleton then loads
 * the device from Realm, or fetches and stores it, and populateFragments builds the tabs that the
 * camera's permissions and sharing state allow. populateFragments fills the fragments list that
 * save uses to gather every fragment's edits into one post, after which the stored device is
 * refreshed. An enabled save item marks unsaved edits, and back or home then asks whether to save
 * before leaving.
 */
package com.velmetec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.velmetec.mobileapp.activity.camerasettings.FragmentCSAudio;
import com.velmetec.mobileapp.activity.camerasettings.FragmentCSCamera;
import com.velmetec.mobileapp.activity.camerasettings.FragmentCSLocation;
import com.velmetec.mobileapp.activity.camerasettings.FragmentCSResolution;
import com.velmetec.mobileapp.activity.camerasettings.FragmentCSRetention;
import com.velmetec.mobileapp.activity.camerasettings.FragmentCSShared;
import com.velmetec.mobileapp.activity.camerasettings.FragmentCS_Base;
import com.velmetec.mobileapp.adapter.pager.FragmentPagerAdapter_Mock;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.dialog.DialogTextAdvanced;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCameraSettings extends Activity_FragmentBase {

    // INSTANCE VARS ///////////////////////////////////////////////////////////////////////////////////////////////////
    String cameraId = "";

    /**
     * Handle returned by getActivityHandler that gives its holder the host activity, the camera
     * id, string resources and a way to enable the save item.
     */
    ActivityCameraSettingsHandler activityHandler = new ActivityCameraSettingsHandler();
    public class ActivityCameraSettingsHandler {
        public FragmentActivity getActivity() {
            return ActivityCameraSettings.this;
        }

        public String getCameraId() {
            return cameraId;
        }

        public String getResourceString(int id) {
            return getString(id);
        }


        /**
         * Enabling the save item is what later makes back and home ask to save instead of
         * finishing at once.
         */
        public void saveActionEnable() {
            ActivityCameraSettings.this.saveActionEnable();
        }
    }

    /**
     * Intent extra key under which the launcher must pass the camera id; onCreate reads it with no
     * fallback.
     */
    public static final String KEY_CAMERA_ID = "KEY_CAMERAID";


    /**
     * Bundle key for the action bar's selected navigation index, written in onSaveInstanceState
     * and read back in onRestoreInstanceState.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "STATE_SELECTED_NAVIGATION_ITEM";

    // ACTIVITY LIFECYCLE //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_camerasettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intents
        Intent intent = getIntent();
        // Requires the Intent to carry extras; the camera id read here also serves as the device
        // id for Realm lookups and requests.
        Bundle bundle = intent.getExtras();
        cameraId = bundle.getString(KEY_CAMERA_ID);
        Log.i("JL-TEST", "DEVICE CAMERA PASSED IN..." + cameraId);

        adapter = new FragmentPagerAdapter_Mock(getSupportFragmentManager());

        ViewPager pager = (ViewPager)findViewById(R.id.activity_camerasettings_pager);
        // Keeps up to eight pages on each side of the current one, more than the six tabs
        // populateFragments can add, so every tab's fragment stays alive while swiping.
        pager.setOffscreenPageLimit(8);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.activity_camerasettings_indicator);
        indicator.setViewPager(pager);

        // No progress dialog here, so a first fetch loads silently. The callback shows the save
        // item if the menu already exists, then posts populateFragments to the main looper 250 ms
        // later, so the tabs are built on the main thread whichever thread called back.
        HttpDeviceGetAndPutInSingleton(cameraId, false, () -> {
            if (miSave != null) miSave.setVisible(true);
            Handler delay = new Handler(Looper.getMainLooper());
            delay.postDelayed(() -> {
                    populateFragments();
            }, 250);
        });
    }

    /**
     * Same as the three-argument form with the progress dialog shown during a fetch.
     */
    private void HttpDeviceGetAndPutInSingleton(String deviceId, Runnable callback) {
        HttpDeviceGetAndPutInSingleton(deviceId, true, callback);
    }

    /**
     * Uses the cached device if one exists: it sets the title, runs the callback and returns
     * without a network request. Only when nothing is cached does it fetch the device, showing the
     * progress dialog if showProgressDialog is set.
     */
    private void HttpDeviceGetAndPutInSingleton(String deviceId, boolean showProgressDialog, Runnable callback) {
        ProgressDialog_EE progressDialog = new ProgressDialog_EE(ActivityCameraSettings.this, getString(R.string.camerasettings_programmatic_retrievingSettings));
        boolean showLoad = false;
        // Stays 0 whenever the network request is made, because a cached device returns before
        // that point.
        int existingSettingsHash = 0;
        // try and grab from realm first
        try (Realm realm = Realm.getDefaultInstance()) {
            EENDevice device = EENDevice.get(deviceId, realm);
            if (device != null) existingSettingsHash = device.realmGet$hash();
            showLoad = (device == null);
            if (device != null) {
                setTitle(device.realmGet$name());
                // Cached path: the callback runs on the UI thread and no request is made, so a
                // cached device is not refreshed here.
                runOnUiThread(callback);
                return;
            } else if (showProgressDialog) progressDialog.show();
        }
        // Copied into final locals so the anonymous handler can read them.
        final boolean showProgress = showLoad;
        final int hashCode = existingSettingsHash;
        UtilHttpDevice.get(getApplicationContext(), deviceId, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {}

            @Override
            public void onFinish_EE() {
                progressDialog.dismiss();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResponseArr, String errorResponseStr, Throwable throwable) {
                UtilToast.showToast(ActivityCameraSettings.this, getString(R.string.camerasettings_programmatic_retrievingSettingsFailure));
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArr, String responseStr) {
                // The dialog was shown only when no device was cached; onFinish_EE dismisses it
                // again regardless.
                if (showProgress) progressDialog.dismiss();
                JSONObject camera_parameters = response.optJSONObject("camera_parameters");
                // A response without camera_parameters closes the screen with an error toast and
                // stores nothing.
                if (camera_parameters == null) {
                    ActivityCameraSettings.this.finish();
                    Toast.makeText(ActivityCameraSettings.this, getString(R.string.dashboardSecondary_dialog_cameraView_error), Toast.LENGTH_LONG).show();
                    return;
                }

                // The id from the response shadows the requested deviceId for the Realm lookup and
                // create below.
                String deviceId = response.optString("id");

                try (Realm mRealm = Realm.getDefaultInstance()) {
                    mRealm.beginTransaction();

                    EENDevice device = EENDevice.get(deviceId, mRealm);
                    // Creates the device with the response id as primary key when none is stored,
                    // then fills it from the full response.
                    if (device == null) device = mRealm.createObject(EENDevice.class, deviceId);

                    device.init(response, mRealm);

                    mRealm.commitTransaction();

                    // Because hashCode is 0 on this path, the title and callback follow whenever
                    // the stored device's hash is nonzero; a zero hash skips them.
                    if (device.realmGet$hash() != hashCode) {
                        setTitle(device.realmGet$name());
                        callback.run();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every tab from Realm on each call, emptying adapter and fragments first so a
     * repeated callback does not duplicate tabs. Example: a shared camera with settings access
     * gets only Camera and Location, while an unshared one whose device has audio_enable active
     * and whose user can edit sharing gets all six.
     */
    private void populateFragments() {
        try (Realm realm = Realm.getDefaultInstance()) {
            EENUser user = EENUser.get(realm);
            EENAccount.get(realm);
            EENCamera camera = EENCamera.get(realm, cameraId);
            EENDevice device = EENDevice.get(cameraId, realm);

            adapter.reset();
            fragments.clear();

            TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.activity_camerasettings_indicator);
            indicator.notifyDataSetChanged();

            // Tab order is Camera, Retention, Resolution, Audio, Location, Shared, each added only
            // when its condition holds.
            if (camera.realmGet$device_permissions().can_accessSettings()) {
                FragmentCS_Base cameraTab = FragmentCSCamera.newInstance(cameraId);
                fragments.add(cameraTab);
                adapter.add(cameraTab);
            }
            if (!camera.realmGet$is_shared() && camera.realmGet$device_permissions().can_accessSettings()) {
                FragmentCS_Base retention = FragmentCSRetention.newInstance(cameraId);
                fragments.add(retention);
                adapter.add(retention);
                FragmentCS_Base resolution = FragmentCSResolution.newInstance(cameraId);
                fragments.add(resolution);
                adapter.add(resolution);
                // The Audio tab depends on the device's active settings, so it can appear only
                // once the device is stored.
                if (device.containsActiveSettings("audio_enable")) {
                    FragmentCS_Base audio = FragmentCSAudio.newInstance(cameraId);
                    fragments.add(audio);
                    adapter.add(audio);
                }
            }
            if (camera.realmGet$device_permissions().can_accessSettings()) {
                FragmentCS_Base location = FragmentCSLocation.newInstance(cameraId);
                fragments.add(location);
                adapter.add(location);
            }
            // The Shared tab goes into the adapter only, not into fragments, so save neither
            // collects its request params nor calls its saveComplete.
            if (!camera.realmGet$is_shared() && user.can_editShared()) {
                FragmentCS_Base shared = FragmentCSShared.newInstance(cameraId);
                adapter.add(shared);
            }

            // Adapter and indicator are both notified after the last add so the tab titles match
            // the rebuilt pages.
            adapter.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // If the action bar rejects the stored index with IllegalStateException, the key is
            // removed from the bundle and the default selection stays.
            if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
                getActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
            }
        }
        catch (IllegalStateException ex) {
            savedInstanceState.remove(STATE_SELECTED_NAVIGATION_ITEM);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the action bar's current navigation index for onRestoreInstanceState.
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar().getSelectedNavigationIndex());
        super.onSaveInstanceState(outState);
    }


    // FRAGMENTS /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    FragmentPagerAdapter_Mock adapter;

    /**
     * Fragments that take part in save and saveComplete, in tab order; only populateFragments
     * fills it.
     */
    List<FragmentCS_Base> fragments = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // MENU /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    MenuItem miSave;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_camerasettings, menu);

        // Looks up the save item and sets its visibility from whether the device is already
        // stored.
        initMenuSwitch(menu);

        return true;
    }

    private void initMenuSwitch(Menu menu) {
        miSave = menu.findItem(R.id.menu_camerasettings_save);
        // A device known before the menu exists (a cached one is, in onCreate) shows the item here.
        try (Realm realm = Realm.getDefaultInstance()) {
            miSave.setVisible(EENDevice.get(cameraId, realm) != null);
        }
    }

    // ACTIONS ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void save(Runnable callback) {
        // Builds the request from the fragments' edits and posts it; the callback runs only after
        // a successful post, never on failure.
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("id", cameraId);

            JSONObject body = new JSONObject();
            try {
                body = body.put("id", cameraId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject settings = new JSONObject();
            JSONObject added = new JSONObject();
            JSONObject addedSettings = new JSONObject();
            JSONObject deleted = new JSONObject();
            // Each fragment writes its changes into body and the shared settings, added,
            // addedSettings and deleted objects; null entries are skipped.
            for (FragmentCS_Base fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                fragment.updateRequestParams(body, settings, added, addedSettings, deleted);
            }
            try {
                // addedSettings ends up nested as added.settings before added is serialised.
                added.put("settings", addedSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.put("settings", settings.toString());
            requestParams.put("camera_settings_add", added.toString());
            requestParams.put("camera_settings_delete", deleted.toString());

            final ProgressDialog_EE progressDialog = new ProgressDialog_EE(this, getString(R.string.camerasettings_programmatic_updatingSettings));
            progressDialog.show();
            try {
                // Only body is posted: settings goes in as a JSON object, while the add and delete
                // sets go in as JSON strings.
                body.put("settings", settings);
                body.put("camera_settings_add", added.toString());
                body.put("camera_settings_delete", deleted.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UtilHttpDevice.post(getApplicationContext(), body, new EagleEyeHttpResponseHandler() {
                @Override
                public void onStart_EE() {

                }

                @Override
                public void onFinish_EE() {
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResponseArr, String errorResponseStr, Throwable throwable) {
                    UtilToast.showToast(ActivityCameraSettings.this, getString(R.string.camerasettings_programmatic_updatingSettingsFailure));
                }

                @Override
                public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArr, String responseStr) {
                    // Each fragment is told its edits are saved before the callback runs, which on
                    // the menu and dialog paths disables the save item.
                    for (FragmentCS_Base fragment : fragments) {
                        if (fragment == null) {
                            continue;
                        }
                        fragment.saveComplete();
                    }
                    callback.run();
                    UtilToast.showToast(ActivityCameraSettings.this, getString(R.string.camerasettings_programmatic_updatingSettingsSuccess));

                    // get newest status
                    UtilHttpDevice.get(getApplicationContext(), cameraId, new EagleEyeHttpResponseHandler() {
                        @Override
                        public void onStart_EE() {}

                        @Override
                        public void onSuccess_EE(int i, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                            // update status realm object
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.beginTransaction();

                                String deviceId = response.optString("id");

                                EENDevice status = EENDevice.get(deviceId, realm);
                                if (status == null) {
                                    status = realm.createObject(EENDevice.class, deviceId);
                                }
                                status.init(response, realm);

                                // Copies the refreshed timezone and UTC offset onto the stored
                                // camera record in the same transaction.
                                EENCamera camera = EENCamera.get(realm, cameraId);
                                camera.realmSet$timezone(status.realmGet$timezone());
                                camera.realmSet$timezone_utc_offset(status.realmGet$utcOffset());

                                realm.commitTransaction();
                            }
                        }

                        // A failed refresh is ignored; the save itself has already succeeded.
                        @Override
                        public void onFailure_EE(int i, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {

                        }

                        @Override
                        public void onFinish_EE() {

                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An enabled save item means unsaved edits, so home asks before leaving.
                if (saveActionIsEnabled()) {
                    saveAndFinish();
                }
                else {
                    finish();
                }
                return true;
            case R.id.menu_camerasettings_save:
                // The save item is disabled only once the post succeeds.
                save(() -> saveActionDisable());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // SAVE FUNCTIONALITY //////////////////////////////////////////////////////////////////////////////////////////////
    private void saveActionEnable() {
        if (miSave != null) miSave.setEnabled(true);
    }

    private void saveActionDisable() {
        if (miSave != null) miSave.setEnabled(false);
    }

    private boolean saveActionIsEnabled() {
        return (miSave != null && miSave.isEnabled());
    }

    private void saveAndFinish() {
        // Asks whether to save before leaving: Yes saves and finishes only on success, so a failed
        // post leaves the screen open; No finishes and drops the edits.
        final DialogTextAdvanced dialog = new DialogTextAdvanced(this, "", getString(R.string.camerasettings_programmatic_saveCameraSettingsDialog));
        dialog.hideHeader();
        dialog.setCancelButtonText(getString(R.string.global_no));
        dialog.setOkButtonText(getString(R.string.global_yes));
        dialog.show();
        dialog.setDialogTextListener(new DialogTextAdvanced.DialogTextAdvancedListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                save(() -> {
                    saveActionDisable();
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

    @Override
    public void onBackPressed() {
        // Back follows the same rule as home.
        if (saveActionIsEnabled()) {
            saveAndFinish();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the single handler created with the activity.
     */
    public ActivityCameraSettingsHandler getActivityHandler() {
        return activityHandler;
    }
}
