/*
 * Shows and edits one bridge device's settings, using the device ID passed in the launching
 * intent. Any cached copy of the device in Realm is drawn first, then a fresh copy is fetched over
 * HTTP and stored, redrawing only if its hash changed. Four holder objects each draw one section
 * of the screen from the device, and the general, bandwidth and location holders also write their
 * edits into the save request. They reach the activity through the inner Handler, which also lets
 * them turn the save menu item on, and that enabled state decides whether leaving the screen first
 * asks to save.
 */
package com.velmetec.mobileapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velmetec.mobileapp.activity.bridgesettings.HolderBSBandwidth;
import com.velmetec.mobileapp.activity.bridgesettings.HolderBSGeneral;
import com.velmetec.mobileapp.activity.bridgesettings.HolderBSInformation;
import com.velmetec.mobileapp.activity.bridgesettings.HolderBSLocation;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.dialog.DialogTextAdvanced;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBridgeSettings extends Activity_FragmentBase {

    public static final String KEY_BRIDGE_ID = "KEY_BRIDGE_ID";

    /**
     * Read once from the intent extras in onCreate and sent as the "id" field of every save.
     */
    String bridgeId;

    HolderBSBandwidth holderBandwidth;
    HolderBSGeneral holderGeneral;
    HolderBSLocation holderLocation;
    HolderBSInformation holderInformation;

    /**
     * Null until the options menu is created, so every save-action helper checks it before use.
     */
    MenuItem miSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridgeId = getIntent().getExtras().getString(KEY_BRIDGE_ID);
        // One Handler is shared by all four holders so they reach the same activity state.
        Handler handler = new Handler();
        holderGeneral = new HolderBSGeneral(handler);
        holderBandwidth = new HolderBSBandwidth(handler);
        holderLocation = new HolderBSLocation(handler);
        holderInformation = new HolderBSInformation(handler);
        // Must run after the holders exist, because a cached device makes httpDeviceGet draw into
        // them at once.
        httpDeviceGet(bridgeId);
    }

    private void httpDeviceGet(String deviceId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Stays 0 when nothing is cached, so the response is compared against 0 and the screen is
        // redrawn unless the fetched hash is also 0.
        int existingDeviceHash = 0;
        boolean showProgressDialog;
        try (Realm realm = Realm.getDefaultInstance()) {
            EENDevice existingDevice = EENDevice.get(deviceId, realm);
            if (existingDevice != null)
                existingDeviceHash = existingDevice.realmGet$hash();
            // The blocking dialog is shown only on a first load; with a cached device the user
            // sees cached values while the refresh runs.
            showProgressDialog = existingDevice == null;
            if (existingDevice != null)
                updateActivity(deviceId, existingDevice);
        }
        if (showProgressDialog) {
            progressDialog.setMessage(getString(R.string.bridgesettings_programmatic_retrievingSettings));
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        final int originalDeviceHash = existingDeviceHash;
        UtilHttpDevice.get(getApplicationContext(), deviceId, new EagleEyeHttpResponseHandler() {
            @Override
            public void onSuccess_EE (int statusCode, Header[] headers, JSONObject response, JSONArray resultsArr, String responseString) {
                // The ID comes from the response rather than the request, and a new Realm row is
                // created under it if none exists.
                String deviceId = response.optString("id");
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.beginTransaction();
                    EENDevice device = EENDevice.get(deviceId, realm);
                    if (device == null)
                        device = realm.createObject(EENDevice.class, deviceId);
                    device.init(response, realm);
                    realm.commitTransaction();
                    // A cached device was already drawn, so the holders are redrawn only when the
                    // stored hash differs from the one seen before the request.
                    if (originalDeviceHash != device.realmGet$hash())
                        updateActivity(bridgeId, device);
                    if (showProgressDialog)
                        progressDialog.dismiss();
                }
            }
            // The toast is shown even when cached values are on screen, but those values stay
            // shown.
            @Override public void onFailure_EE (int statusCode, Header[] headers, JSONObject response, JSONArray resultsArr, String responseString, Throwable e) {
                UtilToast.showToast(ActivityBridgeSettings.this, getString(R.string.bridgesettings_programmatic_retrievingSettingsFailure));
                if (showProgressDialog)
                    progressDialog.dismiss();
            }
            @Override public void onStart_EE () {}
            @Override public void onFinish_EE () {}
        });
    }

    /**
     * The deviceId argument is not read; the title and all four sections come from the device
     * object.
     */
    private void updateActivity(String deviceId, EENDevice device) {
        ActivityBridgeSettings.this.setTitle(device.realmGet$name());
        holderGeneral.update(device);
        holderBandwidth.update(device);
        holderInformation.update(device);
        holderLocation.update(device);
    }

    /**
     * Builds parallel lists of bandwidth limits and their labels, matched by index: 0 labelled
     * with the "none" string, then 50000 as "50 kb", then 100000 to 900000 in steps of 100000 (for
     * example 300000 as "300 kb"), then 1000000 to 39000000 in steps of 1000000 (for example
     * 5000000 as "5 mb"), which gives 50 entries in all.
     */
    private Pair<List<Integer>, List<String>> getBandwidthOptions() {
        ArrayList<Integer> bandwidthValuesList = new ArrayList<>();
        ArrayList<String> bandwidthStringsList = new ArrayList<>();
        int currBandwidthValueToAdd = 0;
        String currBandwidthStringToAdd = getString(R.string.bridgesettings_programmatic_none);
        bandwidthValuesList.add(currBandwidthValueToAdd);
        bandwidthStringsList.add(currBandwidthStringToAdd);

        currBandwidthValueToAdd = 50 * 1000;
        currBandwidthStringToAdd = 50 + " kb";
        bandwidthValuesList.add(currBandwidthValueToAdd);
        bandwidthStringsList.add(currBandwidthStringToAdd);

        for (int i = 100 * 1000; i < 1000000; i += 100 * 1000) {
            if (i <= Integer.MAX_VALUE && i >= 0) {
                currBandwidthStringToAdd = (i / 1000) + " kb";
                bandwidthValuesList.add(i);
                bandwidthStringsList.add(currBandwidthStringToAdd);
            }
        }
        for (int i = 1000000; i < 40000000; i += 1000000) {
            if (i <= Integer.MAX_VALUE && i >= 0) {
                currBandwidthStringToAdd = (i / 1000000) + " mb";
                bandwidthValuesList.add(i);
                bandwidthStringsList.add(currBandwidthStringToAdd);
            }
        }
        return new Pair<>(bandwidthValuesList, bandwidthStringsList);
    }

    @Override public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bridgesettings, menu);
        miSave = menu.findItem(R.id.menu_bridgesettings_save);
        // Save starts disabled and is turned on only when a holder calls saveActionEnable through
        // the Handler.
        saveActionDisable();
        return true;
    }
    @Override public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An enabled save item means there are unsaved edits, so the user is asked before
                // leaving.
                if (saveActionIsEnabled())
                    saveAndFinish();
                else
                    finish();
                return true;
            case R.id.menu_bridgesettings_save:
                // A plain save passes no follow-up runnable, so the activity stays open
                // afterwards.
                save(null);
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
    @Override public void onBackPressed () {
        if (saveActionIsEnabled())
            saveAndFinish();
        else
            super.onBackPressed();
    }

    /**
     * The general holder writes into both the top-level params and the add set, the bandwidth
     * holder into the add and delete sets, and the location holder into the settings object. Those
     * three objects are then sent as JSON strings, not as nested objects. The runnable runs only
     * after a successful post.
     */
    private void save(final Runnable runnable) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject jsonSettings = new JSONObject();
            JSONObject jsonSettingsAdd = new JSONObject();
            JSONObject jsonSettingsDelete = new JSONObject();

            jsonParams.put("id", bridgeId);
            holderGeneral.updatePostParams(jsonParams, jsonSettingsAdd);
            holderBandwidth.updatePostParams(jsonSettingsAdd, jsonSettingsDelete);
            holderLocation.updatePostParams(jsonSettings);

            jsonParams.put("settings", jsonSettings.toString());
            jsonParams.put("camera_settings_add", jsonSettingsAdd.toString());
            jsonParams.put("camera_settings_delete", jsonSettingsDelete.toString());

            final ProgressDialog_EE progressDialog = new ProgressDialog_EE(this, getString(R.string.bridgesettings_programmatic_savingBridgeSettings));
            progressDialog.show();
            UtilHttpDevice.post(getApplicationContext(), jsonParams, new EagleEyeHttpResponseHandler() {
                @Override public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray resultsArr, String responseString) {
                    UtilToast.showToast(ActivityBridgeSettings.this, getString(R.string.bridgesettings_programmatic_savingBridgeSettingsSuccess));
                    // After a successful save the holders' current values become their new
                    // baseline, and save is disabled until the next edit.
                    saveActionDisable();
                    holderGeneral.updateAndReset();
                    holderBandwidth.updateAndReset();
                    holderLocation.updateAndReset();
                    UtilRunnable.runRunnableIfNotNull(runnable);
                }

                @Override public void onStart_EE() {}
                // The runnable is not run on failure, so with saveAndFinish the activity stays
                // open with the unsaved edits.
                @Override public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray resultsArr, String responseString, Throwable e) {
                    UtilToast.showToast(ActivityBridgeSettings.this, getString(R.string.bridgesettings_programmatic_savingBridgeSettingsFailure));
                }

                // Dismissing in onFinish_EE closes the dialog after both success and failure.
                @Override public void onFinish_EE() {
                    progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to save before leaving: yes saves and finishes only when the save succeeds, and
     * no finishes straight away, dropping the edits.
     */
    public void saveAndFinish() {
        final DialogTextAdvanced dialog = new DialogTextAdvanced(this, "", getString(R.string.bridgesettings_programmatic_saveBridgeSettingsDialog));
        dialog.hideHeader();
        dialog.setCancelButtonText(getString(R.string.global_no));
        dialog.setOkButtonText(getString(R.string.global_yes));
        dialog.show();
        dialog.setDialogTextListener(new DialogTextAdvanced.DialogTextAdvancedListener() {
            @Override public void onOk() {
                dialog.dismiss();
                save(ActivityBridgeSettings.this::finish);
            }
            @Override public void onCancel() {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void saveActionEnable() {
        if (miSave != null)
            miSave.setEnabled(true);
    }
    private void saveActionDisable() {
        if (miSave != null)
            miSave.setEnabled(false);
    }
    private boolean saveActionIsEnabled() {
        return miSave != null && miSave.isEnabled();
    }


    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_bridgesettings;
    }

    /**
     * Gives the holders a narrow view of the activity: the bridge ID, view lookup, strings,
     * starting activities for a result, the title, bandwidth choices and enabling save.
     */
    public class Handler {
        public String getBridgeId() {
            return bridgeId;
        }

        public <T extends View> T findViewById(int id) {
            return ActivityBridgeSettings.this.findViewById(id);
        }

        public String getResourceString(int id) {
            return ActivityBridgeSettings.this.getString(id);
        }

        public Activity getActivity() {
            return ActivityBridgeSettings.this;
        }

        public void startActivityForResult(Intent intent, int requestCode) {
            ActivityBridgeSettings.this.startActivityForResult(intent, requestCode);
        }

        public void setTitle(String name) {
            ActivityBridgeSettings.this.setTitle(name);
        }

        public Pair<List<Integer>, List<String>> getBandwidthOptions() {
            return ActivityBridgeSettings.this.getBandwidthOptions();
        }

        public void saveActionEnable() {
            ActivityBridgeSettings.this.saveActionEnable();
        }
    }
}
