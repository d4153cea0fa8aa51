package com.velmetec.mobileapp.activity.dashboardsecondary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.ActivityCameraMetric;
import com.velmetec.mobileapp.ActivityDashboardSecondary;
import com.velmetec.mobileapp.ManagedSwitchManager;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityPTZ;
import com.velmetec.mobileapp.activity.Activity_Contact_Support;
import com.velmetec.mobileapp.adapter.AdapterListText;
import com.velmetec.mobileapp.adapter.miscellaneous.AdapterListDashboardSecondary;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.pocu.DashboardRowData;
import com.velmetec.mobileapp.search.SearchManager;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.eagleeye.UtilEEActivity;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandlerResultOnly;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device list: bridges with their cameras, cameras, managed switches, shared and available
 * cameras, narrowed to the names holding the search query. A tap opens what the row is: a
 * camera's history (or its settings when history is not allowed), a bridge's settings, a switch,
 * an available camera to add or, for one the bridge cannot handle, a request to support. A long
 * press on a camera offers its settings and, as on a bridge, deleting it to a user who may, then
 * its metrics and, where its device allows PTZ, the PTZ screen.
 */
public class HolderDSListView {
    private static final String TAG = "HolderDSListView";

    private final ActivityDashboardSecondary.ActivityDashboardSecondaryHandler _handler;
    private final Realm _realm;
    private final AdapterListDashboardSecondary _adapter;
    private boolean _isResumed;

    public HolderDSListView(ActivityDashboardSecondary.ActivityDashboardSecondaryHandler handler, Realm realm, CompositeDisposable compositeDisposable) {
        _handler = handler;
        _realm = realm;

        _adapter = new AdapterListDashboardSecondary(handler.getActivity(), realm,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        resetAdapterBackingData();

        ListView listView = (ListView) handler.findViewById(R.id.dashboardsecondary_pslv_cameras);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRowTap(_adapter.getItem(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onRowLongPress(view, _adapter.getItem(position)));
    }

    /** Fetches the managed switches; once stored, the list is rebuilt if the screen is still shown. */
    public void onResume() {
        _isResumed = true;
        ManagedSwitchManager.get().fetchSwitches(new ManagedSwitchManager.ListSwitchCallbacks() {
            @Override
            public void success() {
                _handler.getActivity().runOnUiThread(() -> {
                    if (_isResumed) resetAdapterBackingData();
                });
            }

            @Override
            public void failure() {
            }
        });
    }

    public void onPause() {
        _isResumed = false;
    }

    /** Redraws the rows (device states change with each poll). Safe to call off the UI thread. */
    public void notifyDataSetChanged() {
        _handler.getActivity().runOnUiThread(_adapter::notifyDataSetChanged);
    }

    /** Rebuilds the rows from the stored devices and the search query. Call on the UI thread. */
    public void resetAdapterBackingData() {
        String query = SearchManager.get().getQuery().trim().toLowerCase(Locale.ROOT);

        List<String> cameraIds = new ArrayList<>();
        for (EENCamera camera : SearchManager.get().getCamerasWithQuery(_realm)) {
            cameraIds.add(camera.realmGet$id());
        }

        // Available: neither attached nor ignored.
        List<String> availableCameraIds = new ArrayList<>();
        for (EENListDevice device : EENListDevice.getAll(_realm)) {
            if (!device.isBridge() && !device.isAttached() && !device.isServiceStatusIgnored() && matches(device.realmGet$name(), query)) {
                availableCameraIds.add(device.realmGet$id());
            }
        }

        List<String> bridgeIds = new ArrayList<>();
        for (EENBridge bridge : _realm.where(EENBridge.class).sort("name").findAll()) {
            if (matches(bridge.realmGet$name(), query)) bridgeIds.add(bridge.realmGet$id());
        }

        List<String> switchGuids = new ArrayList<>();
        for (EENManagedSwitch managedSwitch : _realm.where(EENManagedSwitch.class).sort("name").findAll()) {
            if (matches(managedSwitch.realmGet$name(), query)) switchGuids.add(managedSwitch.realmGet$guid());
        }

        _adapter.setBackingData(cameraIds, availableCameraIds, bridgeIds, switchGuids);
    }

    /** Every name matches an empty query; otherwise the name must hold it, ignoring case. */
    private static boolean matches(String name, String query) {
        return query.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT).contains(query));
    }

