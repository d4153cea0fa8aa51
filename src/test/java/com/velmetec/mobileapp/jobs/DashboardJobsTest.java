/*
 * Drives the signed-in camera dashboard end to end under Robolectric. Each test signs in, waits
 * for the "Aisle 3" tile, then acts through the real menus, drawer, dialogs, pager and search
 * view. It checks what the screen, the Realm store, the toasts and the server's layout list then
 * show. The private helpers at the end find pages, tiles, drawer rows and menu items by walking
 * the view tree, so steps read the screen as a user sees it. Tests change shared state such as
 * camera rows, preview timestamps, rights and session cookies directly, then wait for the screen
 * to follow. waitUntil with an always-true condition is called after taps, swipes and keys as a
 * step between acting and reading.
 */
package com.velmetec.mobileapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityGlobalSettings;
import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.ActivityUsers;
import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityMap;
import com.velmetec.mobileapp.activity.dashboard.HolderDaHttpAsset;
import com.velmetec.mobileapp.activity.dashboard.HolderDaViewPager;
import com.velmetec.mobileapp.activity.ActivityNotifications;
import com.velmetec.mobileapp.enum_ee.E_AspectRatio;
import com.velmetec.mobileapp.models.DevicePermissions;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.UserTag;
import com.velmetec.mobileapp.pojo.slidingmenu.PojoGroup;
import com.velmetec.mobileapp.search.SearchManager;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.eagleeye.UtilEEBitmaskDeviceStatus;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.velmetec.mobileapp.util.http.UtilHttpList;
import com.velmetec.mobileapp.view.ViewPane;

import io.realm.Realm;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J7, J8, J13a, J27, J29, J31: the camera dashboard, its layouts, search, drawer, deep link and connection. */
public class DashboardJobsTest extends JobTestSupport {
    /** J7: the layout page's tile with its preview; tags mode pages by tag; a tap opens the history. */
    @Test
    public void j7DashboardShowsLayoutTileAndTagPages() {
        // dashboard() returns only once the Aisle 3 tile exists, so the layout pages are already
        // loaded here.
        ActivityDashboard dashboard = dashboard();
        // In layouts mode the pager holds one page per server layout, and this account has only
        // the one named "Aisles".
        assertEquals(List.of("Aisles"), titles(dashboard));
        // The preview comes from an image request after the tile is drawn, so the test waits until
        // the tile holds a bitmap before checking it.
        waitUntil(() -> pane(dashboard, "Aisle 3").ivImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(pane(dashboard, "Aisle 3").ivImage.getDrawable() instanceof BitmapDrawable);
        // The page name is drawn light on the dark action bar.
        assertTrue(Color.luminance(((TextView) dashboard.spinner.getSelectedView()).getCurrentTextColor()) > 0.5f);
        // A shown camera with no stored preview yet is refreshed by the poll, not skipped.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Clearing the stored timestamp makes c0005 look as if it never had a preview; the
            // dashboard's poll must then store a fresh one, which preview() reads back.
            realm.executeTransaction(r -> EENCamera.get(r, "c0005").realmSet$timestamp(""));
        }
        waitUntil(() -> !preview("c0005").isEmpty());
        assertFalse(preview("c0005").isEmpty());
        // A camera without the preview right hides its picture; given the right back, it shows it again.
        DevicePermissions rights = permissions(dashboard, "c0005", new DevicePermissions(new JSONObject()));
        // The picture is hidden by setting its image alpha to 0 rather than by removing it.
        // Restoring the rights must bring the alpha back to 255.
        waitUntil(() -> pane(dashboard, "Aisle 3").ivImage.getImageAlpha() == 0);
        permissions(dashboard, "c0005", rights);
        waitUntil(() -> pane(dashboard, "Aisle 3").ivImage.getImageAlpha() == 255);
        assertEquals(255, pane(dashboard, "Aisle 3").ivImage.getImageAlpha());
        // Once the picture shows again, no background may be left behind it.
        assertNull(pane(dashboard, "Aisle 3").ivImage.getBackground());

        // The cameras group of the drawer switches to paging by tag. Expected pages, in order, are
        // the tag "indoor" and then the two fixed pages named by the layoutNoCameras and
        // layoutAllCameras strings.
        drawer(dashboard, R.string.dashboard_programmatic_nav_cameras);
        assertEquals(List.of("indoor", dashboard.getString(R.string.dashboard_programmatic_layoutNoCameras),
                dashboard.getString(R.string.dashboard_programmatic_layoutAllCameras)), titles(dashboard));
        // Page index 1, the layoutNoCameras page, must have no tiles here. Index 2, the
        // all-cameras page, holds Aisle 3.
        page(dashboard, 1);
        assertTrue(panes(dashboard).isEmpty());
        page(dashboard, 2);
        // Outside edit mode, a tap on a tile starts the history screen with the camera's id in the
        // KEY_CAMERAID extra.
        pane(dashboard, "Aisle 3").performClick();
        Intent history = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivityCameraHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("c0005", history.getStringExtra("KEY_CAMERAID"));
    }

