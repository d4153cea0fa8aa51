/*
 * Runs the login screen. A WebView loads a SAML single sign-on page while a background thread
 * polls the WebView cookies for the EEN and HKT hosts. When a non-empty auth_key appears, the
 * thread copies those cookies into the shared HTTP client's cookie store and asks the server for
 * the current user. A successful fetch goes through the base class's authorize handling to
 * onLoginSuccess, which opens the terms screen or the next screen with the launch URI. A failed
 * fetch wipes the cookies, restarts polling and reloads the SSO page. The volatile paused flag is
 * shared by the polling thread and the network callbacks, so both stop acting while the screen is
 * not in front.
 */
package com.velmetec.mobileapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.constant.UtilConstants;
import com.velmetec.mobileapp.enum_ee.E_DeploymentType;
import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.util.UtilAccountAndroid;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.util.eagleeye.UtilEEActivity;
import com.velmetec.mobileapp.util.http.UtilHttpAccount;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.velmetec.mobileapp.view.dialog.DialogForgotPassword;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.loopj.android.http.eagleeye.JsonObjHttpResponseHandler_WithRetryAuth;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogin extends Activity_FragmentBase_Login implements SensorEventListener {
    /**
     * Shake speed limit for onSensorChanged, in that method's own units: the change in x+y+z,
     * divided by the elapsed milliseconds, times 10000.
     */
    static private final int SHAKE_THRESHOLD = 1500;

    private static final String HKT_HOST = "vms.carrier.example";
    private static final String HKT_BASE_URL = "https://" + HKT_HOST;
    private static final String EEN_HOST = "portal.vendor.example";
    private static final String HTTPS_PROTOCOL = "https";
    private static final String EEN_BASE_URL = "https://" + EEN_HOST;
    /**
     * Shared loading dialog. onPause sets it to null, and getProgressDialog recreates it lazily,
     * so code that uses the field directly depends on onCreate or onResume having called
     * getProgressDialog first.
     */
    ProgressDialog_EE dialog = null;

    /**
     * True while one SSO user request is in flight. attemptSSOLogin claims it with compareAndSet,
     * and onFinish_EE and onResume release it.
     */
    private AtomicBoolean isAttemptingSSO = new AtomicBoolean(false);

    /**
     * Writes an empty value for both base URLs and then removes every WebView cookie, not only the
     * cookies of these two hosts.
     */
    public void clearCookies(CookieManager cookieManager){
        cookieManager.setCookie(EEN_BASE_URL, "");
        cookieManager.setCookie(HKT_BASE_URL, "");
        cookieManager.removeAllCookie();
    }

    /**
     * Builds a task that picks the EEN cookie string, or the HKT one when EEN has none, and scans
     * it for the first auth_key pair. onPageFinished runs it on the AsyncTask pool after each page
     * load.
     */
    private class HktCookieHandler {

        public Runnable invoke() {
            return new Runnable() {
                @Override
                public void run() {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookie = cookieManager.getCookie(EEN_BASE_URL);
                    String hktCookie = cookieManager.getCookie(HKT_BASE_URL);
                    // With neither host holding cookies there is nothing to split, so the task
                    // returns before touching the null string.
                    if (cookie == null && hktCookie == null){
                        return;
                    }
                    cookie = ((cookie != null) ? cookie: hktCookie);
                    String authKey = null;
                    // Only the first pair containing "auth_key" with a value is read.
                    for (String data : cookie.split(";")) {
                        if (data.contains("auth_key") && data.split("=").length > 1) {
                            authKey = data.split("=")[1];
                            break;
                        }
                    }
                }
            };
        }
    }

    /**
     * The single polling thread. startCookieThread reuses it while it is alive, so repeated calls
     * from onCreate, onResume and the SSO failure path never start a second poller.
     */
    private Thread cookieThread;

    public void startCookieThread() {
        if (cookieThread != null && cookieThread.isAlive()) {
            return;
        }
        cookieThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls the WebView cookies until an auth_key appears, then hands it over to the HTTP client
                // (or until the screen pauses; onResume starts polling again)
                while (!paused) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // The EEN cookie wins when both hosts have cookies. The hostname chosen below
                    // follows the same choice, so the copied cookies are filed under the host they
                    // came from.
                    String eenCookie = cookieManager.getCookie(EEN_BASE_URL);
                    String hktCookie = cookieManager.getCookie(HKT_BASE_URL);
                    if (eenCookie != null || hktCookie != null) {
                        String cookie = (eenCookie != null) ? eenCookie : hktCookie;
                        String hostname = (eenCookie != null) ? EEN_HOST : HKT_HOST;
                        String authKey = null;
                        String[] cookieParamsList = cookie.split(";");
                        for (String data : cookieParamsList) {
                            // This is a substring match, so any pair whose text contains
                            // "auth_key" anywhere counts as the auth pair, once it has a value
                            // (a logout leaves it empty).
                            if (data.contains("auth_key") && data.split("=").length > 1) {
                                authKey = data.split("=")[1];
                                HttpUrl url = new HttpUrl.Builder().host(hostname).scheme(HTTPS_PROTOCOL).build();
                                List<Cookie> cookies = new ArrayList<>();
                                for (String c : cookieParamsList) {
                                    String[] c_arr = c.split("=", 2);
                                    // Pairs without an '=' are skipped. A pair such as "a=b=c" is
                                    // kept with the name "a" and the value "b=c".
                                    if (c_arr.length >= 2){
                                        // Each copied cookie expires one day (86,400,000 ms)
                                        // after it is copied. The name is
                                        // trimmed because the pairs after the first one follow ";
                                        // ". Everything after the first '=' becomes the value.
                                        Cookie cookieObj = new Cookie.Builder().domain(hostname).name(c_arr[0].trim()).value(c_arr[1]).expiresAt(System.currentTimeMillis() + Constants.NUM_MILLISECONDS_PER_DAY)
                                                .build();
                                        cookies.add(cookieObj);
                                    }
                                }
                                // Until onCreate assigns webView the loop only keeps polling. The
                                // handover happens once, after which the thread ends through the
                                // return below.
                                if (webView != null) {
                                    // View calls must run on the UI thread, so hiding the WebView
                                    // and stopping its load is posted to it while this thread
                                    // continues.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.setVisibility(WebView.GONE);
                                            webView.stopLoading();
                                        }
                                    });
                                    // The cookies are saved before attemptSSOLogin so that the
                                    // user request it sends carries the auth cookie.
                                    UtilAsyncHttpClient.getCookieStore().saveFromResponse(url, cookies);
                                    attemptSSOLogin(cookieManager, cookie);
                                    Log.e("Cookie", "Auth cookie received");
                                    return;
                                }
                            }
                        }
                    }
                    // Polls four times a second. An interrupt is only logged, and the loop goes on
                    // until paused becomes true.
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        cookieThread.start();
    }

    private WebView webView;

    public void attemptSSOLogin(CookieManager cookieManager, final String cookie) {

        Log.e("SSO", "Attempt Login");
        // The subdomain is switched to "carrier" before the in-flight check, so it changes even
        // when this call is then dropped as a duplicate.
        UtilSharedPrefs.updateUrlSubdomain(this, "carrier");
        // A second call while a request is running returns here, so the cookie thread and any
        // later caller cannot send two user requests at once.
        if (!isAttemptingSSO.compareAndSet(false, true)) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper because the call arrives from the cookie thread, and the HTTP
        // request and its callbacks are set up from the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UtilHttpUser.get(ActivityLogin.this, new EagleEyeHttpResponseHandler() {
                    @Override
                    public void onFinish_EE() {
                        isAttemptingSSO.set(false);
                    }

                    @Override
                    public void onStart_EE() {

                    }

                    @Override
                    public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                        // A response that lands after onPause is dropped, so navigation never
                        // starts from a screen that is no longer in front.
                        if (paused) {
                            return;
                        }
                        // Empty email and password are passed because this login came from the SSO
                        // cookie, not from the form fields.
                        ActivityLogin.this.onAuthorizeSuccess(response, "", "", new RunnableP1<EENUser>() {
                            @Override
                            public void run(EENUser user) {
                                synchronized (this) {
                                    if (paused) {
                                        return;
                                    }
                                    try (Realm realm = Realm.getDefaultInstance()) {
                                        // The callback reads the user back from the default Realm
                                        // rather than using the object it was given, so
                                        // onLoginSuccess sees the stored copy.
                                        EENUser checkedUser = EENUser.get(realm);
                                        ActivityLogin.this.onLoginSuccess(checkedUser);
                                    }
                                }
                            }
                        });
                    }


                    @Override
                    public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                        Log.e("SSO", "Failure: " + throwable);
                        // The failure path touches views and the WebView, so its work is posted
                        // back to the main looper.
                        final Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                CookieManager c = CookieManager.getInstance();
                                // Wiping the cookies first keeps the restarted poller from finding
                                // the same auth_key and retrying at once. startCookieThread then
                                // runs again because the previous thread ended after its handover.
                                c.removeAllCookie();
                                startCookieThread();
                                webView.setVisibility(WebView.VISIBLE);
                                webView.loadUrl(EEN_BASE_URL + "/g/aaa/sso/SAML2/SSO?identity_provider=carrier&RelayState=ZWVuOi8vc3NvX2xvZ2lu");
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Launch URI, captured in onCreate and passed to UtilEEActivity.navigateToActivityAfterLogin
     * so that the screen after login can act on it.
     */
    private Uri uri;

    /**
     * Returns the data URI of the intent that started this activity, or null when the intent
     * carries none.
     */
    public Uri getUri(){
        Intent intent = getIntent();
        return intent.getData();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful return from account creation fills in the email field. Every other
        // result code or request code is ignored.
        if (requestCode == ActivityCreateAccount.REQUESTCODE_CREATEACCOUNT && resultCode == Activity.RESULT_OK) {
            setETEmail(data.getStringExtra("email"));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Polling starts before webView is assigned a few lines below. The thread keeps polling
        // until the field is set.
        startCookieThread();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        uri = getUri();
        webView = findViewById(R.id.login_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // User agent built from the app version name and the Android SDK level, for example "...
        // 1.2 (Android; 30)".
        String newUA = String.format("Carrier Viewer %s (Android; %d)", BuildConfig.VERSION_NAME, Build.VERSION.SDK_INT);
        webView.getSettings().setUserAgentString(newUA);
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webView.setVisibility(WebView.VISIBLE);
        if (Build.VERSION.SDK_INT >= 21) {
            // The mode setter only exists from API 21, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Third-party cookies are accepted so that cookies set during the SSO redirects between
        // hosts are stored.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // The progress dialog stays up until the first page finishes loading.
        getProgressDialog().show();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("Loaded_url", url);
                if (getProgressDialog().isShowing()){
                    getProgressDialog().dismiss();
                }
                // These URL fragments mark pages where the user must act, such as a login form,
                // the main page, logout or the SAML endpoint. The WebView is then shown and the
                // dialog hidden. Any other page is treated as an in-between redirect and shows the
                // dialog, but only when the activity is in front and not finishing.
                if (url.contains("login/Authn/UserPassword") || url.contains("mvs/main") || url.contains("/login/logout.jsp") || url.contains("aaa/SAML2/SSO")){
                    if (webView.getVisibility() != WebView.VISIBLE){
                        webView.setVisibility(WebView.VISIBLE);
                    }
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                }else{
                    webView.setVisibility(WebView.VISIBLE);
                    if (!dialog.isShowing() && isActivityInFront() && !isFinishing()){
                        dialog.show();
                    }
                }
                HktCookieHandler cookieHandler = new HktCookieHandler();
                AsyncTask.execute(cookieHandler.invoke());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Forwards to the string overload inherited from WebViewClient, which returns
                // false, so the WebView loads every link itself.
                return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient behaviour cancels the load on any SSL error.
                super.onReceivedSslError(view, handler, error);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        // The first SSO load, the same URL that the failure path in attemptSSOLogin reloads.
        webView.loadUrl(EEN_BASE_URL + "/g/aaa/sso/SAML2/SSO?identity_provider=carrier&RelayState=ZWVuOi8vc3NvX2xvZ2lu");
        disableHomeButton();

        Fabric.with(this, new Crashlytics());
        disableHomeButton();
        // Replaces the HTTP client's cookie map with an empty one, dropping any cookies it already
        // held.
        UtilAsyncHttpClient.getCookieStore().cookieStore = new HashMap<String, Cookie>();
        List<Account> accountList = UtilAccountAndroid.getAccounts(getApplicationContext());
        String loggedInEmail = UtilSharedPrefs.getUserEmailId(getApplicationContext());
        // If an Android account matches the stored user email, ignoring case, its saved password
        // is put in the password field and a login starts. The break stops at the first match.
        for (Account account : accountList){
            if (account.name.equalsIgnoreCase(loggedInEmail)){
                String passwd = AccountManager.get(getApplicationContext()).getPassword(account);
                setETPassword(passwd);
                login();
                break;
            }
        }

        findViewById(R.id.login_tv_shakeToDemo).setVisibility(View.GONE);

        final Button loginButton = (Button) findViewById(R.id.login_button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                login();
            }
        });

        final Button forgotPasswordButton = (Button) findViewById(R.id.login_button_forgotpassword);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Guard against a second forgot-password dialog. The dismiss listener below clears
                // mDialog so the button works again.
                if (mDialog != null){
                    return;
                }
                DialogForgotPassword dialog = new DialogForgotPassword(ActivityLogin.this);
                dialog.show();
                mDialog = dialog;
                mDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mDialog = null;
                    }
                });
            }
        });
        final Button createAccountButton = (Button) findViewById(R.id.login_button_createaccount);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getApplicationContext(), ActivityCreateAccount.class);
                // This request code is what onActivityResult checks to fill in the new account's
                // email.
                startActivityForResult(intent, ActivityCreateAccount.REQUESTCODE_CREATEACCOUNT);
            }
        });

        // The demo button is wired up but hidden below, so a demo login can only come from the
        // shake gesture.
        final Button demoButton = (Button) findViewById(R.id.login_button_usedemocredentials);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setETEmail(Constants.DEMO_EMAIL);
                setETPassword("<demo-password>");
                login();
            }
        });
        demoButton.setVisibility(View.GONE);

        final EditText passwordField = (EditText) findViewById(R.id.login_et_password);
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Only the key-down of Enter logs in. The key-up and all other keys fall through
                // to normal editing.
                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    login();
                    return true;
                }
                return false;
            }
        });

        // The recent emails feed the email field's drop-down suggestions.
        final LinkedList<String> recentEmails = UtilSharedPrefs.getRecentEmails(this);
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, recentEmails);
        final AutoCompleteTextView emailText = (AutoCompleteTextView) findViewById(R.id.login_actv_email);
        emailText.setAdapter(autoCompleteAdapter);

    }

    public void onPause() {
        super.onPause();
        // Stops the cookie poller at its next loop check and makes any pending SSO success
        // callback return early.
        paused = true;
        if (dialog!= null && dialog.isShowing()){
            dialog.dismiss();
            // The dialog is dropped as well as dismissed, and getProgressDialog builds a new one
            // in onResume.
            dialog = null;
        }
    }

    /**
     * Volatile because the main thread writes it and the cookie thread reads it.
     */
    private volatile boolean paused;

    public void onResume() {
        super.onResume();
        paused = false;
        // Clears an in-flight flag that may have been left set when a request was cut short by
        // pausing.
        isAttemptingSSO.set(false);
        webView.clearCache(true);
        startCookieThread();
        // Recreates the dialog that onPause dropped, so that onPageFinished can use the field
        // again.
        getProgressDialog();
    }

    public ProgressDialog_EE getProgressDialog(){
        if (dialog == null){
            dialog = new ProgressDialog_EE(ActivityLogin.this, "Loading");
        }
        return dialog;
    }


    public void login() {
        // Uses the base class's credential login. Success goes to onLoginSuccess, and the failure
        // callback does nothing here.
        loginHelper(new RunnableP1<EENUser>() {
            @Override
            public void run(EENUser user) {
                onLoginSuccess(user);
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void onLoginSuccess(EENUser user) {
        // A terms-noncompliant user is sent to the terms screen in a fresh task that clears this
        // one. Everyone else goes on with the launch URI.
        if (user.realmGet$is_terms_noncompliant()) {
            final Intent intent = new Intent(this, ActivityTermsOfService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            UtilEEActivity.navigateToActivityAfterLogin(this, uri);
        }
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // The extended menu exists only in development builds. Returning false elsewhere means no
        // options menu is shown.
        if (Constants.DEPLOYMENT_TYPE == E_DeploymentType.DEVELOPMENT) {
            inflater.inflate(R.menu.menu_login_extended, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void overridePendingTransitionEnter() {
    }

    @Override
    protected void overridePendingTransitionExit() {
    }

    /**
     * Time of the last accepted sensor sample, in milliseconds. It starts at 0, so the first
     * sample's huge interval gives a near-zero speed.
     */
    long lastUpdate = 0;
    float last_x;
    float last_y;
    float last_z;
    float x;
    float y;
    float z;

    /**
     * The open dialog, if any: set by the forgot-password button and dismissed and cleared by
     * autoLogin's callbacks.
     */
    Dialog mDialog;
    Sensor sensorAccel;
    SensorManager sensorManager;

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int i) {

    }

    @Override
    public void onSensorChanged(final SensorEvent event) {

        final float[] values = event.values;
        final long curTime = System.currentTimeMillis();
        // A local copy of the previous time is kept because the field is overwritten before the
        // speed is computed.
        final long lastUpdate = this.lastUpdate;

        final float speed;
        // Samples closer than 100 ms to the last accepted one are ignored, which also keeps the
        // divisor above zero.
        if ((curTime - lastUpdate) > 100) {
            this.lastUpdate = curTime;

            x = values[0];
            y = values[1];
            z = values[2];

            // Example: the x+y+z sum moves by 20 over 100 ms, giving 20/100*10000 = 2000, which
            // passes the limit of 1500. A change of 15 gives exactly 1500 and does not pass, since
            // the check is strictly greater.
            speed = Math.abs(x + y + z - last_x - last_y - last_z) / (curTime - lastUpdate) * 10000;

            // A shake during a login already in progress is ignored, so one shake cannot start
            // overlapping demo logins.
            if ((speed > SHAKE_THRESHOLD) && (isLoggingIn() == false)) {
                setETEmail(Constants.DEMO_EMAIL);
                setETPassword("<demo-password>");
                login();
            }

            // The last values are updated only for accepted samples, so each speed compares two
            // samples at least 100 ms apart.
            last_x = x;
            last_y = y;
            last_z = z;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the login screen directly instead of using the base class's back handling.
        finish();
    }

    public void autoLogin() {
        UtilHttpUser.get(getBaseContext(), new JsonObjHttpResponseHandler_WithRetryAuth(this) {

            @Override
            public void onRetry_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray) {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // Expects mDialog to be showing when autoLogin is called, since both result paths
                // dismiss it and clear it without a null check.
                mDialog.dismiss();
                mDialog = null;
                try (Realm realm = Realm.getDefaultInstance()) {
                    final EENUser user = EENUser.createFromJson(realm, response);
                    // Points later requests at the user's active brand subdomain before the
                    // account request below is sent.
                    UtilConstants.changeUrlSubdomain(getApplicationContext(),  user.realmGet$active_brand_subdomain());
                    UtilHttpAccount.get(getApplicationContext(), user.realmGet$active_account_id(), new EagleEyeHttpResponseHandler() {
                        @Override
                        public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                            try (Realm accountRealm = Realm.getDefaultInstance()) {
                                accountRealm.beginTransaction();
                                final String esn = EENAccount.getESN(response);
                                // Inside one transaction, deletes every stored account whose id is
                                // not this ESN and then reuses or creates the ESN record, so at
                                // most one account row remains.
                                accountRealm.where(EENAccount.class).notEqualTo("id", esn).findAll().deleteAllFromRealm();
                                EENAccount account = EENAccount.get(accountRealm);
                                if (account == null) {
                                    // Create model
                                    account = accountRealm.createObject(EENAccount.class, esn);
                                }
                                // Update model
                                account.init(response, accountRealm);
                                accountRealm.commitTransaction();
                            }
                        }

                        @Override
                        public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {

                        }

                        @Override
                        public void onStart_EE() {

                        }

                        @Override
                        public void onFinish_EE() {

                        }
                    });
                    // Navigation happens right after the account request is sent, without waiting
                    // for it, so the account record may still be filling in when the next screen
                    // opens.
                    onLoginSuccess(user);
                }

            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                mDialog.dismiss();
                mDialog = null;
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, Throwable throwable, String responseString, JSONObject object) {

            }

            @Override
            public void onStart_EE() {

            }

            @Override
            public void onFinish_EE() {

            }
        });
    }


}
