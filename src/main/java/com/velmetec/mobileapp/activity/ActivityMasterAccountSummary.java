/*
 * Shows the master account's name and its number of sub-accounts. onCreate reads the owner account
 * id from the stored user. It then starts two independent requests: one for the owner account,
 * which fills in its name, and one for the account list, whose count leaves out the owner. Each
 * reply sets only its own text view, so the two can arrive in either order.
 */
package com.velmetec.mobileapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.PojoListAccount;
import com.velmetec.mobileapp.pojo.PojoListAccounts;
import com.velmetec.mobileapp.util.http.UtilHttpAccount;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A summary of the master account: its name and how many sub-accounts it has (the accounts list
 * without the owner account itself).
 */
public class ActivityMasterAccountSummary extends Activity_Base {
    private static final String TAG = "ActivityMasterAccountSummary";

    /**
     * Set in onCreate before either request starts, then read by the account-list callback to
     * leave the owner out of the count.
     */
    private String _ownerAccountId;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_masteraccountsummary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try (Realm realm = Realm.getDefaultInstance()) {
            _ownerAccountId = EENUser.get(realm).realmGet$owner_account_id();
        }

        final TextView tvAccount = findViewById(R.id.activity_masteraccountsummary_tv_account);
        UtilHttpAccount.get(getApplicationContext(), _ownerAccountId, new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // A reply without a body leaves the account text as the layout has it.
                if (response != null) {
                    tvAccount.setText(getString(R.string.masteraccountsummary_programmatic_account, response.optString("name")));
                }
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                tvAccount.setText(R.string.masteraccountsummary_programmatic_retrievingFailure);
            }
        });

        final TextView tvSubAccounts = findViewById(R.id.activity_masteraccountsummary_tv_subAccounts);
        UtilHttpList.accountsGet(getApplicationContext(), new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // Every listed account except the owner counts. For example, a list of 3 accounts
                // that includes the owner gives 2, and a list without the owner counts all of its
                // accounts.
                int count = 0;
                for (PojoListAccount account : new PojoListAccounts(responseArray).accounts) {
                    if (!_ownerAccountId.equals(account.realmGet$id())) {
                        count++;
                    }
                }
                tvSubAccounts.setText(getString(R.string.masteraccountsummary_programmatic_subAccounts, count));
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // A failed list request shows the failure text in place of a count.
                tvSubAccounts.setText(R.string.masteraccountsummary_programmatic_retrievingFailure);
            }
        });
    }
}
