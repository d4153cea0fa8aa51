/*
 * Handles account requests for the app's account type. addAccount refuses a second account and
 * otherwise returns an intent for the add-account screen. getAuthToken blocks its calling thread
 * while it probes the session with a device list request. If the probe fails, it logs in with the
 * stored password: an authenticate request whose token feeds an authorize request. Each callback
 * sets a success flag and then counts down a latch that the blocking method waits on.
 */
package com.velmetec.mobileapp.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.velmetec.mobileapp.ActivityAuthenticatorAddAccount;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.constant.UtilConstants;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.pojo.PojoAaaAuthenticatePost;
import com.velmetec.mobileapp.util.UtilHeader;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.velmetec.mobileapp.util.http.UtilHttpAccount;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthenticatorEagleEye
  extends AbstractAccountAuthenticator
{
  /**
   * Upper bound on each latch wait. On timeout the caller reads a flag that was reset to false
   * before the request, so a timeout counts as failure.
   */
  protected final long NETWORK_TIMEOUT_DURATION_IN_SECONDS = 20;
  protected final String TAG = this.getClass().getSimpleName();
  
  Context context;
  /**
   * Bound to the looper of the thread that constructs the authenticator; addAccount posts its
   * toast through it.
   */
  Handler handler = new Handler();
  
  public AuthenticatorEagleEye(Context context)
  {
    super(context);
    this.context = context;
  }
  
  /**
   * httpListDevicesGet creates a fresh latch and clears this flag before each probe. The callback
   * sets the flag before counting down, so the waiting thread sees the final value once await
   * returns.
   */
  CountDownLatch latchCheckAuth;
  boolean isSuccessfulCheckAuth;
  Callback responseHandlerGetAuthToken = new Callback()
  {
    @Override
    public void onFailure(Call call, IOException e)
    {
      isSuccessfulCheckAuth = false;
      latchCheckAuth.countDown();
    }
    
    @Override
    public void onResponse(Call call, Response response)
    {
      // Only a successful answer counts as a live session; a 401 means the session is gone.
      isSuccessfulCheckAuth = response.isSuccessful();
      // The body is never read, so it is closed to release the connection.
      response.close();
      latchCheckAuth.countDown();
    }
  };
  
  @Override
  public Bundle confirmCredentials(
    AccountAuthenticatorResponse response, Account account, Bundle options)
  {
    return null;
  }
  
  @Override
  public Bundle addAccount(
    AccountAuthenticatorResponse response,
    String accountType,
    String authTokenType,
    String[] requiredFeatures,
    Bundle options)
  {
    // Without GET_ACCOUNTS permission the method returns null and starts no screen.
    int hasPermission = ActivityCompat.checkSelfPermission(
      context, android.Manifest.permission.GET_ACCOUNTS);
    if(hasPermission != PackageManager.PERMISSION_GRANTED)
      return null;
    AccountManager am = AccountManager.get(context);
    Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
    // Only one account of this type is allowed. If one already exists, the caller gets an error
    // bundle with code 1 and the localized message, and a toast is posted to the handler's thread.
    if(accounts.length >= 1)
    {
      String only_one_account_supported = context.getString(R.string.only_one_account_supported);
      Bundle errBundle = new Bundle();
      errBundle.putInt(AccountManager.KEY_ERROR_CODE, 1);
      errBundle.putString(AccountManager.KEY_ERROR_MESSAGE, only_one_account_supported);
      handler.post(() -> Toast.makeText(context, only_one_account_supported, Toast.LENGTH_SHORT).show());
      return errBundle;
    }
    
    Intent intent = new Intent(context, ActivityAuthenticatorAddAccount.class);
    intent.putExtra(ActivityAuthenticatorAddAccount.KEY_AUTH_TOKEN_TYPE, authTokenType);
    // The response travels with the intent so the add-account screen can send its result back to
    // the AccountManager caller.
    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
    Bundle bundle = new Bundle();
    // A bundle holding KEY_INTENT tells AccountManager to launch that screen rather than treat the
    // request as finished.
    bundle.putParcelable(AccountManager.KEY_INTENT, intent);
    return bundle;
  }
  
  @Override
  public Bundle editProperties(
    AccountAuthenticatorResponse response, String accountType)
  {
    return null;
  }
  
  // Checks the current session with a device list request and logs in again if that fails. One
  // request at a time: the latches and flags below are shared.
  @Override
  public synchronized Bundle getAuthToken(
    AccountAuthenticatorResponse response,
    Account account, String authTokenType,
    Bundle loginOptions)
  {
    AccountManager accountManager = AccountManager.get(context);
    
    String accountName = account.name;
    // The stored password is used only if the session probe below fails.
    String password = accountManager.getPassword(account);
    
    // Returns false on a non-2xx reply, a network failure or a 20-second timeout.
    boolean isLoggedIn = httpListDevicesGet();
    if(isLoggedIn == false)
    {
      isLoggedIn = login(accountName, password);
      // Both success paths return an empty bundle without KEY_AUTHTOKEN; responsehandlerAuthorize
      // stores the session id in shared preferences instead. A failed login returns null.
      if(isLoggedIn)
        return new Bundle();
      else
        return null;
    }
    else
      return new Bundle();
  }
  
  @Override
  public String getAuthTokenLabel(String authTokenType)
  {
    return null;
  }
  
  @Override
  public Bundle hasFeatures(
    AccountAuthenticatorResponse response, Account account, String[] features)
  {
    return null;
  }
  
  @Override
  public Bundle updateCredentials(
    AccountAuthenticatorResponse response, Account account,
    String authTokenType, Bundle loginOptions)
  {
    return null;
  }
  
  private boolean login(String username, String password)
  {
    // A counted-down latch can't be reused, so each call creates a new one. The flag is cleared so
    // that a timeout reads as failure.
    latchLogin = new CountDownLatch(1);
    isSuccessfulLogin = false;
    // Login takes two requests. This handler's success only starts the authorize request, and only
    // the authorize handler reports success, so the latch is released by whichever step ends the
    // chain.
    UtilHttpAaa.authenticatePost(username, password, responsehandlerAuthenticate);
    try
    {
      // The await result is ignored; a timeout or an interrupt falls through to reading the flag.
      latchLogin.await(NETWORK_TIMEOUT_DURATION_IN_SECONDS, TimeUnit.SECONDS);
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
    }
    
    return isSuccessfulLogin;
  }
  
  CountDownLatch latchLogin;
  boolean isSuccessfulLogin;
  /**
   * Counts the latch down only on failure; on success that job passes to responsehandlerAuthorize.
   */
  EagleEyeHttpResponseHandler responsehandlerAuthenticate = new EagleEyeHttpResponseHandler()
  {
    @Override
    public void onSuccess_EE(
      int statusCode,
      Header[] headers,
      JSONObject response,
      JSONArray responseArray,
      String responseString)
    {
      PojoAaaAuthenticatePost aaaAuthenticatePost = new PojoAaaAuthenticatePost(response);
      // The token is not stored; it is passed straight to the authorize request.
      String newToken = aaaAuthenticatePost.token;
      httpAaaAuthorize(newToken);
    }
    
    @Override
    public void onFailure_EE(
      int statusCode,
      Header[] headers,
      JSONObject errorResponse,
      JSONArray errorArray,
      String responseString,
      Throwable throwable)
    {
      onFailureHelper(statusCode, headers, throwable);
    }
    
    private void onFailureHelper(int statusCode, Header[] headers, Throwable throwable)
    {
      isSuccessfulLogin = false;
      latchLogin.countDown();
    }
    
    @Override
    public void onStart_EE()
    { }
    
    @Override
    public void onFinish_EE()
    { }
  };
  
  private void httpAaaAuthorize(String token)
  {
    UtilHttpAaa.authorizePost(token, null, responsehandlerAuthorize);
  }
  
  private boolean httpListDevicesGet()
  {
    // Same pattern as login: a new latch per call and a cleared flag, so a timeout returns false.
    latchCheckAuth = new CountDownLatch(1);
    isSuccessfulCheckAuth = false;
    UtilHttpList.devicesGet(context, responseHandlerGetAuthToken);
    try
    {
      latchCheckAuth.await(NETWORK_TIMEOUT_DURATION_IN_SECONDS, TimeUnit.SECONDS);
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
    }
    
    return isSuccessfulCheckAuth;
  }
  
  EagleEyeHttpResponseHandler responsehandlerAuthorize = new
    EagleEyeHttpResponseHandler()
    {
      @Override
      public void onSuccess_EE(
        int statusCode, Header[] headers,
        JSONObject response, JSONArray responseArray,
        String responseString)
      {
        // If parsing or the fetch call throws, finally still closes the Realm. The latch is then
        // never counted down, so login waits out its full timeout and returns false.
        Realm realm = Realm.getDefaultInstance();
        try
        {
          // Save the authenticated user in the database
          EENUser authenticatedUser = EENUser.createFromJson(realm, response);
          String shakeToDemoEmail = UtilSharedPrefs.getShakeToDemoEmail(AuthenticatorEagleEye.this.context);
          // Shake-to-demo is turned on exactly when the user's email matches the stored demo
          // email, and turned off otherwise.
          if(authenticatedUser.getEmail().equals(shakeToDemoEmail))
            UtilSharedPrefs.updateIsShakeToDemoEnabled(AuthenticatorEagleEye.this.context, true);
          else
            UtilSharedPrefs.updateIsShakeToDemoEnabled(AuthenticatorEagleEye.this.context, false);
          
          // The subdomain switch happens before fetchAccount is called.
          UtilConstants.changeUrlSubdomain(AuthenticatorEagleEye.this.context,
            authenticatedUser.realmGet$active_brand_subdomain());
          // Nothing waits on the fetchAccount callback, so login reports success whatever that
          // request returns.
          fetchAccount(AuthenticatorEagleEye.this.context, authenticatedUser);
        }
        finally
        {
          if(realm != null) realm.close();
        }
        
        // Save the VBSession Id in Shared Preferences
        String sessionId = UtilHeader.getVideoBankSessionId(headers);
        UtilSharedPrefs.updateVideoBankSessionId(AuthenticatorEagleEye.this.context, sessionId);
        // The video bank session id is also stored as the auth key.
        UtilSharedPrefs.updateAuthKey(AuthenticatorEagleEye.this.context, sessionId);
        
        // The flag is set before countDown so the waiting login call reads true once the latch
        // opens.
        isSuccessfulLogin = true;
        latchLogin.countDown();
      }
      
      @Override
      public void onFailure_EE(
        int statusCode, Header[] headers,
        JSONObject errorResponse, JSONArray errorArray,
        String responseString, Throwable throwable)
      {
        onFailureHelper(statusCode, headers, throwable);
      }
      
      private void onFailureHelper(int statusCode, Header[] headers, Throwable throwable)
      {
        isSuccessfulLogin = false;
        latchLogin.countDown();
      }
      
      @Override
      public void onStart_EE()
      { }
      
      @Override
      public void onFinish_EE()
      { }
    };
  
  public static void fetchAccount(Context context, EENUser authenticatedUser)
  {
    // Requests the user's active account and keeps it as the only stored EENAccount row; a failed
    // request is ignored.
    UtilHttpAccount.get(context, authenticatedUser.realmGet$active_account_id(), new EagleEyeHttpResponseHandler()
    {
      @Override
      public void onStart_EE()
      { }
      
      @Override
      public void onFinish_EE()
      { }
      
      @Override
      public void onSuccess_EE(
        int statusCode, Header[] headers,
        JSONObject response,
        JSONArray responseArray,
        String responseString)
      {
        // A reply without a JSON object leaves the stored accounts unchanged.
        if(response == null)
          return;
        
        Realm realm = Realm.getDefaultInstance();
        try
        {
          // The delete, the lookup and the init are committed together in one transaction.
          realm.beginTransaction();
          String newId = EENAccount.getESN(response);
          // Keep only the account with the received id
          RealmResults<EENAccount> accounts = realm.where(EENAccount.class)
            .notEqualTo("id", newId)
            .findAll();
          // With stored ids A and B and a reply for B, only A is deleted and B remains; with only
          // A stored, A is deleted and the table is left empty.
          accounts.deleteAllFromRealm();
          
          EENAccount account = EENAccount.get(realm);
          // A null result leads to creating a new row keyed by the id from the reply.
          if(account == null)
            account = realm.createObject(EENAccount.class, newId);
          account.init(response, realm);
          realm.commitTransaction();
        }
        finally
        {
          if(realm != null) realm.close();
        }
      }
      
      // Failures are dropped, so the previously stored account stays as it was.
      @Override
      public void onFailure_EE(
        int statusCode, Header[] headers,
        JSONObject errorResponse,
        JSONArray errorArray,
        String responseString,
        Throwable throwable)
      { }
    });
  }
}
