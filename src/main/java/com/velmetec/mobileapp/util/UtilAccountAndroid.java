package com.velmetec.mobileapp.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.velmetec.mobileapp.constant.Constants;

import java.util.Arrays;
import java.util.List;

/**
 * The app's account in the system's account settings (type Constants.ACCOUNT_TYPE).
 */
public class UtilAccountAndroid {
    //region Constructor
    private UtilAccountAndroid() {
    }
    //endregion

    //region Public Methods
    public static List<Account> getAccounts(Context context) {
        return Arrays.asList(AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE));
    }

    /**
     * Removes every account of this app, with its stored password, e.g. on logout.
     */
    public static void removeAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)) {
            accountManager.removeAccountExplicitly(account);
        }
    }
    //endregion
}
