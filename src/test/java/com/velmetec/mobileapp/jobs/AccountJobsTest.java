/*
 * Robolectric tests that drive the master-account, profile, user, drawer, push, realtime and
 * bar-plot screens through their views and menus, then check the result in the Realm store, shared
 * preferences, posted notifications or toasts. Most tests start from signInMaster, which signs in
 * as the master user and waits for its account list. menu opens the next screen from that list
 * through the options menu. Inherited helpers such as signIn, next, start and waitUntil carry each
 * flow from screen to screen. camera and accessPeriod read the store afresh on each call and close
 * their Realm before returning, so they can be polled inside waitUntil.
 */
package com.velmetec.mobileapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.velmetec.mobileapp.ActivityBarPlot;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityGlobalSettings;
import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.ActivityMasterAccount;
import com.velmetec.mobileapp.ActivityMasterAccountSettings;
import com.velmetec.mobileapp.ActivityMyProfile;
import com.velmetec.mobileapp.ActivityTermsOfServiceSandbox;
import com.velmetec.mobileapp.ActivityUsers;
import com.velmetec.mobileapp.MyGcmListenerService;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityMap;
import com.velmetec.mobileapp.activity.ActivityMasterAccountMyProfile;
import com.velmetec.mobileapp.activity.ActivityMasterAccountSummary;
import com.velmetec.mobileapp.activity.ActivityNotifications;
import com.velmetec.mobileapp.activity.usersettings.ActivityUserSettings;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.pojo.slidingmenu.PojoGroup;
import com.velmetec.mobileapp.util.UtilConnectivity;
import com.velmetec.mobileapp.util.eagleeye.UtilEEVideo;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J24-J32: master account, profile, users, drawer screens, push, realtime events, bar plot. */
public class AccountJobsTest extends JobTestSupport {
    /** J24: sub-account list (own one left out), switch in and back, menu screens, logout. */
    @Test
    public void masterSwitchesToSubAccountAndBackAndLogsOut() {
        ActivityMasterAccount master = signInMaster();
        // The list must not name the master's own account; the whole screen text is the failure
        // message.
        assertFalse(textOf(master), textOf(master).contains("Harbor Logistics"));
        // Row 0 is a sub-account; clicking it switches the session into that account.
        shadowOf((ListView) master.findViewById(R.id.layout_masteraccount_lv_accounts)).performItemClick(0);
        ActivityDashboard dashboard = next(master, ActivityDashboard.class);
        // The sub-account's camera appearing in the store marks the end of the switch.
        waitUntil(() -> camera("c0005") != null);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The store then holds only the sub-account's single camera, and the user's active
            // account is a0002.
            assertEquals(1, EENCamera.getAll(realm).size());
            assertEquals("a0002", EENUser.get(realm).realmGet$active_account_id());
        }

        ExpandableListView drawer = (ExpandableListView) dashboard.findViewById(R.id.activity_dashboard_drawerlayout_lv);
        // The back-to-master group may be added after the drawer first shows; drawerGroup returns
        // -1 until it is present.
        waitUntil(() -> drawerGroup(drawer, dashboard.getString(R.string.back_to_master)) >= 0);
        int back = drawerGroup(drawer, dashboard.getString(R.string.back_to_master));
        // performItemClick takes a flat list position, so the group index is packed and then
        // converted before the header is clicked.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(back)), 0);
        ActivityMasterAccount again = next(dashboard, ActivityMasterAccount.class);
        // Each menu call builds a fresh menu from the same screen, so every item is checked for
        // presence on its own.
        ActivityUsers users = menu(again, R.id.menu_masteraccount_users, ActivityUsers.class);
        shows(users, "Omar Reyes");
        menu(again, R.id.menu_masteraccount_myProfile, ActivityMasterAccountMyProfile.class);
        menu(again, R.id.menu_masteraccount_settings, ActivityMasterAccountSettings.class);
        menu(again, R.id.menu_masteraccount_summary, ActivityMasterAccountSummary.class);
        menu(again, R.id.menu_masteraccount_termOfService, ActivityTermsOfServiceSandbox.class);

