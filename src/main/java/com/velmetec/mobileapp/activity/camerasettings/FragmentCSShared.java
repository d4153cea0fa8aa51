/*
 * Shows the accounts a camera is shared with and lets the user add or remove one. update fills the
 * adapter from the stored account's camera share lists: element 0 of each list is a camera id and
 * the remaining elements are email addresses. The list's footer row opens an add dialog, and a
 * long press on any other row asks to remove that row. Both paths build the complete new share
 * list and hand it to saveCameraShares, which posts it through UtilHttpAccount. Only on success
 * does it run a runnable that applies the same change to the adapter, so the rows are edited
 * locally rather than reloaded from storage.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterListCSShared;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.pocu.PoCuCSShared;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpAccount;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.DialogText;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCSShared extends FragmentCS_Base {
    private static final String TAG = "FragmentCSShared";

    private static final String KEY_CAMERA_ID = "KEY_CAMERAID";

    private ListView              _accountsListView;
    private AdapterListCSShared   _adapter;

    /**
     * Read from the arguments in init; update matches share lists against it, and saveCameraShares
     * sends it as the second element of the share entry.
     */
    private String                _cameraId;

    // Factory method. Fragment MUST have a default constructor whenever it is resurrected.

    public static FragmentCSShared newInstance(String cameraId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CAMERA_ID, cameraId);

        FragmentCSShared fragment = new FragmentCSShared();
        fragment.setArguments(bundle);

        return fragment;
    }

    // Override Fragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camerasettings_shared, container, false);

        init(inflater, view);
        update();

        return view;
    }

    // Fragment_BasePageTitle Implementation

    @Override
    public CharSequence getPageTitle() {
        return getResourceString(R.string.camerasettings_pageTitle_shared);
    }

    // Private methods

    private void init(LayoutInflater inflater, View view) {

        // Without arguments the list gets no adapter or listeners, and _adapter stays null.
        if(getArguments() == null) {
            return;
        }

        // Field assignments.

        _cameraId = getArguments().getString(KEY_CAMERA_ID, "");
        _accountsListView = (ListView) view.findViewById(R.id.fragment_settingscamera_shared_lv_cameras);
        View add_button_view = inflater
                .inflate(R.layout.listview_footer_cssharedcameras, null, false);
        // The footer comes after all adapter rows, so its position equals _adapter.getCount();
        // with three shares the rows are 0 to 2 and the footer is 3.
        _accountsListView.addFooterView(add_button_view);
        _adapter = new AdapterListCSShared(getActivity());
        _accountsListView.setAdapter(_adapter);

        // Listeners.

        _accountsListView.setOnItemClickListener((parent1, view1, position, id) -> {

            // Taps on share rows do nothing; only the footer opens the add dialog.
            boolean addButton = position == _adapter.getCount();

            if (addButton) {
                addAccount();
            }
        });
        _accountsListView.setOnItemLongClickListener((parent1, view1, position, id) -> {

            boolean addButton = position == _adapter.getCount();

            if (!addButton) {
                removeAccount(position, _adapter.getItem(position));
            }
            // Returning true consumes the long press, so it is not also delivered as a click.
            return true;
        });
    }

    private void addAccount() {
        final DialogEditText dialog = new DialogEditText(getActivity(),
                getResourceString(R.string.camerasettings_layout_shared_addAccount),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        dialog.setHint(getResourceString(R.string.camerasettings_layout_shared_addAccountHint));
        dialog.show();

        // add the new account and set the updated share list
        dialog.setDialogEditTextListener(newAccount -> {
            dialog.dismiss();
            // The request carries the whole share list, not just the new address, so every current
            // row is copied first.
            final List<String> newShares = new ArrayList<>();

            for (int i = 0; i < _adapter.getCount(); i++) {
                PoCuCSShared client = _adapter.getItem(i);
                newShares.add(client.email);
            }

            // The entered text is appended without being checked against existing rows, so a
            // repeated address is sent and, on success, shown twice.
            newShares.add(newAccount);
            String message = String.format("%s %s%s",
                    getResourceString(R.string.camerasettings_layout_shared_sharingAccount1),
                    newAccount,
                    getResourceString(R.string.camerasettings_layout_shared_sharingAccount2));

            ProgressDialog_EE progDialog = new ProgressDialog_EE(getActivity(), message);

            // run time runnables bound to the post response handler
            final Runnable resultTrueRunnable = () -> {
                // Runs only after the server accepted the list, so the new row appears only on
                // success.
                PoCuCSShared client = new PoCuCSShared(_cameraId, newAccount);
                _adapter.add(client);
                _adapter.notifyDataSetChanged();
            };

            saveCameraShares(newShares, progDialog, resultTrueRunnable);
        });
    }

    private void removeAccount(int position, PoCuCSShared client) {
        final String removedAccount = client.email;

        final int removePos = position;
        String message = String.format("%s %s%s",
                getResourceString(R.string.camerasettings_layout_shared_deleteAccountMessage),
                client.email,
                getResourceString(R.string.global_questionmark));

        final DialogText dialog = new DialogText(getActivity(),
                getResourceString(R.string.camerasettings_layout_shared_deleteAccount),
                message);

        dialog.show();
        dialog.setDialogTextListener(() -> {
            dialog.dismiss();

            // build the new share list without the removed account
            final List<String> newShares = new ArrayList<>();

            for (int i = 0; i < _adapter.getCount(); i++) {
                PoCuCSShared shared = _adapter.getItem(i);
                // Only the removed row is left out; another row with the same address stays.
                if (i != removePos) {
                    newShares.add(shared.email);
                }
            }

            String progressMessage = String.format("%s %s%s",
                    getResourceString(R.string.camerasettings_layout_shared_removingAccount),
                    removedAccount,
                    getResourceString(R.string.global_dotdotdot));

            ProgressDialog_EE progDialog = new ProgressDialog_EE(getActivity(), progressMessage);

            // run time runnables bound to the post response handler
            final Runnable resultTrueRunnable = () -> {
                // Removes by the position captured when the row was long-pressed, not by address.
                _adapter.remove(removePos);
                _adapter.notifyDataSetChanged();
            };

            saveCameraShares(newShares, progDialog, resultTrueRunnable);
        });
    }

    /**
     * Sends shared_accounts as the camera's complete share list; runnableOnSuccess mirrors the
     * change locally and runs only on a successful response.
     */
    private void saveCameraShares(List<String> shared_accounts, ProgressDialog_EE progressDialog_ee, final Runnable runnableOnSuccess) {
        String accid;
        try (Realm mRealm = Realm.getDefaultInstance()) {
            EENAccount account = EENAccount.get(mRealm);
            // With no stored account nothing is sent, the progress dialog is never shown, and the
            // runnable never runs.
            if (account == null) {
                return;
            }
            accid = account.realmGet$id();
        }

        // assemble the json for the list of share accounts
        JSONObject putParams = new JSONObject();

        try {
            putParams.put("id", accid);
            JSONArray cameraShares = new JSONArray();
            JSONArray shareParams = new JSONArray();

            // "M" when there are accounts left, "D" when the list is empty
            if (!shared_accounts.isEmpty()) {
                shareParams.put("M");
            } else {
                shareParams.put("D");
            }

            shareParams.put(_cameraId);

            for (String account_email : shared_accounts) {
                shareParams.put(account_email);
            }

            // camera_shares holds a single entry made of the action code, the camera id, then each
            // address in list order; removing the only share gives [["D", cameraId]].
            cameraShares.put(shareParams);
            putParams.put("camera_shares", cameraShares);
        } catch (JSONException e) {
            // A failure here is only logged, and the request is still posted with whatever was
            // assembled before the failure.
            Log.e(TAG, "saveCameraShares()::Failed", e);
        }

        // Shown just before posting; both callbacks dismiss it on the UI thread.
        progressDialog_ee.show();
        UtilHttpAccount.post(getActivity(), putParams, new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject jsonResponse, JSONArray response, String responseString) {
                // A detached fragment returns here, so no toast is shown, the adapter is not
                // changed and the progress dialog is not dismissed.
                if(getActivity() == null) {
                    return;
                }

                UtilToast.showToast(getActivity(), getResourceString(R.string.camerasettings_layout_shared_sharingAccountSuccess));
                UtilRunnable.runRunnableIfNotNull(runnableOnSuccess);
                getActivity().runOnUiThread(progressDialog_ee::dismiss);
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject jsonResponse, JSONArray response, String responseString, Throwable throwable) {
                // On failure only a toast is shown; the adapter keeps its rows because the
                // runnable is skipped.
                if(getActivity() == null) {
                    return;
                }

                UtilToast.showToast(getActivity(), getResourceString(R.string.camerasettings_layout_shared_sharingAccountFailure));
                getActivity().runOnUiThread(progressDialog_ee::dismiss);
            }
        });
    }

    /**
     * Rebuilds the rows from stored data; only onCreateView calls it.
     */
    private void update() {
         try(Realm mRealm = Realm.getDefaultInstance()) {
            EENAccount account = EENAccount.get(mRealm);
            // With no stored account the whole list is hidden, footer included.
            if(account == null) {
                _accountsListView.setVisibility(View.GONE);
                return;
            }

            // _adapter is null when init returned early because the arguments were missing.
            if (_adapter == null) {
                return;
            }

            _adapter.clear();

            List<List<String>> cameraShares = account.getCameraShares();

            for (List<String> cameraShare : cameraShares)
                if(cameraShare.size() >= 2) {
                    String cameraId = cameraShare.get(0);

                    if (cameraId.equals(_cameraId)) {
                        // Index 0 is the camera id, so addresses start at index 1.
                        for (int i = 1; i < cameraShare.size(); i++) {
                            String email = cameraShare.get(i);
                            PoCuCSShared share = new PoCuCSShared(cameraId, email);
                            _adapter.add(share);
                        }
                    }
                }
            _adapter.notifyDataSetChanged();
        }
    }
}
