/*
 * Lists the accounts the signed-in user can switch into, leaving out the user's own owner account,
 * and lets the user switch into one, open the profile, settings, summary, terms and users screens,
 * or log out. onCreate opens the Realm instance held in _realm, and the HTTP callbacks below use
 * it until onDestroy closes it. The list is loaded once on create and again whenever the settings
 * screen returns RESULT_OK. A switch writes the new active account id, resets settings and deletes
 * the cached layout and device records, then opens the dashboard. Logout drops the push token,
 * wipes Realm, stops polling and restarts at the login screen in a fresh task.
 */
package com.velmetec.mobileapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.velmetec.mobileapp.activity.ActivityMasterAccountMyProfile;
import com.velmetec.mobileapp.activity.ActivityMasterAccountSummary;
import com.velmetec.mobileapp.adapter.AdapterListAccount;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.enum_ee.E_DeploymentType;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.models.EENLayout;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.models.EENManagedSwitchPort;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.models.PojoListAccount;
import com.velmetec.mobileapp.pojo.EENLayoutDetails;
import com.velmetec.mobileapp.pojo.EENLayoutPane;
import com.velmetec.mobileapp.pojo.PojoListAccounts;
import com.velmetec.mobileapp.util.UtilAccountAndroid;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.velmetec.mobileapp.util.http.UtilHttpUser;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMasterAccount extends Activity_Base
{
    private static final String TAG = "ActivityMasterAccount";

    @Override
    protected int getContentViewResourceId()
    {
        return R.layout.activity_masteraccount;
    }

    /**
     * Request code for the settings screen, matched in onActivityResult to decide whether the
     * account list must be reloaded.
     */
    private static final int REQUEST_IS_ACCOUNT_SETTINGS_UPDATED = 1;

    private Realm _realm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This one instance serves the HTTP callbacks below as well as this method, and is closed
        // only in onDestroy; the account list and switch callbacks that come after that are dropped
        // (their dialogs went with the screen's window).
        _realm = Realm.getDefaultInstance();

        disableHomeButton();

        // Loads the list as soon as the screen is created; a progress dialog stays up until the
        // request finishes.
        httpListAccounts();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // On every resume this posts an account switch with a null account id; both outcomes are
        // ignored, and the response is closed because OkHttp requires each Response to be closed
        // to release its connection.
        UtilHttpAaa.switchAccountPost(getApplicationContext(), null, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response)
            {
                response.close();
            }
        });
    }

    /**
     * Left empty so these base-class hooks run nothing on this screen.
     */
    @Override
    protected void overridePendingTransitionEnter()
    {
    }

    @Override
    protected void overridePendingTransitionExit()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        _realm.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings screen is started for a result; a cancelled or failed return leaves
        // the current list as it is.
        if (requestCode == REQUEST_IS_ACCOUNT_SETTINGS_UPDATED)
        {
            if (resultCode == RESULT_OK)
            {
                // refresh list when account settings are updated.
                httpListAccounts();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        // Development builds inflate the extended menu and all others the plain one;
        // onOptionsItemSelected handles the ids of either.
        if (Constants.DEPLOYMENT_TYPE == E_DeploymentType.DEVELOPMENT)
        {
            inflater.inflate(R.menu.menu_masteraccount_extended, menu);
        }
        else
        {
            inflater.inflate(R.menu.menu_masteraccount, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_masteraccount_logout:
            logout();
            return true;

        case R.id.menu_masteraccount_myProfile:
            Intent myProfileIntent = new Intent(this, ActivityMasterAccountMyProfile.class);
            startActivity(myProfileIntent);
            return true;

        case R.id.menu_masteraccount_settings:
            Intent settingsIntent = new Intent(this, ActivityMasterAccountSettings.class);
            // Started for a result so that a RESULT_OK return reloads the list through
            // onActivityResult.
            startActivityForResult(settingsIntent, REQUEST_IS_ACCOUNT_SETTINGS_UPDATED);
            return true;

        case R.id.menu_masteraccount_summary:
            Intent summaryIntent = new Intent(this, ActivityMasterAccountSummary.class);
            startActivity(summaryIntent);
            return true;

        case R.id.menu_masteraccount_termOfService:
            Intent termsIntent = new Intent(this, ActivityTermsOfServiceSandbox.class);
            startActivity(termsIntent);
            return true;

        case R.id.menu_masteraccount_users:
            Intent usersIntent = new Intent(this, ActivityUsers.class);
            startActivity(usersIntent);
            return true;

        default:
            // Ids not handled here go to the base class.
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each call shows its own progress dialog, fetches the account list and builds a new adapter,
     * so a reload replaces the old rows instead of adding to them.
     */
    private void httpListAccounts()
    {
        String retrievingAccounts = getString(R.string.masteraccount_programmatic_retrievingAccounts);
        final ProgressDialog_EE pd = new ProgressDialog_EE(this, retrievingAccounts);
        pd.show();
        UtilHttpList.accountsGet(getApplicationContext(), new EagleEyeHttpResponseHandler()
        {
            @Override
            public void onStart_EE()
            {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString)
            {
                // The response can arrive after the screen is gone; returning here keeps the
                // callback away from the closed Realm and the dead views.
                if (isDestroyed())
                {
                    return;
                }
                PojoListAccounts accountsPojo = new PojoListAccounts(responseArray);
                List<PojoListAccount> accounts = accountsPojo.accounts;

                List<PojoListAccount> accountList = new ArrayList<>();
                // The user's own owner account is removed, e.g. a response of accounts A (the
                // owner), B and C leaves only B and C.
                final EENUser user = EENUser.get(_realm);
                for (PojoListAccount account : accounts)
                {
                    if (!user.realmGet$owner_account_id().equals(account.realmGet$id()))
                    {
                        accountList.add(account);
                    }
                }

                // Sorts by name ignoring case, using the English locale so lowercasing does not
                // shift with the device language, e.g. "bravo" and "Alpha" end up as Alpha, bravo.
                Collections.sort(accountList, (account1, account2) -> account1.realmGet$name().toLowerCase(Locale.ENGLISH).compareTo(account2.realmGet$name().toLowerCase(Locale.ENGLISH)));

                ListView lvAccounts = (ListView) findViewById(R.id.layout_masteraccount_lv_accounts);

                final AdapterListAccount adapter = new AdapterListAccount(ActivityMasterAccount.this, accountList);
                lvAccounts.setAdapter(adapter);

                lvAccounts.setOnItemClickListener((parent, view, position, id) ->
                {
                    PojoListAccount pojoListAccount = adapter.getItem(position);
                    // A null row is ignored rather than starting a switch with no id.
                    if (pojoListAccount == null)
                    {
                        return;
                    }

                    httpAaaSwitchAccount(pojoListAccount.realmGet$id());
                });
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString, Throwable throwable)
            {
                // A failure is only logged; whatever adapter was set before stays in place, and
                // onFinish_EE still dismisses the dialog.
                Log.e(TAG, "httpListAccounts()::accountsGet()::Failed", throwable);
            }

            @Override
            public void onFinish_EE()
            {
                // onFinish_EE runs after success or failure, so this is the single place where the
                // dialog is dismissed.
                if (!isDestroyed())
                {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Posts a switch to accountId; only on success does it reset local state and open the
     * dashboard.
     */
    private void httpAaaSwitchAccount(final String accountId)
    {
        String switchingAccount = getString(R.string.masteraccount_programmatic_extra_switchingAccount);
        final ProgressDialog_EE pd = new ProgressDialog_EE(this, switchingAccount);
        pd.show();
        UtilHttpAaa.switchAccountPost(getApplicationContext(), accountId, new EagleEyeHttpResponseHandler()
        {
            @Override
            public void onStart_EE()
            {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString)
            {
                if (isDestroyed())
                {
                    return;
                }
                // Order on success: settings are reset, cached device data is cleared, the new
                // active account id is stored, then the dashboard starts; each step is its own
                // write transaction.
                initializeSettings();
                clearSingletons();

                _realm.executeTransaction(realm -> EENUser.get(realm).realmSet$active_account_id(accountId));

                Intent intent = new Intent(getApplicationContext(), ActivityDashboard.class);
                // This screen is not finished, so it stays in the back stack below the dashboard.
                startActivity(intent);
            }

            private void initializeSettings()
            {
                _realm.executeTransaction(realm -> EENSettings.get(realm).init());
            }

            // Deletes every object of the nine listed classes in one transaction, so they are
            // removed together; EENUser and EENSettings are kept.
            private void clearSingletons()
            {
                _realm.executeTransaction(realm ->
                {
                    realm.delete(EENLayout.class);
                    realm.delete(EENLayoutDetails.class);
                    realm.delete(EENLayoutPane.class);
                    realm.delete(EENDevice.class);
                    realm.delete(EENListDevice.class);
                    realm.delete(EENCamera.class);
                    realm.delete(EENBridge.class);
                    realm.delete(EENManagedSwitch.class);
                    realm.delete(EENManagedSwitchPort.class);
                });
            }

            // A failed switch shows nothing and stays on the list; onFinish_EE dismisses the
            // dialog.
            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString, Throwable throwable)
            {
            }

            @Override
            public void onFinish_EE()
            {
                if (!isDestroyed())
                {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Removes the push token if one exists, then posts logout; local data is wiped only after the
     * server accepts the logout.
     */
    private void logout()
    {
        String loggingOut = getString(R.string.masteraccount_programmatic_extra_loggingOut);
        final ProgressDialog_EE pd = new ProgressDialog_EE(this, loggingOut);
        pd.show();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The token can be null, in which case no removal is sent; the removal is not awaited
        // before the logout request goes out.
        if (token != null)
        {
            UtilHttpUser.removeToken(getApplicationContext(), token, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e) {}

                @Override
                public void onResponse(Call call, Response response)
                {
                    response.close();
                }
            });
        }

        UtilHttpAaa.logoutPost(getApplicationContext(), new EagleEyeHttpResponseHandlerResultOnly()
        {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString)
            {
                pd.dismiss();

                // deleteAll removes every class, including the user and settings records that an
                // account switch keeps.
                _realm.executeTransaction(realm -> realm.deleteAll());
                // Stopping the poll service runs off the main thread through AsyncTask's default
                // executor.
                AsyncTask.execute(() -> PollService.get().stop());

                UtilAccountAndroid.removeAccount(ActivityMasterAccount.this);
                Intent intent = new Intent();
                intent.setClass(ActivityMasterAccount.this, ActivityLogin.class);
                // CLEAR_TASK together with NEW_TASK starts the login screen in a fresh task, so
                // Back cannot return here; NO_HISTORY keeps the login screen out of the back stack
                // once it is left.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ActivityMasterAccount.this.finish();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString, Throwable throwable)
            {
                // On failure the dialog closes and the user stays logged in locally, with no
                // message.
                pd.dismiss();
            }
        });
    }
}