        menu(again, R.id.menu_masteraccount_logout, ActivityLogin.class);
        // Logging out finishes the master screen and deletes the stored user.
        assertTrue(again.isFinishing());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertNull(EENUser.get(realm));
        }
    }

    /** J24: saved account settings bring the list back afresh. */
    @Test
    public void savedAccountSettingsRefreshTheList() {
        ActivityMasterAccount master = signInMaster();
        ListView list = master.findViewById(R.id.layout_masteraccount_lv_accounts);
        // The current adapter is kept so that a rebuilt list can be told apart by identity.
        ListAdapter shown = list.getAdapter();
        ActivityMasterAccountSettings settings = menu(master, R.id.menu_masteraccount_settings, ActivityMasterAccountSettings.class);
        // The form is saved only after the account's name has loaded into it.
        waitUntil(() -> ((EditText) settings.findViewById(R.id.activity_masteraccountsettings_et_name)).length() > 0);
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitUntil(settings::isFinishing);
        // Returns the settings screen's result code to the master screen as if the started
        // activity had finished.
        shadowOf(master).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        // A new adapter instance, not the same one refilled, shows that the list was loaded again.
        waitUntil(() -> list.getAdapter() != shown);
        assertNotSame(shown, list.getAdapter());
    }

    /** J25: profile tabs (push on); the password change reaches the server and the stored account, a wrong one is refused. */
    @Test
    public void profileChangesPassword() {
        ActivityMasterAccountMyProfile profile = menu(signInMaster(), R.id.menu_masteraccount_myProfile, ActivityMasterAccountMyProfile.class);
        String text = textOf(profile);
        assertTrue(text, text.contains("Notifications") && text.contains("Previews") && text.contains("admin@mail.example"));
        // A token is set before push is switched on and cleared afterwards; the flag must stay
        // true after the token is cleared.
        FirebaseInstanceId.getInstance().setToken("fcm-token-1");
        ((Switch) profile.findViewById(R.id.fragment_masteraccountmyprofile_notifications_switch_push)).setChecked(true);
        // Preference file "push", key "isEnabled", default false.
        waitUntil(() -> profile.getSharedPreferences("push", 0).getBoolean("isEnabled", false));
        FirebaseInstanceId.getInstance().setToken(null);
        assertTrue(profile.getSharedPreferences("push", 0).getBoolean("isEnabled", false));

        // The current password is correct, so this change succeeds and shows the success toast.
        changePassword(profile, "harbor-admin-1", "tide-9");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(profile.getString(R.string.myprofile_passwordChanged), ShadowToast.getTextOfLatestToast());
        ActivityMyProfile own = start(ActivityMyProfile.class, new Intent());
        // The stored password is now "tide-9", so this attempt, with the old password and a
        // one-character new one, must be refused; the toast count rises to 2.
        changePassword(own, "harbor-admin-1", "x");
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(own.getString(R.string.myprofile_error_passwordNotChanged), ShadowToast.getTextOfLatestToast());
        // A fresh login screen still goes on to the master account screen after the change.
        next(start(ActivityLogin.class, new Intent()), ActivityMasterAccount.class);
    }

    /**
     * J26: users list, a user's settings (the account's cameras, layouts), work hours in the user's
     * zone saved, whatever the device's zone.
     */
    @Test
    public void userSettingsSaveAccessPeriod() {
        // The device zone is UTC+5:30, so hours converted through the device zone would come out
        // shifted.
        inZone("Asia/Kolkata", () -> {
            ActivityUsers users = shows(menu(signInMaster(), R.id.menu_masteraccount_users, ActivityUsers.class), "Omar Reyes (operator@mail.example)");
            // Row 1 opens the user whose record accessPeriod reads (u0002).
            shadowOf((ListView) users.findViewById(R.id.activity_users_lv)).performItemClick(1);
            ActivityUserSettings settings = next(users, ActivityUserSettings.class);
            // Shows both the account's camera name and a layout name on the settings screen.
            shows(shows(settings, "Front gate"), "Entrances");
            ((Spinner) settings.findViewById(R.id.fragment_usersettings_access_accessperiod_spinner)).setSelection(1);
            // Always true; this gives pending main-thread work, such as the spinner's selection
            // callback, a turn before saving.
            waitUntil(() -> true);
            settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_usersettings_save));
            // Option 1 must be stored as "0-0900-1800", 09:00 to 18:00 in the user's own zone,
            // unshifted by Kolkata.
            waitUntil(() -> "0-0900-1800".equals(accessPeriod()));
            assertEquals("0-0900-1800", accessPeriod());
        });
    }

    /** J27: map (device locations), downloads (exports), settings (video format, mobile data, the profile). */
    @Test
    public void drawerScreensShowLocationsDownloadsAndStoreSettings() {
        next(signIn("warehouse@mail.example", "warehouse-pass-4"), ActivityDashboard.class);
        waitUntil(() -> camera("c0005") != null);
        Context context = RuntimeEnvironment.getApplication();
        // Each map entry is the device name, a newline, then its address, with coordinates when
        // known.
        shows(shows(start(ActivityMap.class, new Intent()), "Aisle 3\n12 Harbor Road (41.88, -87.63)"), "Warehouse bridge\n80 Depot Lane");

        // Set from the HTTP callback thread and polled from the test thread.
        AtomicReference<Integer> exported = new AtomicReference<>();
        // The export spans 10:00:00 to 10:10:00 in the EEN "yyyyMMddHHmmss.SSS" form, with "Aisle
        // 3 at ten" as its description.
        UtilHttpAsset.downloadClip(context, "c0005", "20261201100000.000", "20261201101000.000", "video", "Aisle 3 at ten", "", true, 1, new Callback() {
            public void onFailure(Call call, IOException e) {
            }

            public void onResponse(Call call, Response response) {
                exported.set(response.code());
                response.close();
            }
        });
        // Any response code ends the wait; a failure leaves the value null until waitUntil gives
        // up.
        waitUntil(() -> exported.get() != null);
        shows(start(ActivityNotifications.class, new Intent()), "Aisle 3 at ten");

        ActivityGlobalSettings settings = start(ActivityGlobalSettings.class, new Intent());
        // flv is the stored default; spinner position 2 selects webm.
        assertEquals("flv", UtilEEVideo.getVideoFormat(context));
        ((Spinner) settings.findViewById(R.id.activity_globalsettings_spinner_videoFormat)).setSelection(2);
        waitUntil(() -> true);
        assertEquals("webm", UtilEEVideo.getVideoFormat(context));
        // Simulates an active, connected mobile-data network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With play-on-mobile-data off, a mobile connection does not count as connected; switching
        // it on changes that.
        assertFalse(UtilConnectivity.isConnectedBasedOnSettings(context));
        ((Switch) settings.findViewById(R.id.activity_globalsettings_switch_playOnMobileData)).setChecked(true);
        assertTrue(UtilConnectivity.isConnectedBasedOnSettings(context));
        settings.findViewById(R.id.activity_globalsettings_tv_myProfile).performClick();
        shows(next(settings, ActivityMyProfile.class), "warehouse@mail.example");
    }

    /**
     * J28: an alert (no "title") is a text notification opening the history link; with previews on
     * (the "token" preference) the picture is fetched; a generic one takes its title from "subject".
     */
    @Test
    public void pushPostsNotificationLinkingToHistoryWithPreview() {
        SimpleDateFormat een = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US);
        een.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One minute before now, formatted in UTC the way the push payload carries timestamps.
        String timestamp = een.format(new Date(System.currentTimeMillis() - 60000));
        Map<String, String> alert = new HashMap<>();
        alert.put("message", "alert_notification_push");
        alert.put("esn", "c0001");
        alert.put("timestamp", timestamp);
        alert.put("camera_name", "Front gate");
        alert.put("region_name", "Gate");
        // Creates the service and runs its onCreate, as the system would.
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage(alert));
        // The text notification is read right after onMessageReceived returns, so it is posted
        // synchronously.
        Notification text = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.alert_notification_push, "Front gate", "Gate", timestamp), text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(ActivityLogin.class.getName(), open.getComponent().getClassName());
        // The deep link carries the esn and timestamp into the camera history route.
        assertEquals("een://vendor.example/#/camera_history/c0001/" + timestamp, open.getDataString());

        ActivityMasterAccountMyProfile profile = menu(signInMaster(), R.id.menu_masteraccount_myProfile, ActivityMasterAccountMyProfile.class);
        ((Switch) profile.findViewById(R.id.fragment_masteraccountmyprofile_previews_switch_previews)).setChecked(true);
        alert.put("message", "generic_notification_push");
        alert.put("title", "Gate left open");
        alert.put("subject", "Dock notice");
        service.onMessageReceived(new RemoteMessage(alert));
        waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        // Picks the second notification by identity, since list order is not relied on.
        Notification picture = shadowOf(notifications).getAllNotifications().stream().filter(n -> n != text).findFirst().get();
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        // The title comes from "subject", and the text from "title".
        assertEquals("Dock notice", picture.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Gate left open", picture.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** J30: a subscription opens the events socket; pushed statuses reach the store and subscribers. */
    @Test
    public void realtimeEventsUpdateCameraAndSubscribers() {
        next(signIn("warehouse@mail.example", "warehouse-pass-4"), ActivityDashboard.class);
        waitUntil(() -> camera("c0005") != null);
        try (Realm realm = Realm.getDefaultInstance()) {
            // Status 1 is set first so that 7 afterwards can only come from the pushed event.
            realm.executeTransaction(r -> EENCamera.get(r, "c0005").realmSet$device_status(1));
        }
        AtomicReference<JSONObject> received = new AtomicReference<>();
        // Keeps the latest JSON object the poll service delivers.
        PollService.HttpPollCallback subscriber = received::set;
        PollService.get().subscribe(subscriber);
        // Subscribing c0005 under account a0002 opens the events socket.
        PollService.get().publishSubscription(Collections.singletonList("c0005"), "a0002");
        // Waits for both effects: the subscriber received c0005 and the store holds status 7.
        waitUntil(() -> received.get() != null && received.get().has("c0005") && camera("c0005") == 7);
        // Unsubscribed before the checks, so no further update replaces received.
        PollService.get().unsubscribe(subscriber);
        assertEquals(7, received.get().optJSONObject("c0005").optInt("status"));
        // The event for the camera carries a "pre" entry as well as its status.
        assertTrue(received.get().optJSONObject("c0005").has("pre"));
        assertEquals(7, (int) camera("c0005"));
    }

    /** J32: the bar-plot sample screen starts on its layout. */
    @Test
    public void barPlotShowsItsLayout() {
        ActivityBarPlot plot = start(ActivityBarPlot.class, new Intent());
        // The activity's content root holds its inflated layout as the first child.
        assertTrue(((ViewGroup) plot.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
        assertFalse(plot.isFinishing());
    }

    private ActivityMasterAccount signInMaster() {
        // Succeeds only once the list shows "Harbor Warehouse", a sub-account.
        return shows(next(signIn("admin@mail.example", "harbor-admin-1"), ActivityMasterAccount.class), "Harbor Warehouse");
    }

    /** Waits until the screen shows the text, and fails if it does not. */
    private static <T extends Activity> T shows(T screen, String text) {
        waitUntil(() -> textOf(screen).contains(text));
        // Asserts again after the wait so that a timeout fails with the screen's text.
        assertTrue(textOf(screen), textOf(screen).contains(text));
        return screen;
    }

    /** Picks the item from the menu the screen shows, and waits for the screen it starts. */
    private <T extends Activity> T menu(Activity from, int item, Class<T> screen) {
        RoboMenu shown = new RoboMenu(from);
        // Builds the menu the screen would show, so an item the screen hides fails the assertion
        // rather than being selected.
        from.onCreateOptionsMenu(shown);
        // The failure message names the item by its resource entry name.
        assertNotNull("not in the menu: " + from.getResources().getResourceEntryName(item), shown.findItem(item));
        from.onOptionsItemSelected(shown.findItem(item));
        return next(from, screen);
    }

    /**
     * Fills current, new and confirm fields, with confirm equal to new, then presses change.
     */
    private static void changePassword(Activity profile, String current, String password) {
        ((EditText) profile.findViewById(R.id.fragment_myprofile_login_et_currentPassword)).setText(current);
        ((EditText) profile.findViewById(R.id.fragment_myprofile_login_et_newPassword)).setText(password);
        ((EditText) profile.findViewById(R.id.fragment_myprofile_login_et_confirmPassword)).setText(password);
        profile.findViewById(R.id.fragment_myprofile_login_btn_changePassword).performClick();
    }

    private static int drawerGroup(ExpandableListView drawer, String label) {
        // Linear search over groups by label; -1 when no group matches.
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if (label.equals(((PojoGroup) drawer.getExpandableListAdapter().getGroup(i)).label)) {
                return i;
            }
        }
        return -1;
    }

    /** The stored camera's device status, or null. */
    private static Integer camera(String id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera camera = EENCamera.get(realm, id);
            // The Integer status is read before the Realm closes, so it stays usable afterwards;
            // null when the camera is not stored.
            return camera == null ? null : camera.realmGet$device_status();
        }
    }

    /** The first entry of the operator's stored access period. */
    private static String accessPeriod() {
        try (Realm realm = Realm.getDefaultInstance()) {
            EENUser user = EENUser.get(realm, "u0002");
            // null when the user is not stored or has no access period entries.
            return user == null || user.getAccessPeriod().isEmpty() ? null : user.getAccessPeriod().get(0);
        }
    }
}
