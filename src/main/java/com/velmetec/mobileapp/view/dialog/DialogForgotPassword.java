/*
 * Collects an e-mail address, checks that it is not blank, and sends it as a JSON body through
 * UtilHttpAaa while a non-cancelable spinner is shown. The outcome is reported with a toast, and
 * only success closes this dialog.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.EditText;

import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the account's e-mail address and requests a password reset for it
 * (POST forgot_password {"email": ...}). An empty address is refused on the field. On success a
 * toast tells the user to check the mail and the dialog closes; on failure it stays open for
 * another try.
 */
public class DialogForgotPassword extends Dialog_Base_WithFooterButtons {

    public DialogForgotPassword(Context context) {
        super(context);
        // This works in the constructor because the base constructor has already inflated the
        // layout that holds the button.
        setOkButtonText(context.getString(R.string.views_forgotpassword_send));
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        EditText etEmail = (EditText) findViewById(R.id.dialog_forgotpassword_et_email);
        // Trimming means an address of only spaces counts as empty, and surrounding spaces are not
        // sent.
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty()) {
            // The error shows on the field and no request is made; the dialog stays open.
            etEmail.setError(getContext().getString(R.string.views_forgotpassword_error_enterEmail));
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and no spinner is shown.
            e.printStackTrace();
            return;
        }

        // ProgressDialog_EE is not cancelable, so it stays up until onFinish_EE closes it.
        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(getContext(), getContext().getString(R.string.views_forgotpassword_sending));
        progressDialog.show();
        UtilHttpAaa.forgotPasswordPost(params, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                UtilToast.showToast(getContext(), getContext().getString(R.string.views_forgotpassword_success));
                // This closes only this dialog; the spinner is left to onFinish_EE.
                dismiss();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // The dialog stays open with the address still typed, so OK can be pressed again.
                UtilToast.showToast(getContext(), getContext().getString(R.string.views_forgotpassword_failure));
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
        return R.layout.dialog_forgotpassword;
    }
}
