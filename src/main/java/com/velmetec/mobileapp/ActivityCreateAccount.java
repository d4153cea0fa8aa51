/*
 * Account sign-up screen: the button checks connectivity and the form, posts the email and
 * password, and on success returns the email to the caller with RESULT_OK before finishing.
 * Failures show a toast, with a separate message for HTTP 409, and leave the form in place.
 */
package com.velmetec.mobileapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.velmetec.mobileapp.util.UtilConnectivity;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.UtilValidation;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCreateAccount extends Activity_FragmentBase {
    /**
     * Request code, value 1, offered for starting this screen for a result.
     */
    public static final int REQUESTCODE_CREATEACCOUNT = 1;

    EditText etEmail;
    EditText etPassword;
    EditText etPasswordConfirm;

    /**
     * Holds whichever progress dialog is current so onDestroy can cancel it.
     */
    ProgressDialog progressDialog;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_createaccount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        // This dialog is not shown; createAccount swaps in a new one before the request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.createaccount_programmatic_creatingAccount));

        etEmail = (EditText)findViewById(R.id.createaccount_et_email);
        etPassword = (EditText)findViewById(R.id.createaccount_et_password);
        etPasswordConfirm = (EditText)findViewById(R.id.createaccount_et_passwordconfirm);

        Button createAccount = (Button)findViewById(R.id.createaccount_button_createAccount);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccount();
            }
        });
    }

    public void createAccount() {
        // Checks stop at the first failure, in this order: connectivity, empty email, empty
        // password, email format, confirmation match, then length. Example: passwords "abc" and
        // "abd" report a mismatch rather than length, matching 9-character passwords fail on
        // length, and 10 characters pass.
        if (!UtilConnectivity.isConnectedWifiOrData(getApplicationContext())) {
            UtilToast.showToastNotConnectedToWifiOrData(this);
            return;
        }

        if (getStringEmail().isEmpty()) {
            UtilToast.showToast(this, getString(R.string.createaccount_programmatic_error_enterEmail));
            return;
        }
        else if (getStringPassword().isEmpty()) {
            UtilToast.showToast(this, getString(R.string.createaccount_programmatic_error_enterPassword));
            return;
        }
        else if (!UtilValidation.isValidEmailAddress(getStringEmail())) {
            UtilToast.showToast(this, getString(R.string.createaccount_programmatic_error_enterValidEmail));
            return;
        }
        else if (!getStringPassword().equals(getStringPasswordConfirm())) {
            UtilToast.showToast(this, getString(R.string.createaccount_programmatic_error_passwordsDoNotMatch));
            return;
        }
        else if (getStringPassword().length() < 10) {
            UtilToast.showToast(this, getString(R.string.createaccount_programmatic_error_passwordLength));
            return;
        }

        final String email = getStringEmail();
        // The password is not trimmed, unlike the email, so surrounding spaces count toward the 10
        // characters and the match.
        String password = getStringPassword();

        // Kept in the field, so onDestroy closes the dialog that is shown.
        progressDialog = new ProgressDialog_EE(this, getString(R.string.createaccount_programmatic_creatingAccount));
        progressDialog.show();

        UtilHttpAaa.createAccount(email, password, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {

            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArr, String responseStr) {
                progressDialog.dismiss();
                UtilToast.showToast(ActivityCreateAccount.this, getString(R.string.createaccount_programmatic_creatingAccountSuccess));

                Intent intent = new Intent();
                // The email goes back in the result Intent under "email" for the caller.
                intent.putExtra("email", email);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFinish_EE() {

            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResponseArr, String errorResponseStr, Throwable throwable) {
                progressDialog.dismiss();

                // 409 gets its own message; every other failure shares a generic one.
                if (statusCode == 409) {
                    UtilToast.showToast(ActivityCreateAccount.this, getString(R.string.createaccount_programmatic_creatingAccountFailure409));
                }
                else {
                    UtilToast.showToast(ActivityCreateAccount.this, getString(R.string.createaccount_programmatic_creatingAccountFailure));
                }
            }
        });
    }


    // UTILITIES ///////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy()
    {
        // Cancels a dialog that is still showing, as when the activity is destroyed mid-request.
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.cancel();

        super.onDestroy();
    }

    private String getStringEmail() {
        // Trimmed, so a field of only spaces counts as empty and outer spaces never reach the
        // server.
        return etEmail.getText().toString().trim();
    }

    private String getStringPassword() {
        return etPassword.getText().toString();
    }

    private String getStringPasswordConfirm() {
        return etPasswordConfirm.getText().toString();
    }
}
