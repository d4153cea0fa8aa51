/*
 * Lists where the account's bridges and cameras are, one row per device. onCreate reads the device
 * ids and names from Realm, adds a placeholder row for each and sends one device request per row.
 * Each reply stores the device record in Realm and rewrites its row by index with the location
 * text; a failure rewrites the row with a failure message. Rows are filled in whatever order the
 * replies arrive.
 */
package com.velmetec.mobileapp.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterListText;
import com.velmetec.mobileapp.models.DeviceSettings;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where the account's bridges and cameras are, as a list (no map is drawn): one row per device
 * with its street address and coordinates, filled in as each device record (url_device) arrives.
 */
public class ActivityMap extends Activity_Base {
    private static final String TAG = "ActivityMap";

    /**
     * Row i belongs to the i-th device collected in onCreate, with bridges first and then cameras,
     * and the index is fixed for the life of the screen.
     */
    private final List<String> _rows = new ArrayList<>();
    private AdapterListText _adapter;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _adapter = new AdapterListText(this, _rows);
        ((ListView) findViewById(R.id.activity_map_lv)).setAdapter(_adapter);

        // Ids and names are copied out as plain strings, so they stay usable after the Realm below
        // is closed.
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (EENBridge bridge : realm.where(EENBridge.class).findAll()) {
                ids.add(bridge.realmGet$id());
                names.add(bridge.realmGet$name());
            }
            for (EENCamera camera : EENCamera.getAll(realm)) {
                ids.add(camera.realmGet$id());
                names.add(camera.realmGet$name());
            }
        }

        // Each row starts as the name plus a placeholder, and its request is told the row index it
        // must overwrite later.
        for (int i = 0; i < ids.size(); i++) {
            _rows.add(names.get(i) + "\n" + getString(R.string.map_programmatic_retrievingLocation));
            httpDeviceGet(i, ids.get(i), names.get(i));
        }
        // The adapter is notified once, after every placeholder row has been added.
        _adapter.notifyDataSetChanged();
    }

    private void httpDeviceGet(final int row, final String deviceId, final String name) {
        UtilHttpDevice.get(getApplicationContext(), deviceId, new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // With no body, or with the screen closing, the row keeps its placeholder.
                if (response == null || isFinishing()) return;
                try (Realm realm = Realm.getDefaultInstance()) {
                    // The record is updated if it exists and created under deviceId if not, all
                    // inside one transaction.
                    realm.beginTransaction();
                    EENDevice device = EENDevice.get(deviceId, realm);
                    if (device == null) device = realm.createObject(EENDevice.class, deviceId);
                    device.init(response, realm);
                    realm.commitTransaction();

                    // The settings are read while the Realm is still open.
                    _rows.set(row, name + "\n" + getLocationText(device.settings));
                }
                _adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // A failed request replaces only this device's row and leaves the others as they
                // are.
                _rows.set(row, name + "\n" + getString(R.string.map_programmatic_retrievingLocationFailure));
                _adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * "address (latitude, longitude)", either part left out when unset; "No location" when both are.
     */
    private String getLocationText(DeviceSettings settings) {
        String address = settings.street_address;
        // The literal text "null" also counts as no address.
        boolean hasAddress = address != null && !address.isEmpty() && !address.equalsIgnoreCase("null");
        // NaN in either coordinate marks the coordinates as unset, so both must be numbers for
        // them to show.
        boolean hasCoordinates = !Float.isNaN(settings.latitude) && !Float.isNaN(settings.longitude);

        // For example, address "Main St" with latitude 60.1 and longitude 24.9 gives "Main St
        // (60.1, 24.9)". With the address only it gives "Main St", and with the coordinates only
        // "60.1, 24.9".
        if (hasAddress && hasCoordinates) {
            return address + " (" + settings.latitude + ", " + settings.longitude + ")";
        } else if (hasAddress) {
            return address;
        } else if (hasCoordinates) {
            return settings.latitude + ", " + settings.longitude;
        }
        return getString(R.string.map_programmatic_noLocation);
    }
}