    /** J7: previews the server refuses (404) give their connections back. */
    @Test
    public void j7RefusedPreviewsFreeTheirConnections() {
        ActivityDashboard dashboard = dashboard();
        // The pool of the image client is captured so its open and idle connection counts can be
        // compared after the requests finish.
        ConnectionPool pool = UtilHttpAsset.client.connectionPool();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The holder is built directly on a new handler of the dashboard, so the image calls
            // below come from this loop as well as from the screen's own polling.
            HolderDaHttpAsset asset = new HolderDaHttpAsset(dashboard.new ActivityDashboardHandler(), realm);
            // Four cameras, gone0 to gone3, are created locally only. Each gets a preview call and
            // an asset call, and per the test's title the server answers these with 404.
            for (int i = 0; i < 4; i++) {
                String id = "gone" + i;
                realm.executeTransaction(r -> r.createObject(EENCamera.class, id));
                asset.prev("prev" + id, UtilDateTime.getTimestampNowAsEEN(), null);
                asset.asset(realm, EENCamera.get(realm, id), UtilDateTime.getTimestampNowAsEEN(), null);
            }
        }
        // Once no image call runs, at most a poll's request just begun holds a connection.
        waitUntil(() -> UtilHttpAsset.client.dispatcher().runningCallsCount() == 0);
        // Connections in use are the total minus the idle ones. One busy connection is allowed
        // because a poll may have just started a request when the dispatcher count reached zero.
        assertTrue(pool.connectionCount() - pool.idleConnectionCount() <= 1);
    }

    /** J8: add a layout (PUT), add the camera, enlarge and rename, save (POST) and read back, delete. */
    @Test
    public void j8AddEditSaveAndDeleteLayout() throws Exception {
        ActivityDashboard dashboard = dashboard();
        // Add layout opens a name dialog; pressing OK there sends the new layout to the server.
        dashboard.onOptionsItemSelected(item(dashboard, R.id.menu_dashboard_layoutAdd));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_edittext_et)).setText("Dock");
        name.findViewById(R.id.dialog_footer_button_ok).performClick();
        // Edit mode shows the edited page's title only.
        waitUntil(() -> titles(dashboard).equals(List.of("", "Dock")));
        assertEquals(List.of("", "Dock"), titles(dashboard));

        // action() searches every shown ActionMenuView, which is how it reaches the edit mode's
        // menu as well as the action bar's.
        action(dashboard, R.id.menu_dashboard_actionMode_addCamera);
        Dialog add = ShadowDialog.getLatestDialog();
        ViewGroup rows = add.findViewById(R.id.dialog_userpermission_optionsContainer);
        // Exactly one camera row is offered. Checking it adds the camera that the save below
        // reports as c0005.
        assertEquals(1, rows.getChildCount());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.view_textwithcheckbox_checkbox)).setChecked(true);
        add.findViewById(R.id.dialog_footer_button_ok).performClick();
        waitUntil(() -> pane(dashboard, "Aisle 3") != null);
        // In edit mode this tap does not open the history; the saved pane below is expected at
        // size 2.
        pane(dashboard, "Aisle 3").performClick();
        action(dashboard, R.id.menu_dashboard_actionMode_settings);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.dialog_layoutsettings_et_title)).setText("Dock 2");
        ((RadioGroup) settings.findViewById(R.id.dialog_layoutsettings_rg_aspectRatio)).check(E_AspectRatio.RATIO_4x3.ordinal() + 1);
        settings.findViewById(R.id.dialog_footer_button_ok).performClick();

        // The back key first leaves edit mode, which asks whether to save. OK on that dialog sends
        // the layout, and the success toast marks the end of the save.
        back(dashboard);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_footer_button_ok).performClick();
        waitUntil(() -> dashboard.getString(R.string.dashboard_programmatic_savingLayoutSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // layouts() makes a fresh list request, so index 1 is the new layout after "Aisles"
        // exactly as the server stored it.
        JSONObject saved = layouts(dashboard).getJSONObject(1);
        assertEquals("Dock 2", saved.getString("name"));
        assertEquals("4x3", saved.getJSONObject("settings").getString("aspect_ratio"));
        // Each saved pane is written with only its camera_id and size, so the whole array can be
        // compared as one string.
        assertEquals("[{\"camera_id\":\"c0005\",\"size\":2}]", saved.getJSONArray("panes").toString());

        // After the save the pager reloads and shows both layouts under their saved names.
        waitUntil(() -> titles(dashboard).equals(List.of("Aisles", "Dock 2")));
        // The reload shows the first page again; the user swipes to the new layout.
        page(dashboard, 1);
        // Edit and delete act on the shown page, which is why the pager is first moved to index 1.
        dashboard.onOptionsItemSelected(item(dashboard, R.id.menu_dashboard_layoutEdit));
        action(dashboard, R.id.menu_dashboard_actionMode_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_footer_button_ok).performClick();
        // The pager and the server's list must both drop back to the single "Aisles" layout.
        waitUntil(() -> titles(dashboard).size() == 1);
        assertEquals(List.of("Aisles"), titles(dashboard));
        assertEquals(1, layouts(dashboard).length());
        assertEquals("Aisles", layouts(dashboard).getJSONObject(0).getString("name"));
    }

    /** J8: in edit mode a pane whose camera is gone is not dragged, and a page index past the last shows the titles. */
    @Test
    public void j8EditModeWithAGoneCameraOrPage() {
        ActivityDashboard dashboard = dashboard();
        dashboard.onOptionsItemSelected(item(dashboard, R.id.menu_dashboard_layoutEdit));
        try (Realm realm = Realm.getDefaultInstance()) {
            // The camera behind the only tile is deleted while edit mode is on. The long click
            // must still be handled, returning true, rather than fail on the missing camera.
            realm.executeTransaction(r -> EENCamera.get(r, "c0005").deleteFromRealm());
        }
        assertTrue(panes(dashboard).get(0).performLongClick());

        // A separate pager holder on a new handler is given one page. actionModeOn(1) asks for
        // index 1, one past the last index 0.
        HolderDaViewPager pager = new HolderDaViewPager(dashboard.new ActivityDashboardHandler());
        pager.setPages(List.of("Aisles"));
        pager.actionModeOn(1);
        // The dashboard's titles stay the single full title rather than edit mode's blank ones.
        assertEquals(List.of("Aisles"), titles(dashboard));
    }

    /** J8: all off turns the page's cameras off; a refused all on says it failed. */
    @Test
    public void j8AllOffTurnsThePageOffAndARefusalSaysSo() {
        ActivityDashboard dashboard = dashboard();
        // All off reports success by toast. The events then update c0005's stored status bits,
        // which must read as off.
        dashboard.onOptionsItemSelected(item(dashboard, R.id.menu_dashboard_alloff));
        String off = dashboard.getString(R.string.dashboardsecondary_programmatic_extra_allCamerasOffSuccess);
        waitUntil(() -> off.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(off, ShadowToast.getTextOfLatestToast());
        waitUntil(() -> UtilEEBitmaskDeviceStatus.isOff(status("c0005")));
        assertTrue(UtilEEBitmaskDeviceStatus.isOff(status("c0005")));

        // Clearing the cookie store drops the signed-in session, so the server refuses the all-on
        // request and the failure toast must show.
        UtilAsyncHttpClient.getCookieStore().cookieStore.clear();
        dashboard.onOptionsItemSelected(item(dashboard, R.id.menu_dashboard_allon));
        String failed = dashboard.getString(R.string.dashboardsecondary_programmatic_extra_allCamerasOnFailure);
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /** J13a: a query shows one page of matching cameras; it is saved as a tag (once) and chosen again. */
    @Test
    public void j13aSearchSavesTagAndChoosesIt() {
        ActivityDashboard dashboard = dashboard();
        // The search field is the action view of the action_search menu item, opened by
        // de-iconifying it.
        SearchView search = (SearchView) item(dashboard, R.id.action_search).getActionView();
        search.setIconified(false);
        // The query is typed without submitting. Matching cameras still show on one untitled page,
        // here only Aisle 3.
        search.setQuery("aisle", false);
        waitUntil(() -> titles(dashboard).equals(List.of("")));
        assertEquals(1, panes(dashboard).size());
        assertEquals("Aisle 3", pane(dashboard, "Aisle 3").tvCameraName.getText().toString());

        // add_tag stores the current query as a UserTag in the persistent Realm configuration, not
        // the default one, so the check opens that configuration.
        dashboard.onOptionsItemSelected(item(dashboard, R.id.add_tag));
        try (Realm realm = Realm.getInstance(EagleEyeApplication.getPersistentRealmConfiguration())) {
            assertEquals("aisle", realm.where(UserTag.class).findFirst().realmGet$tagValue());
        }
        // Saving the same query again adds no tag. It shows the tag_exists_with_name string, then
        // a space, then the query.
        dashboard.onOptionsItemSelected(item(dashboard, R.id.add_tag));
        assertEquals(dashboard.getString(R.string.tag_exists_with_name) + " aisle", ShadowToast.getTextOfLatestToast());
        // "dock" matches no camera, so the one page ends up with no tiles.
        search.setQuery("dock", false);
        waitUntil(() -> panes(dashboard).isEmpty());
        assertTrue(panes(dashboard).isEmpty());

        dashboard.onOptionsItemSelected(item(dashboard, R.id.edit_tags));
        Dialog tags = ShadowDialog.getLatestDialog();
        // Picking row 0 of the tag list, the saved "aisle", and pressing OK sets the search query
        // back. The wait needs both the SearchManager query and tiles on the screen.
        shadowOf((ListView) tags.findViewById(R.id.dialog_edittags_listview)).performItemClick(0);
        tags.findViewById(R.id.dialog_footer_button_ok).performClick();
        waitUntil(() -> "aisle".equals(SearchManager.get().getQuery()) && !panes(dashboard).isEmpty());
        assertEquals("aisle", search.getQuery().toString());
        assertEquals(1, panes(dashboard).size());
    }

    /** J27: the drawer's map, downloads, settings and users open their screens; its pages open in their mode. */
    @Test
    public void j27DrawerOpensItsScreens() {
        ActivityDashboard dashboard = dashboard();
        // Only for the map is main-looper time advanced, by 400 ms, before its started activity is
        // read.
        drawer(dashboard, R.string.dashboard_programmatic_nav_map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        next(dashboard, ActivityMap.class);
        drawer(dashboard, R.string.downloads);
        next(dashboard, ActivityNotifications.class);
        drawer(dashboard, R.string.dashboard_programmatic_nav_settings);
        next(dashboard, ActivityGlobalSettings.class);
        drawer(dashboard, R.string.dashboard_programmatic_nav_users);
        next(dashboard, ActivityUsers.class);
        // drawerPage fails unless the group is expanded. Tapping the all-cameras row must switch
        // to paging by tag and show that page.
        drawerPage(dashboard, R.string.dashboard_programmatic_nav_cameras, dashboard.getString(R.string.dashboard_programmatic_layoutAllCameras));
        assertEquals(dashboard.getString(R.string.dashboard_programmatic_layoutAllCameras), shownTitle(dashboard));
        // Tapping the "Aisles" row under the layouts group goes back to layouts mode with its
        // single page.
        drawerPage(dashboard, R.string.dashboard_programmatic_nav_layouts, "Aisles");
        assertEquals(List.of("Aisles"), titles(dashboard));
    }

    /** J29: a notification's link given to the login opens the camera's history after sign-in, once. */
    @Test
    public void j29DeepLinkOpensHistoryOnce() {
        // The link carries the camera id c0005 and a timestamp in its fragment path.
        Uri link = Uri.parse("een://vendor.example/#/camera_history/c0005/20261201100000.000");
        // The link reaches the login screen as the data of an ACTION_VIEW intent before sign-in.
        ActivityLogin login = signIn(new Intent(Intent.ACTION_VIEW, link), "warehouse@mail.example", "warehouse-pass-4");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toDashboard = shadowOf(login).getNextStartedActivity();
        // The login screen passes the same Uri on as the data of its intent to the dashboard.
        assertEquals(link, toDashboard.getData());
        // The dashboard is built from the login's own intent so that the link reaches it.
        ActivityController<ActivityDashboard> controller = Robolectric.buildActivity(ActivityDashboard.class, toDashboard).setup();
        waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent history = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityCameraHistory.class.getName(), history.getComponent().getClassName());
        // The history screen receives the link unchanged.
        assertEquals(link, history.getData());

        // Recreating the activity keeps its intent. No second history start may follow, which is
        // the "once" in the title.
        controller.recreate();
        waitUntil(() -> true);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** J31: without a connection the retry panel shows; the connectivity broadcast then loads the dashboard. */
    @Test
    public void j31ConnectionReturnsAndDashboardLoads() {
        // Sign-in finishes while still online; the connection is cut only before the dashboard is
        // built.
        ActivityLogin login = signIn("warehouse@mail.example", "warehouse-pass-4");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectivityManager reports when the device has no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivityDashboard dashboard = next(login, ActivityDashboard.class);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noConnScreen).getVisibility());
        assertTrue(textOf(dashboard).contains(dashboard.getString(R.string.global_error_deviceNotConnectedToInternet)));
        // Retry while still offline keeps the panel.
        dashboard.findViewById(R.id.noConnBttn).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noConnScreen).getVisibility());

        // A connected Wi-Fi network is installed first and then announced with the connectivity
        // broadcast. The dashboard must react to that broadcast without any tap.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> pane(dashboard, "Aisle 3") != null);
        assertEquals(View.GONE, dashboard.findViewById(R.id.noConnScreen).getVisibility());
        // The screen's text is the assertion message, so a failure shows what was drawn instead.
        assertTrue(textOf(dashboard), textOf(dashboard).contains("Aisle 3"));
    }

    /**
     * Every test starts here: sign in with the shared account, move to the dashboard and wait for
     * the Aisle 3 tile so pages and panes exist.
     */
    private ActivityDashboard dashboard() {
        ActivityDashboard dashboard = next(signIn("warehouse@mail.example", "warehouse-pass-4"), ActivityDashboard.class);
        waitUntil(() -> pane(dashboard, "Aisle 3") != null);
        return dashboard;
    }

    /** The page titles the pager shows. */
    private static List<String> titles(Activity dashboard) {
        // Titles come from the adapter, so pages not yet laid out are counted too. String.valueOf
        // turns a null title into "null".
        ViewPager pager = dashboard.findViewById(R.id.activity_dashboard_viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** The title of the page the pager shows. */
    private static String shownTitle(Activity dashboard) {
        ViewPager pager = dashboard.findViewById(R.id.activity_dashboard_viewpager);
        // The title is that of the pager's current item, as a swipe or a drawer tap left it.
        return String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    /** The stored preview's timestamp of the camera. */
    private static String preview(String cameraId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Each read opens its own Realm instance and closes it after the field is copied out
            // as a String.
            return EENCamera.get(realm, cameraId).realmGet$timestamp();
        }
    }

    /** Gives the camera these rights, redraws the tiles and returns the rights it had. */
    private static DevicePermissions permissions(ActivityDashboard dashboard, String cameraId, DevicePermissions rights) {
        // A one-element array lets the transaction lambda hand the old rights back out, since the
        // lambda cannot assign a local variable.
        DevicePermissions[] had = new DevicePermissions[1];
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                had[0] = EENCamera.get(r, cameraId).device_permissions;
                EENCamera.get(r, cameraId).device_permissions = rights;
            });
        }
        // The Realm change alone is not waited on; updatePanes is called so the tiles are redrawn
        // with the new rights.
        dashboard.updatePanes();
        return had[0];
    }

    /** The camera's status as the events last reported it. */
    private static int status(String cameraId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The status is the bitmask stored on the camera row, which UtilEEBitmaskDeviceStatus
            // decodes.
            return EENCamera.get(realm, cameraId).realmGet$device_status();
        }
    }

    /** Moves the pager to the page, as a swipe does. */
    private static void page(Activity dashboard, int index) {
        ((ViewPager) dashboard.findViewById(R.id.activity_dashboard_viewpager)).setCurrentItem(index);
        // setCurrentItem only moves the pager; the settling step follows so the new page's tiles
        // exist before they are read.
        waitUntil(() -> true);
    }

    /** The tiles of the main grid. */
    private static List<ViewPane> panes(Activity dashboard) {
        // Tiles live under the free-flow container of the main grid, and views() collects every
        // ViewPane below it.
        return views(dashboard.findViewById(R.id.activity_dashboard_freeflowcontainer), ViewPane.class);
    }

    private static ViewPane pane(Activity dashboard, String camera) {
        // Returns the first tile whose name equals the text exactly, or null when none matches,
        // which is what callers wait on.
        return panes(dashboard).stream().filter(p -> camera.contentEquals(p.tvCameraName.getText())).findFirst().orElse(null);
    }

    /** Taps the drawer group with the label. */
    private static void drawer(Activity dashboard, int label) {
        // Groups are matched by their PojoGroup label against the resolved string, and a matching
        // group gets a click.
        ExpandableListView list = dashboard.findViewById(R.id.activity_dashboard_drawerlayout_lv);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (((PojoGroup) list.getExpandableListAdapter().getGroup(i)).label.equals(dashboard.getString(label))) {
                // The click position is the group's flat list position, derived from its packed
                // position, so it stays right whether earlier groups are expanded or not.
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
            }
        }
        waitUntil(() -> true);
    }

    /** Taps the shown drawer row of the page with the title under the group with the label. */
    private static void drawerPage(Activity dashboard, int label, String title) {
        ExpandableListView list = dashboard.findViewById(R.id.activity_dashboard_drawerlayout_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // The inner loop runs only for the group whose label matches. Rows are compared with
            // title.equals, so a child must equal the title string itself.
            for (int j = 0; ((PojoGroup) adapter.getGroup(i)).label.equals(dashboard.getString(label)) && j < adapter.getChildrenCount(i); j++) {
                if (title.equals(adapter.getChild(i, j))) {
                    // A row inside a collapsed group is not on screen, so tapping it without this
                    // check would do what no user could.
                    assertTrue("row hidden: " + title, list.isGroupExpanded(i));
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j)), 0);
                    waitUntil(() -> true);
                    return;
                }
            }
        }
        // Reached when no row under the group matches, so a missing page fails with its title.
        throw new AssertionError("no row " + title);
    }

    /** The shown menu (the action bar's, or the edit mode's) holding the item. */
    private static Menu menu(Activity activity, int id) {
        // The whole decor view is searched for ActionMenuViews, which finds both the action bar's
        // menu and the edit mode's. It fails with the id when no menu holds the item.
        return views(activity.getWindow().getDecorView(), ActionMenuView.class).stream().map(ActionMenuView::getMenu)
                .filter(m -> m.findItem(id) != null).findFirst().orElseThrow(() -> new AssertionError("no menu holds " + id));
    }

    /** The shown menu item, failing if it is hidden. */
    private static MenuItem item(Activity activity, int id) {
        // A hidden item fails here, since onOptionsItemSelected on it would do what no user could.
        assertTrue("menu item hidden", menu(activity, id).findItem(id).isVisible());
        return menu(activity, id).findItem(id);
    }

    /** Picks the item of the layout edit mode's menu. */
    private static void action(Activity activity, int id) {
        // performIdentifierAction runs the item as if picked, with no flags.
        menu(activity, id).performIdentifierAction(id, 0);
        waitUntil(() -> true);
    }

    /** The back key, which first ends the edit mode. */
    private static void back(Activity activity) {
        // Back is sent as a down event then an up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> true);
    }

    /**
     * Depth-first search: a matching view is added and its children are not searched; other view
     * groups are descended child by child in order.
     */
    private static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The account's layouts as the server lists them to the app's next request. */
    private static JSONArray layouts(Context context) throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // The list request runs asynchronously. A failure stores "[]" so the caller sees an empty
        // list and fails on content rather than waiting forever.
        UtilHttpList.layoutsGet(context, new Callback() {
            public void onFailure(Call call, IOException e) {
                body.set("[]");
            }

            public void onResponse(Call call, Response response) throws IOException {
                body.set(response.body().string());
            }
        });
        // The body is parsed only after either callback has stored it.
        waitUntil(() -> body.get() != null);
        return new JSONArray(body.get());
    }
}
