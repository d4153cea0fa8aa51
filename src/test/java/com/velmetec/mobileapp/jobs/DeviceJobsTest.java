/*
 * Drives the device list of a signed-in account, and the screens its rows open, against the HTTP
 * server and Realm store that the base class resets before each test. Each test acts as a user
 * would: it taps or long-presses rows, picks menu items, and fills and confirms the latest dialog.
 * It then waits on the main looper until the expected text or state appears. Results are checked
 * both on screen and in the Realm store, which the helpers at the end read directly. Because a
 * wait returns silently on timeout, each wait is followed by an assertion on the same condition.
 */
package com.velmetec.mobileapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityBridgeMetric;
import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityDashboardSecondary;
import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.ManagedSwitchManager;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityAddCameraPreview;
import com.velmetec.mobileapp.activity.Activity_Contact_Support;
import com.velmetec.mobileapp.activity.dashboardsecondary.ActivityManagedSwitch;
import com.velmetec.mobileapp.adapter.miscellaneous.AdapterSlidingMenu;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.util.eagleeye.UtilEEBitmaskDeviceStatus;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;

import io.realm.Realm;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J18-J23: the device list of the administrator's account (a bridge with cameras, a switch,
 * cameras available to add) and the screens its rows open.
 */
@Config(qualifiers = "h1200dp")
public class DeviceJobsTest extends JobTestSupport {
    /**
     * Covers the list's sections, turning all cameras off, adding a bridge, and deleting one
     * camera and one bridge through the long-press popup.
     */
    @Test
    public void j18DeviceListSectionsAndActions() {
        ActivityDashboardSecondary list = deviceList();
        // Section headers and row names are found in the screen's visible text, so every text
        // listed must be visible at once.
        assertShows(list, "Bridges", "Dock bridge", "Front gate", "Managed Switches", "Available Cameras", "New camera 10.0.0.24", "Old parking cam");

        shadowOf(list).clickMenuItem(R.id.menu_dashboardSecondary_turnAllCamerasOff);
        // The off request completes asynchronously, and its toast appears only after the server
        // answers, so the test waits for the toast before comparing its text.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.dashboardsecondary_programmatic_extra_allCamerasOffSuccess), ShadowToast.getTextOfLatestToast());
        shadowOf(list).clickMenuItem(R.id.menu_dashboardSecondary_refreshDevices);
        // After the refresh, the status is read from the Realm store rather than the screen, which
        // confirms that the stored bitmask now counts as off.
        waitUntil(() -> cameraStatus("c0001", UtilEEBitmaskDeviceStatus::isOff));
        assertTrue(cameraStatus("c0001", UtilEEBitmaskDeviceStatus::isOff));

        shadowOf(list).clickMenuItem(R.id.menu_dashboardSecondary_addBridge);
        // Both fields of the add-bridge dialog are filled before OK, because the dialog is the
        // latest one shown and is read through ShadowDialog.
        dialogText(R.id.dialog_addbridge_et_name, "Gate bridge");
        dialogText(R.id.dialog_addbridge_et_attachId, "ATT-1234");
        dialogOk();
        waitUntil(() -> textOf(list).contains("Gate bridge"));
        assertShows(list, "Gate bridge");

        // Long press, "Delete" (a camera's second option), "Yes".
        for (String device : new String[]{"Loading dock PTZ", "Gate bridge"}) {
            row(list, device, true);
            // The option index depends on the row: "Gate bridge" ends in "bridge" and takes option
            // 0, while "Loading dock PTZ" takes option 1, its Delete.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(device.endsWith("bridge") ? 0 : 1);
            dialogOk();
            // Deletion completes only after a server round trip and a refresh, so the test waits
            // for the row text to vanish; on failure, the assertion message carries the whole
            // screen text.
            waitUntil(() -> !textOf(list).contains(device));
            assertFalse(textOf(list), textOf(list).contains(device));
        }
    }

