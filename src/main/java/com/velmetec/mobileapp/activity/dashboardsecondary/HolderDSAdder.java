/*
 * Adds a camera from the available list to the account and then opens the add-camera preview for
 * it. addCamera builds the request body from the list device's id and bridge ids and shows a
 * progress dialog. It then sends the PUT through UtilHttpDevice. On success, the callback marks
 * the stored list device as attached, creates or refreshes the matching EENCamera in the same
 * Realm transaction, and starts ActivityAddCameraPreview with the camera's id and name. On
 * failure, it logs the status and shows a toast. onFinish_EE closes the dialog.
 */
package com.velmetec.mobileapp.activity.dashboardsecondary;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velmetec.mobileapp.ActivityDashboardSecondary;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityAddCameraPreview;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an available camera to the account on the bridges that found it (PUT of the device
 * {"id", "bridges"}), stores it as an attached camera, then opens the add-camera preview, where it
 * gets its name, credentials and tags.
 */
public class HolderDSAdder {
    private static final String TAG = "HolderDSAdder";
    /**
     * Service status written to the list device once the server has accepted the camera.
     */
    private static final String SERVICE_STATUS_ATTACHED = "ATTD";

    /**
     * Gives this class the activity, the context, resource strings and toasts.
     */
    private final ActivityDashboardSecondary.ActivityDashboardSecondaryHandler _handler;

    public HolderDSAdder(ActivityDashboardSecondary.ActivityDashboardSecondaryHandler handler) {
        _handler = handler;
    }

    public void addCamera(final Realm realm, EENListDevice eenListDevice) {
        // The id and name are read before the request, so the callback uses these strings and
        // never reads eenListDevice.
        final String cameraId = eenListDevice.realmGet$id();
        final String cameraName = eenListDevice.realmGet$name();

        JSONObject params = new JSONObject();
        try {
            params.put("id", cameraId);
            params.put("bridges", new JSONArray(eenListDevice.getBridgeIds()));
        } catch (JSONException e) {
            Log.e(TAG, "addCamera()::Failed", e);
            return;
        }

        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(_handler.getActivity(), _handler.getResourceString(R.string.dashboardsecondary_programmatic_addingCamera));
        progressDialog.show();

        UtilHttpDevice.put(_handler.getContext(), params, new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // The preview screen reads the camera from the store.
                if (!realm.isClosed()) {
                    // If the list device has left the store, nothing is written. Otherwise its
                    // status and the camera record change together in one transaction.
                    realm.executeTransaction(r -> {
                        EENListDevice device = EENListDevice.get(cameraId, r);
                        if (device == null) return;
                        device.realmSet$service_status(SERVICE_STATUS_ATTACHED);
                        EENCamera camera = EENCamera.get(r, cameraId);
                        // The camera is created only when absent, because Realm rejects a second
                        // object with the same primary key.
                        if (camera == null) camera = r.createObject(EENCamera.class, cameraId);
                        camera.init(device);
                    });
                }

                Activity activity = _handler.getActivity();
                Intent intent = new Intent(activity, ActivityAddCameraPreview.class);
                intent.putExtra("camID", cameraId);
                intent.putExtra("camName", cameraName);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // On failure nothing is stored and the preview is not opened.
                Log.w(TAG, "addCamera()::onFailure_EE()::" + statusCode, throwable);
                _handler.showToast(R.string.dashboardsecondary_programmatic_addCameraFailure);
            }

            @Override
            public void onFinish_EE() {
                // This is where the progress dialog closes after the callback has run.
                progressDialog.dismiss();
            }
        });
    }
}
