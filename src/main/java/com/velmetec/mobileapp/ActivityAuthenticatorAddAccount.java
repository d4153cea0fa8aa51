package com.velmetec.mobileapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmetec.mobileapp.pojo.PojoAaaAuthenticatePost;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity used to add an account to the authenticator.
 */
public class ActivityAuthenticatorAddAccount extends Activity_Base_AccountAuthenticator {
    /**
     * Intent extra naming the account type to create. If it is missing or empty, the type falls
     * back to the package name.
     */
    public static final String KEY_AUTH_TOKEN_TYPE = "KEY_AUTH_TOKEN_TYPE";

    String authTokenType = "com.velmetec.mobileapp";        // The authType of the account to work with.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the authentication token passed in, or use the default.
        Bundle extras = getIntent().getExtras();
        // Without extras, authTokenType keeps its default, the package name.
        if (extras != null) {
            authTokenType = extras.getString(KEY_AUTH_TOKEN_TYPE, "");
            // An empty value counts the same as an absent one, so both get the default type.
            if (authTokenType.isEmpty()) {
                authTokenType = "com.velmetec.mobileapp";
            }
        }

        // Setup the view.
        setContentView(R.layout.activity_authenticatoraddaccount);

        // Set the onClickListeners of the buttons.
        findViewById(R.id.accountadd_button_addaccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonAddAccount();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Attempt to add an account to the authenticator.
     */
    public void buttonAddAccount() {

        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(this, getResources().getString(R.string.authenticatoraddaccount_layout_addingAccount));
        progressDialog.show();
        // The fields are read when the button is pressed and held in finals for the callback.
        // Empty text is sent as it is.
        final String email = ((TextView) findViewById(R.id.accountadd_et_email)).getText().toString();
        final String password = ((TextView) findViewById(R.id.accountadd_et_password)).getText().toString();

        // Authenticate.
        UtilHttpAaa.authenticatePost(email, password, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
                // Nothing.
            }

            @Override
            public void onFinish_EE() {
                // Nothing.
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArr, String responseStr) {
                progressDialog.dismiss();

                // Add the account.
                AccountManager am = AccountManager.get(ActivityAuthenticatorAddAccount.this);
                // The auth token type is used as the account type, so it must match the type this
                // authenticator is registered for.
                Account account = new Account(email, authTokenType);
                // The password is stored with the account, and no user data bundle is attached.
                am.addAccountExplicitly(account, password, null);

                // Parse the response.
                PojoAaaAuthenticatePost pojoAaaAuthenticatePost = new PojoAaaAuthenticatePost(response);

                // Authentication and account add successful. Grab the users auth_key.
                String authToken = pojoAaaAuthenticatePost.token;

                // Save the auth token into shared preferences
                UtilSharedPrefs.updateAuthKey(getBaseContext(), authToken);


                // Callback to AccountManager added account.
                final Intent intent = new Intent();
                // These are the standard AccountManager keys that the requester reads back.
                intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
                intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, authTokenType);
                intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);

                // This is the callback to the super class.
                setAccountAuthenticatorResult(intent.getExtras());
                // Also reports the result to a caller that used startActivityForResult.
                setResult(RESULT_OK, intent);

                // Done adding account.
                finish();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray errorResponseArr, String errorResponseStr, java.lang.Throwable error) {
                onFailureHelper(statusCode, headers, error);
            }

            // The activity stays open after a failure, so the user can edit the fields and press
            // the button again.
            private void onFailureHelper(int statusCode, Header[] headers, Throwable e) {
                progressDialog.dismiss();
                // A 401 means the credentials were rejected, so it gets its own message. Every
                // other status shares the generic one.
                if (statusCode == 401) {
                    UtilToast.showToast(getApplicationContext(), getResources().getString(R.string.authenticatoraddaccount_layout_addingAccountFailure401));
                } else {
                    UtilToast.showToast(getApplicationContext(), getResources().getString(R.string.authenticatoraddaccount_layout_addingAccountFailure));
                }
            }
        });
    }
}
