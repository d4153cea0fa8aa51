/*
 * Collects a bridge's name and attach ID from the dialog_addbridge layout and sends them through
 * UtilHttpDevice.put. onButtonOk checks the two fields, builds the JSON body, shows a progress
 * dialog and starts the request. The response handler then shows a toast and, on success, closes
 * the dialog and asks the handler to reload the devices. Cancel only closes the dialog.
 */
package com.velmetec.mobileapp.view.dialog;

import android.widget.EditText;

import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.velmetec.mobileapp.ActivityDashboardSecondary;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a bridge to the account: asks for a name and the bridge's attach ID (printed on the
 * bridge) and creates the device with PUT device {"name", "type":"bridge", "connectID"}. Both fields
 * are required. On success the device list is refreshed and the dialog closes; on failure it
 * stays open.
 */
public class DialogAddBridge extends Dialog_Base_WithFooterButtons {
    /**
     * Supplies the activity, resource strings, toasts and the device refresh that this dialog
     * uses.
     */
    private final ActivityDashboardSecondary.ActivityDashboardSecondaryHandler _handler;

    public DialogAddBridge(ActivityDashboardSecondary.ActivityDashboardSecondaryHandler handler) {
        super(handler.getActivity());
        _handler = handler;
        setOkButtonText(handler.getResourceString(R.string.views_addbridge_add));
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        EditText etName = (EditText) findViewById(R.id.dialog_addbridge_et_name);
        EditText etAttachId = (EditText) findViewById(R.id.dialog_addbridge_et_attachId);
        // Trimming makes a value of only spaces count as empty, so it is rejected.
        String name = etName.getText().toString().trim();
        String attachId = etAttachId.getText().toString().trim();
        // The name is checked first, so when both fields are empty only the name shows an error.
        // Returning keeps the dialog open and sends no request.
        if (name.isEmpty()) {
            etName.setError(_handler.getResourceString(R.string.views_addbridge_error_enterName));
            return;
        }
        if (attachId.isEmpty()) {
            etAttachId.setError(_handler.getResourceString(R.string.views_addbridge_error_enterAttachId));
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("type", "bridge");
            params.put("connectID", attachId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The progress dialog is closed in onFinish_EE, not in the success or failure callbacks.
        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(getContext(), _handler.getResourceString(R.string.views_addbridge_adding));
        progressDialog.show();
        UtilHttpDevice.put(_handler.getContext(), params, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                _handler.showToast(R.string.views_addbridge_success);
                dismiss();
                _handler.refreshDevices();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // The dialog stays open with the entered values, so the user can correct them and
                // press OK again.
                _handler.showToast(R.string.views_addbridge_failure);
            }

            @Override
            public void onFinish_EE() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.dialog_addbridge;
    }
}