    private void onRowTap(DashboardRowData item) {
        if (item == null) return;
        Activity activity = _handler.getActivity();

        if (item.isCameraAttached() || item.isCameraShared()) {
            EENCamera camera = item.isCameraAttached() ? _adapter.getAttachedCamera(item) : _adapter.getSharedCamera(item);
            if (camera != null) openCamera(camera);
        } else if (item.isBridge()) {
            EENBridge bridge = _adapter.getBridge(item);
            if (bridge == null) return;
            Intent intent = new Intent(activity, ActivityBridgeSettings.class);
            intent.putExtra(ActivityBridgeSettings.KEY_BRIDGE_ID, bridge.realmGet$id());
            activity.startActivity(intent);
        } else if (item.isSwitch()) {
            EENManagedSwitch managedSwitch = _adapter.getManagedSwitch(item);
            if (managedSwitch == null) return;
            Intent intent = new Intent(activity, ActivityManagedSwitch.class);
            intent.putExtra("ESN", managedSwitch.realmGet$guid());
            activity.startActivity(intent);
        } else if (item.isCameraAvailable()) {
            EENListDevice device = _adapter.getAvailableCamera(item);
            if (device == null) return;
            if (device.realmGet$is_unsupported() != 0) {
                contactSupport(device);
            } else {
                _handler.addCamera(device);
            }
        }
    }

    /** History if the user and the camera allow it, else settings if the camera allows them. */
    private void openCamera(EENCamera camera) {
        Activity activity = _handler.getActivity();
        if (EENUser.get(_realm).can_accessHistory() && camera.realmGet$device_permissions().can_viewHistory()) {
            Intent intent = new Intent(activity, ActivityCameraHistory.class);
            intent.putExtra(ActivityCameraHistory.KEY_CAMERAID, camera.realmGet$id());
            activity.startActivity(intent);
        } else if (camera.realmGet$device_permissions().can_accessSettings()) {
            UtilEEActivity.navigateToActivitySettings(activity, camera.realmGet$id());
        }
    }

    /** Shows the row's options in a popup; false (not handled) when it has none. */
    private boolean onRowLongPress(View anchor, DashboardRowData item) {
        if (item == null) return false;
        final Activity activity = _handler.getActivity();
        boolean canDelete = EENUser.get(_realm).can_addRemoveDevice();

        List<String> labels = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        if (item.isCameraAttached() || item.isCameraShared()) {
            EENCamera camera = item.isCameraAttached() ? _adapter.getAttachedCamera(item) : _adapter.getSharedCamera(item);
            if (camera == null) return false;
            final String cameraId = camera.realmGet$id();
            if (camera.realmGet$device_permissions().can_accessSettings()) {
                labels.add(_handler.getResourceString(R.string.dashboard_programmatic_cameraSettings));
                actions.add(() -> UtilEEActivity.navigateToActivitySettings(activity, cameraId));
            }
            // A shared camera belongs to another account, so it is not deleted from here.
            if (canDelete && item.isCameraAttached()) {
                labels.add(_handler.getResourceString(R.string.users_programmatic_delete));
                actions.add(() -> _handler.deleteCamera(cameraId));
            }
            labels.add(_handler.getResourceString(R.string.dashboardsecondary_programmatic_cameraMetrics));
            actions.add(() -> activity.startActivity(new Intent(activity, ActivityCameraMetric.class).putExtra(ActivityCameraMetric.KEY_CAMERAID, cameraId)));
            if (camera.realmGet$device_permissions().can_editPtz()) {
                labels.add(_handler.getResourceString(R.string.dashboardsecondary_programmatic_ptz));
                actions.add(() -> activity.startActivity(new Intent(activity, ActivityPTZ.class).putExtra(ActivityPTZ.KEY_CAMERAID, cameraId)));
            }
        } else if (item.isBridge()) {
            EENBridge bridge = _adapter.getBridge(item);
            if (bridge == null) return false;
            final String bridgeId = bridge.realmGet$id();
            if (canDelete) {
                labels.add(_handler.getResourceString(R.string.users_programmatic_delete));
                actions.add(() -> _handler.deleteBridge(bridgeId));
            }
        }
        if (labels.isEmpty()) return false;

        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new AdapterListText(activity, labels));
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setWidth(UtilScreen.convertDpToPx(activity, 175));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            actions.get(position).run();
        });
        popup.show();
        return true;
    }

    /**
     * Opens the support request for a camera the bridge cannot handle, with its bridge, the
     * account, the user and, read from the camera's record, its make, model and IP address (left
     * for the user to type when the record cannot be read).
     */
    private void contactSupport(EENListDevice device) {
        EENUser user = EENUser.get(_realm);
        final Bundle camera = new Bundle();
        camera.putString("bridgeID", device.getBridgeIds().isEmpty() ? "" : device.getBridgeIds().get(0));
        camera.putString("account", user.realmGet$active_account_id());
        camera.putString("userName", user.getEmail());

        UtilHttpDevice.get(_handler.getContext(), device.realmGet$id(), new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                JSONObject info = response == null ? null : response.optJSONObject("camera_info");
                if (info == null) return;
                camera.putString("camMake", info.optString("make"));
                camera.putString("camModel", info.optString("model"));
                camera.putString("camIP", info.optString("ipaddr"));
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                Log.w(TAG, "contactSupport()::onFailure_EE()::" + statusCode, throwable);
            }

            @Override
            public void onFinish_EE() {
                Activity activity = _handler.getActivity();
                Intent intent = new Intent(activity, Activity_Contact_Support.class);
                intent.putExtra("camera", camera);
                activity.startActivity(intent);
            }
        });
    }
}
