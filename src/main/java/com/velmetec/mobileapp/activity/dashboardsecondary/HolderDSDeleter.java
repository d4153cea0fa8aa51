/*
 * Deletes a camera or a bridge after a yes/no question. deleteCamera and deleteBridge differ only
 * in the question text they pass to confirmAndDelete. A yes closes the dialog and calls delete.
 * delete shows a progress dialog and sends the DELETE through UtilHttpDevice. On success it toasts
 * and then runs the caller's onSuccess. A no only closes the dialog.
 */
package com.velmetec.mobileapp.activity.dashboardsecondary;

import android.util.Log;

import com.velmetec.mobileapp.ActivityDashboardSecondary;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.dialog.DialogTextAdvanced;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deletes a camera or a bridge from the account, with its recordings (DELETE of the device), once
 * the user confirms; onSuccess runs after the server has deleted it.
 */
public class HolderDSDeleter {
    private static final String TAG = "HolderDSDeleter";

    /**
     * Gives this class the activity, the context, resource strings and toasts.
     */
    private final ActivityDashboardSecondary.ActivityDashboardSecondaryHandler _handler;

    public HolderDSDeleter(ActivityDashboardSecondary.ActivityDashboardSecondaryHandler handler) {
        _handler = handler;
    }

    public void deleteCamera(String cameraId, Runnable onSuccess) {
        confirmAndDelete(cameraId, R.string.dashboardsecondary_programmatic_deleteCameraConfirm, onSuccess);
    }

    public void deleteBridge(String bridgeId, Runnable onSuccess) {
        confirmAndDelete(bridgeId, R.string.dashboardsecondary_programmatic_deleteBridgeConfirm, onSuccess);
    }

    private void confirmAndDelete(final String deviceId, int questionId, final Runnable onSuccess) {
        // The title is empty and the header is hidden, so only the question shows, with yes and no
        // buttons.
        final DialogTextAdvanced d = new DialogTextAdvanced(_handler.getActivity(), "", _handler.getResourceString(questionId));
        d.hideHeader();
        d.setOkButtonText(_handler.getResourceString(R.string.global_yes));
        d.setCancelButtonText(_handler.getResourceString(R.string.global_no));
        d.setDialogTextListener(new DialogTextAdvanced.DialogTextAdvancedListener() {
            @Override
            public void onOk() {
                // The question closes before the progress dialog opens, so the two never overlap.
                d.dismiss();
                // The caller's onSuccess travels with the request and runs only if the server
                // reports success.
                delete(deviceId, onSuccess);
            }

            @Override
            public void onCancel() {
                // No request is sent, and onSuccess never runs.
                d.dismiss();
            }
        });
        d.show();
    }

    private void delete(String deviceId, final Runnable onSuccess) {
        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(_handler.getActivity(), _handler.getResourceString(R.string.dashboardsecondary_programmatic_deletingDevice));
        progressDialog.show();

        UtilHttpDevice.delete(_handler.getContext(), deviceId, new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // Dismissed first: onSuccess may show a dialog of its own.
                progressDialog.dismiss();
                _handler.showToast(R.string.dashboardsecondary_programmatic_deleteSuccess);
                onSuccess.run();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                Log.w(TAG, "delete()::onFailure_EE()::" + statusCode, throwable);
                // On failure only a toast appears; the caller is not told.
                _handler.showToast(R.string.dashboardsecondary_programmatic_deleteFailure);
            }

            @Override
            public void onFinish_EE() {
                // The success path has already dismissed the dialog, so it is closed here only
                // when it is still open, as after a failure.
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
        });
    }
}
