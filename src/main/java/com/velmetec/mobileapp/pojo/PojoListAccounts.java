/*
 * Turns the account list's JSON array into PojoListAccount objects, one per element that is an
 * object.
 */
package com.velmetec.mobileapp.pojo;

import com.velmetec.mobileapp.models.PojoListAccount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account list (url_list_accounts): a JSON array of account objects.
 */
public class PojoListAccounts {
    public List<PojoListAccount> accounts = new ArrayList<>();

    public PojoListAccounts(JSONArray array) {
        // A null array leaves the list empty; elements that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject account = array.optJSONObject(i);
            if (account != null) accounts.add(new PojoListAccount(account));
        }
    }
}
