package com.velmetec.mobileapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.mobileapp.authenticator.AuthenticatorEagleEye;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.constant.UtilConstants;
import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.pojo.PojoAaaAuthenticatePost;
import com.velmetec.mobileapp.util.UtilAccountAndroid;
import com.velmetec.mobileapp.util.UtilHeader;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.eagleeye.UtilEEActivity;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.Dialog_SelectTwoFactor;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the login screen: the e-mail/password form login. It authenticates, asks for a second
 * factor when the server offers one, authorizes, then stores the session, the system account, the
 * user, the subdomain and the account before handing the user to the caller.
 */
public abstract class Activity_FragmentBase_Login extends Activity_FragmentBase {
	/**
	 * Key of the authenticate reply that lists the second-factor methods the server offers, as
	 * type → destination (e.g. "sms" → the phone number). Absent or empty: no second factor.
	 */
	static final String KEY_TWO_FACTOR = "two_factor_authentication_code";

	private boolean _isLoggingIn;
	private ProgressDialog_EE _progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The last signed-in e-mail is filled in, so a stored account only needs its password.
		setETEmail(UtilSharedPrefs.getUserEmailId(getApplicationContext()));
	}

	public boolean isLoggingIn() {
		return _isLoggingIn;
	}

	public void setETEmail(String email) {
		((TextView) findViewById(R.id.login_actv_email)).setText(email);
	}

	public void setETPassword(String password) {
		((EditText) findViewById(R.id.login_et_password)).setText(password);
	}

	/**
	 * Logs in with the e-mail and password in the form. onSuccess gets the stored user; onFailure
	 * runs after the error was shown. Ignored while a login is running.
	 */
	protected void loginHelper(final RunnableP1<EENUser> onSuccess, final Runnable onFailure) {
		if (_isLoggingIn) {
			return;
		}
		final String email = ((TextView) findViewById(R.id.login_actv_email)).getText().toString().trim();
		final String password = ((EditText) findViewById(R.id.login_et_password)).getText().toString();

		setLoggingIn(true);
		UtilHttpAaa.authenticatePost(email, password, new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				String token = new PojoAaaAuthenticatePost(response).token;
				JSONObject twoFactorTypes = response.optJSONObject(KEY_TWO_FACTOR);
				if (twoFactorTypes != null && twoFactorTypes.length() > 0) {
					setLoggingIn(false);
					selectTwoFactor(email, password, token, twoFactorTypes, onSuccess, onFailure);
				} else {
					authorize(email, password, token, null, onSuccess, onFailure);
				}
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				loginFailed(statusCode, responseString, onFailure);
			}
		});
	}

	/**
	 * Stores what a login gives: the e-mail and the system account (only when an e-mail is given;
	 * the single sign-on passes ""), the user, the subdomain and the account (fetched in the
	 * background), then runs onSuccess with the stored user.
	 */
	protected void onAuthorizeSuccess(JSONObject response, String email, String password, RunnableP1<EENUser> onSuccess) {
		if (!email.isEmpty()) {
			UtilSharedPrefs.updateUserEmailId(getApplicationContext(), email);
			storeAccount(email, password);
		}

		try (Realm realm = Realm.getDefaultInstance()) {
			EENUser user = EENUser.createFromJson(realm, response);
			UtilConstants.changeUrlSubdomain(getApplicationContext(), user.realmGet$active_brand_subdomain());
			AuthenticatorEagleEye.fetchAccount(getApplicationContext(), user);
			onSuccess.run(user);
		}
	}

	//region Helpers
	private void authorize(final String email, final String password, String token, String twoFactorCode,
	                       final RunnableP1<EENUser> onSuccess, final Runnable onFailure) {
		setLoggingIn(true);
		UtilHttpAaa.authorizePost(token, twoFactorCode, new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				setLoggingIn(false);
				// The session id is kept under both names, as the system account's login does.
				String sessionId = UtilHeader.getVideoBankSessionId(headers);
				UtilSharedPrefs.updateVideoBankSessionId(getApplicationContext(), sessionId);
				UtilSharedPrefs.updateAuthKey(getApplicationContext(), sessionId);
				onAuthorizeSuccess(response, email, password, onSuccess);
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				loginFailed(statusCode, responseString, onFailure);
			}
		});
	}

	private void selectTwoFactor(final String email, final String password, final String token, JSONObject types,
	                             final RunnableP1<EENUser> onSuccess, final Runnable onFailure) {
		new Dialog_SelectTwoFactor(this, types) {
			@Override
			protected int getContentViewResourceId() {
				return R.layout.dialog_selecttwofactor;
			}

			@Override
			protected void onButtonOk() {
				sendTwoFactorCode(email, password, token, result.first, onSuccess, onFailure);
			}

			@Override
			protected void onButtonCancel() {
				dismiss();
			}
		}.show();
	}

	/**
	 * Asks the server to send a code by the chosen method, then asks the user for it.
	 */
	private void sendTwoFactorCode(final String email, final String password, final String token, String type,
	                               final RunnableP1<EENUser> onSuccess, final Runnable onFailure) {
		setLoggingIn(true);
		UtilHttpAaa.authorizeTwoFactor(token, type, new EagleEyeHttpResponseHandlerResultOnly() {
			@Override
			public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
				setLoggingIn(false);
				final DialogEditText dialog = new DialogEditText(Activity_FragmentBase_Login.this,
						getString(R.string.login_programmatic_twoFactorCode), InputType.TYPE_CLASS_NUMBER);
				dialog.setDialogEditTextListener(code -> {
					dialog.dismiss();
					authorize(email, password, token, code.trim(), onSuccess, onFailure);
				});
				dialog.show();
			}

			@Override
			public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
				loginFailed(statusCode, responseString, onFailure);
			}
		});
	}

	/**
	 * A reply naming the user's access period gets the access-period dialog; otherwise the error
	 * for the status code is shown. The form stays as it is.
	 */
	private void loginFailed(int statusCode, String responseString, Runnable onFailure) {
		setLoggingIn(false);
		if (responseString != null && responseString.contains("access_period=")) {
			UtilEEActivity.showAccessPeriodErrorDialog(this, responseString);
		} else if (statusCode == 401) {
			UtilToast.showToast(this, getString(R.string.login_programmatic_error_401));
		} else if (statusCode == 0) {
			UtilToast.showToast(this, getString(R.string.login_programmatic_error_noResponse));
		} else {
			UtilToast.showToast(this, getString(R.string.login_programmatic_error_status, statusCode));
		}
		onFailure.run();
	}

	/**
	 * Keeps one system account: the one signed in with, holding its password.
	 */
	private void storeAccount(String email, String password) {
		AccountManager accountManager = AccountManager.get(getApplicationContext());
		for (Account other : UtilAccountAndroid.getAccounts(getApplicationContext())) {
			if (!other.name.equals(email)) {
				accountManager.removeAccountExplicitly(other);
			}
		}
		Account account = new Account(email, Constants.ACCOUNT_TYPE);
		if (!accountManager.addAccountExplicitly(account, password, null)) {
			accountManager.setPassword(account, password);
		}
	}

	private void setLoggingIn(boolean isLoggingIn) {
		_isLoggingIn = isLoggingIn;
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog_EE(this, getString(R.string.login_programmatic_loggingIn));
		}
		if (isLoggingIn && !isFinishing()) {
			_progressDialog.show();
		} else if (!isLoggingIn && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}
	//endregion
}