    /** A delete whose refresh ends after the screen was left does not subscribe the hidden list to the poll. */
    @Test
    public void j18DeleteEndingAfterTheScreenIsLeft() {
        ActivityDashboardSecondary list = deviceList();
        row(list, "Loading dock PTZ", true);
        choose(list.getString(R.string.users_programmatic_delete));
        dialogOk();
        // The pause comes after the delete is confirmed but before its refresh is waited on, so
        // the refresh finishes while the screen is paused.
        list.onPause();
        waitUntil(() -> !textOf(list).contains("Loading dock PTZ"));

        // A one-element array lets the anonymous observer increment a counter captured from this
        // method.
        int[] redraws = {0};
        ((ListView) list.findViewById(R.id.dashboardsecondary_pslv_cameras)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        AtomicInteger polls = new AtomicInteger();
        // This separate subscriber only proves that at least one poll cycle ran while the observer
        // was registered.
        PollService.HttpPollCallback counter = data -> polls.incrementAndGet();
        PollService.get().subscribe(counter);
        waitUntil(() -> polls.get() > 0);
        PollService.get().unsubscribe(counter);
        assertTrue(polls.get() > 0);
        // Zero adapter notifications across that poll show the paused list was not subscribed to
        // it.
        assertEquals(0, redraws[0]);
    }

    /** Opened from the drawer by a user without can_enableCameras: the camera shared with its account. */
    @Test
    public void j18SharedCameraFromTheDrawer() {
        // A different account signs in here, and the dashboard it opens is used instead of the
        // device list helper.
        ActivityDashboard dashboard = next(signIn("viewer@mail.example", "viewer-pass-3"), ActivityDashboard.class);
        ExpandableListView drawer = dashboard.findViewById(R.id.activity_dashboard_drawerlayout_lv);
        AdapterSlidingMenu groups = (AdapterSlidingMenu) drawer.getExpandableListAdapter();
        for (int i = 0; i < groups.getGroupCount(); i++) {
            if (groups.getGroup(i).label.equals(dashboard.getString(R.string.dashboard_programmatic_nav_dashboard))) {
                // The group index is packed and then converted to the drawer's flat list position,
                // which is what performItemClick expects.
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
            }
        }
        ActivityDashboardSecondary shared = next(dashboard, ActivityDashboardSecondary.class);
        waitUntil(() -> textOf(shared).contains("Office lobby"));
        assertShows(shared, "Shared Cameras", "Office lobby");
        // A fresh menu is inflated by the activity itself, so the missing item reflects the
        // activity's own menu choices for this user.
        RoboMenu menu = new RoboMenu(shared);
        shared.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_dashboardSecondary_turnAllCamerasOn));
        // Without PTZ rights a long press offers the camera's metrics alone.
        row(shared, "Office lobby", true);
        // The long-press choices are read from the adapter of the latest popup list window.
        ListAdapter options = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView().getAdapter();
        assertEquals(1, options.getCount());
        assertEquals(shared.getString(R.string.dashboardsecondary_programmatic_cameraMetrics), options.getItem(0));
    }

    @Test
    public void j19AddAvailableCamera() {
        ActivityDashboardSecondary list = deviceList();
        row(list, "New camera 10.0.0.24", false);
        ActivityAddCameraPreview preview = next(list, ActivityAddCameraPreview.class);
        // The screen subscribes to its camera after 5 s; the camera then asks for its login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> preview.findViewById(R.id.listitem_addcamera_credentials).getVisibility() == View.VISIBLE);
        assertEquals(preview.getString(R.string.dashboardSecondary_dialog_cameraView_passwordReq), ShadowToast.getTextOfLatestToast());
        // Closes the latest dialog before the credentials form is filled in.
        dialogOk();
        ((EditText) preview.findViewById(R.id.listitem_addcamera_et_name)).setText("Yard camera");
        ((EditText) preview.findViewById(R.id.listitem_addcamera_et_username)).setText("admin");
        ((EditText) preview.findViewById(R.id.listitem_addcamera_et_password)).setText("cam-admin");
        preview.findViewById(R.id.activity_addcamerapreview_saveBttn).performClick();
        // Saving ends when the preview screen finishes, which happens only after the add request
        // returns.
        waitUntil(preview::isFinishing);
        assertTrue(preview.isFinishing());

        // Attached under its bridge, and online now that it has its login.
        shadowOf(list).clickMenuItem(R.id.menu_dashboardSecondary_refreshDevices);
        // The camera's online bit is checked in the Realm store after the refresh, and only then
        // is the list text inspected.
        waitUntil(() -> cameraStatus("c0004", UtilEEBitmaskDeviceStatus::isOnline));
        String text = textOf(list);
        // Index order places the new name above the "Managed Switches" header, which means inside
        // the bridges section rather than among the available cameras.
        assertTrue(text, text.contains("Yard camera") && text.indexOf("Yard camera") < text.indexOf("Managed Switches"));
        assertFalse(text, text.contains("New camera 10.0.0.24"));

        // An online camera needs no login: its preview shows.
        row(list, "Porch camera", false);
        ActivityAddCameraPreview porch = next(list, ActivityAddCameraPreview.class);
        // As with the first preview, the 5 s subscribe delay is skipped by advancing the looper
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ImageView image = porch.findViewById(R.id.view_camera_iv_cameraimage);
        // A BitmapDrawable in the image view means a preview frame was decoded and shown.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void j20BridgeNameUpnpAndBandwidthSchedule() {
        ActivityBridgeSettings settings = bridgeSettings();
        settings.findViewById(R.id.activity_bridgesettings_general_tbwc_name).performClick();
        dialogText(R.id.dialog_edittext_et, "Dock bridge 2");
        dialogOk();
        // The UPnP caption opens a radio-group dialog; its child at index 1 is then picked before
        // OK.
        settings.findViewById(R.id.activity_bridgesettings_general_tbwc_upnpEnabled).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radiogroupcustom_optionsContainer)).getChildAt(1).performClick();
        dialogOk();
        ((Spinner) settings.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_spinner)).setSelection(3);
        // Idling lets the spinner's selection callback run before save, so the chosen schedule is
        // part of the request.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(settings).clickMenuItem(R.id.menu_bridgesettings_save);
        // Success is known only from the toast text, compared against the string resource.
        waitUntil(() -> settings.getString(R.string.bridgesettings_programmatic_savingBridgeSettingsSuccess).equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the screen shows what the server now holds: name, UPnP off, custom schedule.
        ActivityBridgeSettings again = start(ActivityBridgeSettings.class, new Intent().putExtra(ActivityBridgeSettings.KEY_BRIDGE_ID, "b0001"));
        Spinner spinner = again.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_spinner);
        // Title and spinner fill in asynchronously after the settings load, so both are awaited
        // together.
        waitUntil(() -> "Dock bridge 2".contentEquals(again.getTitle()) && spinner.getSelectedItemPosition() == 3);
        assertEquals("Dock bridge 2", again.getTitle().toString());
        assertEquals(3, spinner.getSelectedItemPosition());
        ViewTextButtonWithCaption upnp = again.findViewById(R.id.activity_bridgesettings_general_tbwc_upnpEnabled);
        // The caption shows the false string, matching the second radio option chosen above.
        assertEquals(again.getString(R.string.global_false), upnp.getStringCaption());
    }

    /** On a device whose time zone is not UTC, the work hours (08:00 to 17:00 at the bridge) read the same. */
    @Test
    public void j20WorkHoursAwayFromUtc() {
        // inZone sets both the Java and the joda default zone, and restores them in a finally
        // block even if an assertion fails.
        inZone("Asia/Kolkata", () -> {
            ActivityBridgeSettings settings = bridgeSettings();
            Spinner spinner = settings.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_spinner);
            StringBuilder options = new StringBuilder();
            // Every spinner label is gathered one per line, so a failure message lists them all.
            for (int i = 0; i < spinner.getCount(); i++) {
                options.append(spinner.getItemAtPosition(i)).append('\n');
            }
            // The label is expected in 12-hour form, showing the bridge's hours unchanged by the
            // device's zone.
            assertTrue(options.toString(), options.toString().contains("Work hours (08:00AM - 05:00PM)"));
            TextView customStart = settings.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_rangeseekbarlabels_left);
            // The left label of the custom range bar must also show the bridge's start hour.
            assertEquals("08:00 AM", customStart.getText().toString());
        });
    }

    @Test
    public void j21BridgeMetrics() {
        ActivityBridgeSettings settings = bridgeSettings();
        settings.findViewById(R.id.view_metrics_button).performClick();
        ActivityBridgeMetric metric = next(settings, ActivityBridgeMetric.class);
        waitUntil(() -> textOf(metric).contains("Disk space"));
        assertShows(metric, "Bandwidth", "Measured bandwidth", "Storage", "Disk space");
        // One row an hour over five days; at noon UTC the bridge's two cameras that are on send
        // 225 MB an hour each.
        ListView rows = metric.findViewById(R.id.fragment_metric_lv);
        StringBuilder all = new StringBuilder();
        // Each adapter item's string form is joined one per line, so numeric rows can be matched
        // whole.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            all.append(rows.getAdapter().getItem(i)).append('\n');
        }
        // Five days at one row an hour gives 5 × 24 = 120 rows at least.
        assertTrue(rows.getAdapter().getCount() >= 120);
        // Two cameras at 225 MB each give 450,000,000 bytes; the leading space and trailing
        // newline make it match as a whole value at the end of a row.
        assertTrue(all.toString(), all.toString().contains(" 450000000\n"));
        // The scale menu keeps the last twelve hours only.
        RoboMenu menu = new RoboMenu(metric);
        metric.onCreateOptionsMenu(menu);
        // The item at index 4 is the scale option that keeps the last twelve hours.
        metric.onOptionsItemSelected(menu.getItem(4));
        // The bound of 13 allows one row more than the twelve hours in the span.
        assertTrue(String.valueOf(rows.getAdapter().getCount()), rows.getAdapter().getCount() <= 13);
    }

    /** The scale menu has no pages to scale when the metrics request failed (here: not signed in). */
    @Test
    public void j21ScaleWithoutMetrics() {
        // Started directly with no sign-in, so the metrics request fails and its error toast is
        // awaited.
        ActivityBridgeMetric metric = start(ActivityBridgeMetric.class, new Intent().putExtra(ActivityBridgeMetric.KEY_BRIDGE_ID, "b0001"));
        waitUntil(() -> metric.getString(R.string.error_retrieving_bridge_metrics).equals(ShadowToast.getTextOfLatestToast()));
        RoboMenu menu = new RoboMenu(metric);
        metric.onCreateOptionsMenu(menu);
        // The scale item must still report itself handled when no metric pages were loaded.
        assertTrue(metric.onOptionsItemSelected(menu.getItem(4)));
    }

    @Test
    public void j22SwitchPortToggle() {
        ActivityDashboardSecondary list = deviceList();
        row(list, "Dock PoE switch", false);
        ActivityManagedSwitch screen = next(list, ActivityManagedSwitch.class);
        waitUntil(() -> textOf(screen).contains("Front gate"));
        // The switch screen lists its ports in a view with the same id as the device list.
        ListView ports = screen.findViewById(R.id.dashboardsecondary_pslv_cameras);
        // Only laid-out children are scanned; the class-wide tall screen qualifier gives room for
        // every port row.
        for (int i = 0; i < ports.getChildCount(); i++) {
            View port = ports.getChildAt(i);
            if (((TextView) port.findViewById(R.id.listitem_pocudsitem_item_tv)).getText().toString().startsWith("Front gate")) {
                port.findViewById(R.id.toggle_switch).performClick();
            }
        }
        // The periodic fetch (registered by the camera dashboard) stores the server's ports.
        ManagedSwitchManager.get().register();
        // The switch manager's periodic fetch is what writes port states to Realm, so it is
        // registered only for this wait.
        waitUntil(() -> !portEnabled(1));
        // Unregistering keeps the periodic fetch from running on into later tests.
        ManagedSwitchManager.get().unregister();
        assertFalse(portEnabled(1));
        // Port 2 was not toggled, so it must still be enabled.
        assertTrue(portEnabled(2));
    }

    /** Without a switch id the screen closes; with the id of no stored switch its menu does nothing. */
    @Test
    public void j22SwitchScreenWithoutItsSwitch() {
        // The activity is built through its controller so it can be destroyed; it finishes during
        // setup itself.
        ActivityController<ActivityManagedSwitch> noId = Robolectric.buildActivity(ActivityManagedSwitch.class, new Intent().putExtra("ESN", "")).setup();
        assertTrue(noId.get().isFinishing());
        noId.destroy();

        // Signs in and loads the account's devices; the returned list is not used.
        deviceList();
        ActivityManagedSwitch unknown = start(ActivityManagedSwitch.class, new Intent().putExtra("ESN", "s9999"));
        // clickMenuItem returns false when the activity does not handle the item.
        assertFalse(shadowOf(unknown).clickMenuItem(R.id.power_cycle));
        assertFalse(shadowOf(unknown).clickMenuItem(R.id.reboot));
    }

    @Test
    public void j23ContactSupportForUnsupportedCamera() {
        ActivityDashboardSecondary list = deviceList();
        row(list, "Old parking cam", false);
        Activity_Contact_Support form = next(list, Activity_Contact_Support.class);
        assertShows(form, "Generic", "IPC-1", "10.0.0.26", "admin@mail.example");
        // The notes caption opens a text dialog whose field is filled in before OK.
        form.findViewById(R.id.unsupported_notes).performClick();
        dialogText(R.id.dialog_edittext_et, "Please support this camera");
        dialogOk();
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitUntil(form::isFinishing);
        assertTrue(form.isFinishing());
        // The first feedback entry the server received holds the composed message, which lists
        // labeled lines.
        String message = server.feedback().optJSONObject(0).optString("message");
        for (String sent : new String[]{"Bridge: b0001", "Account: a0001", "Requested By: admin@mail.example",
                "Make: Generic", "IP: 10.0.0.26", "Notes: Please support this camera"}) {
            // Each labeled line must appear in the message, so the check does not depend on the
            // order of the lines.
            assertTrue(message, message.contains(sent));
        }
    }

    //region Helpers
    /** The administrator's device list (the session opens in its own account, which holds the devices). */
    private ActivityDashboardSecondary deviceList() {
        // The login screen starts its next screen only after the server accepts the credentials,
        // so that intent is awaited and then discarded.
        ActivityLogin login = signIn("admin@mail.example", "harbor-admin-1");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
        // The device list is started directly with an empty intent instead of through the screen
        // the login started.
        ActivityDashboardSecondary list = start(ActivityDashboardSecondary.class, new Intent());
        // The switch row is awaited as the sign that the device data has loaded.
        waitUntil(() -> textOf(list).contains("Dock PoE switch"));
        return list;
    }

    private ActivityBridgeSettings bridgeSettings() {
        ActivityDashboardSecondary list = deviceList();
        row(list, "Dock bridge", false);
        ActivityBridgeSettings settings = next(list, ActivityBridgeSettings.class);
        // The bridge's model text shows its settings have loaded from the server.
        waitUntil(() -> textOf(settings).contains("BR-200"));
        return settings;
    }

    private static void assertShows(Activity activity, String... texts) {
        for (String text : texts) {
            // The failure message is the whole visible text of the screen.
            assertTrue(textOf(activity), textOf(activity).contains(text));
        }
    }

    /**
     * The field is looked up in the latest dialog, so it must be the dialog that is open now.
     */
    private static void dialogText(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    private static void dialogOk() {
        // OK is clicked through the shared dialog footer button of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_footer_button_ok).performClick();
    }

    private static boolean cameraStatus(String id, IntPredicate status) {
        // Each call opens the default Realm and closes it through try-with-resources, so a
        // repeated call inside a wait reads fresh data.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera camera = EENCamera.get(realm, id);
            // A missing camera yields false, so a wait keeps polling until the record exists and
            // its status bitmask passes the predicate.
            return camera != null && status.test(camera.realmGet$device_status());
        }
    }

    private static boolean portEnabled(int number) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The switch and port are looked up without a null check, so calling this before the
            // switch is stored throws.
            return EENManagedSwitch.get("s0001", realm).getPort(number, realm).realmGet$enabled();
        }
    }
    //endregion
}
