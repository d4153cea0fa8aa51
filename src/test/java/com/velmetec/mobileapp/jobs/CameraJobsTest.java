package com.velmetec.mobileapp.jobs;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lornelix.eensdk.android.model.EENMediaItem;
import com.lornelix.eensdk.android.model.EENMediaPlayerPlaybackState;
import com.lornelix.eensdk.android.player.EENMediaPlayer;
import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.ActivityCameraMetric;
import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityDashboardSecondary;
import com.velmetec.mobileapp.ActivityLiveVideo;
import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.ActivityMotionSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityNotifications;
import com.velmetec.mobileapp.activity.ActivityPTZ;
import com.velmetec.mobileapp.activity.ActivityTags;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.util.eagleeye.UtilEEActivity;
import com.velmetec.mobileapp.util.eagleeye.UtilEELiveVideo;
import com.velmetec.mobileapp.util.http.UtilHttpCameraCommand;
import com.velmetec.mobileapp.view.ViewMotionPoint;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;

import io.realm.Realm;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J9-J17, the screens of one camera, as the warehouse user (all rights) sees "Aisle 3" (c0005, a
 * PTZ camera six hours behind UTC), each checked on the screen, the player or the stand-in.
 */
public class CameraJobsTest extends JobTestSupport {
    private static final String CAMERA = "c0005";
    private static final long SEGMENT_MS = 600000;

    /** J9: on mobile data the app asks first; the player then plays the camera's live stream. */
    @Test
    public void liveVideoPlaysTheCameraStream() {
        ActivityDashboard dashboard = dashboard();
        UtilEELiveVideo.startActivityLiveVideo(dashboard, CAMERA);
        ok(null); // play on mobile data anyway
        ActivityLiveVideo live = next(dashboard, ActivityLiveVideo.class);
        EENMediaPlayer player = (EENMediaPlayer) ((ViewGroup) live.findViewById(R.id.activity_livevideo_framelayout)).getChildAt(0);
        await(EENMediaPlayerPlaybackState.Playing, player::getPlaybackState);
        assertEquals(CAMERA, player.getCurrentItem().getCameraId());
        assertNull(player.getCurrentItem().getStartTime());
        assertTrue("buffering dialog gone", !ShadowDialog.getLatestDialog().isShowing());
    }

    /** J10: PTZ mode's double tap zooms (relative), the PTZ screen's swipe tilts (absolute). */
    @Test
    public void ptzModeAndPtzScreenMoveTheCamera() {
        ActivityDashboard dashboard = dashboard();
        UtilSharedPrefs.updatePlayOnMobileData(dashboard, true);
        UtilEELiveVideo.startActivityLiveVideo(dashboard, CAMERA);
        ActivityLiveVideo live = next(dashboard, ActivityLiveVideo.class);
        int bar = live.getResources().getIdentifier("action_bar", "id", "android");
        Supplier<Boolean> ptzItemShown = () -> ((Toolbar) live.getWindow().findViewById(bar)).getMenu().findItem(R.id.menu_livevideo_ptzMode).isVisible();
        await(true, ptzItemShown);
        // A menu created again after PTZ is ready shows the item too.
        live.invalidateOptionsMenu();
        await(true, ptzItemShown);
        shadowOf(live).clickMenuItem(R.id.menu_livevideo_ptzMode);
        touch(live.findViewById(R.id.activity_livevideo_view_gestures), ACTION_DOWN, 0, 50, ACTION_UP, 50, 50, ACTION_DOWN, 100, 50, ACTION_UP, 150, 50);
        await("[0,0,0.1]", () -> ptzPosition(live));

        ActivityPTZ ptz = fromDeviceList(R.string.dashboardsecondary_programmatic_ptz, ActivityPTZ.class);
        await("PTZ Initialized", ShadowToast::getTextOfLatestToast);
        touch(ptz.findViewById(R.id.activity_ptz_viewcamera), ACTION_DOWN, 0, 400, ACTION_MOVE, 10, 300, ACTION_MOVE, 20, 200, ACTION_UP, 30, 100);
        await("[0,0.02,0.1]", () -> ptzPosition(ptz));
    }

    /** J11: a deep link opens the history at its moment; previews before and after; play. */
    @Test
    public void linkedHistoryStepsThroughPreviewsAndPlays() {
        long linked = System.currentTimeMillis() / 1000 * 1000 - 3600000;
        Uri link = Uri.parse("een://vendor.example/#/camera_history/" + CAMERA + "/" + een(linked));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        ((EditText) login.findViewById(R.id.login_actv_email)).setText("warehouse@mail.example");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("warehouse-pass-4");
        login.findViewById(R.id.login_button_login).performClick();
        ActivityCameraHistory history = next(next(login, ActivityDashboard.class), ActivityCameraHistory.class);
        TextView label = history.findViewById(R.id.camerahistory_controlsTop_timestamp);
        // 150 ms before the link's moment: the preview before that is a second earlier.
        await(local(linked - 1000), () -> label.getText().toString());
        assertEquals("Aisle 3", history.getTitle().toString());

        history.findViewById(R.id.camerahistory_controlsBottom_prev3).performClick();
        await(local(linked - 602000), () -> label.getText().toString());
        history.findViewById(R.id.camerahistory_controlsTop_forw1).performClick();
        await(local(linked - 601000), () -> label.getText().toString());

        EENMediaItem item = play(history).getCurrentItem();
        assertEquals(CAMERA, item.getCameraId());
        assertEquals(linked - 601000, item.getStartTime().getTime());
        assertEquals((linked - 601000) / SEGMENT_MS * SEGMENT_MS + SEGMENT_MS, item.getEndTime().getTime());
    }

    /** J11: a history opened for a camera that is not stored closes at once. */
    @Test
    public void historyOfAnUnstoredCameraCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCameraHistory.class).putExtra(ActivityCameraHistory.KEY_CAMERAID, "c9999");
        assertTrue(Robolectric.buildActivity(ActivityCameraHistory.class, intent).create().get().isFinishing());
    }

    /**
     * J11: offline, a camera stored without its permissions still gets the history's menu, which
     * resets the motion-box setting.
     */
    @Test
    public void historyMenuOfACameraStoredWithoutPermissions() throws IOException {
        ActivityDashboard dashboard = dashboard();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                EENCamera.get(r, CAMERA).device_permissions = null;
                EENSettings.get(r).setLayoutMotionBoxesEnabled(true);
            });
        }
        server.shutdown();
        start(ActivityCameraHistory.class, new Intent(dashboard, ActivityCameraHistory.class).putExtra(ActivityCameraHistory.KEY_CAMERAID, CAMERA));
        await(false, () -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                return EENSettings.get(realm).isLayoutMotionBoxesEnabled();
            }
        });
    }

    /** J11: a clip cleared during playback and selected again after it can be dragged. */
    @Test
    public void clipSelectedAgainAfterPlaybackCanBeDragged() {
        ActivityCameraHistory history = history();
        RoboMenuItem clip = new RoboMenuItem(R.id.menu_camerahistory_clipSelector);
        history.onOptionsItemSelected(clip);
        play(history);
        history.onOptionsItemSelected(clip);
        history.onBackPressed(); // ends the video
        history.onOptionsItemSelected(clip);
        ViewGroup selector = history.findViewById(R.id.activity_camerahistory_clipselector_rl);
        View seekBar = selector.getChildAt(selector.getChildCount() - 1);
        assertTrue(seekBar.getVisibility() == View.VISIBLE && seekBar.isEnabled());
    }

    /** J11: hiding and showing the controls expands the history's player and adds no other. */
    @Test
    public void controlsToggleKeepsOnePlayer() {
        ActivityCameraHistory history = history();
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_camerahistory_toggleTimeline));
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_camerahistory_toggleTimeline));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1, ((ViewGroup) history.findViewById(R.id.activity_camerahistory_mediaWindow_framelayoutForVideo)).getChildCount());
    }

    /** J12: the history's download button exports a clip; the downloads screen fetches it. */
    @Test
    public void downloadButtonExportsAClipThatDownloadsScreenFetches() {
        ActivityCameraHistory history = history();
        View download = history.findViewById(R.id.camerahistory_controlsBottom_download);
        waitUntil(download::hasOnClickListeners);
        download.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_download_option_description)).setText("Aisle 3 export");
        ((Spinner) dialog.findViewById(R.id.download_type_spinner)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.timelapse_speed_spinner)).setSelection(2);
        ok(null);
        await(history.getString(R.string.download_started), ShadowToast::getTextOfLatestToast);
        waitUntil(() -> server.exports().length() > 0);
        // A time-lapse at 4x; without a selected clip, 15 minutes either side of the cursor.
        JSONObject export = server.exports().optJSONObject(0);
        assertEquals("TimeLapse 4", export.optString("download_type") + " " + export.optInt("playback_speed"));
        assertEquals(1800, UtilDateTime.differenceInMillis(export.optString("start_timestamp"), export.optString("end_timestamp")) / 1000);

        ActivityNotifications downloads = start(ActivityNotifications.class, new Intent());
        await(true, () -> textOf(downloads).contains("Aisle 3 export"));
        shadowOf((ListView) downloads.findViewById(R.id.activity_notifications_lv)).performItemClick(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(downloads).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        shadowOf(downloads.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloads.onRequestPermissionsResult(200, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowDownloadManager manager = shadowOf((DownloadManager) downloads.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals("Aisle 3 export.mp4", request.getTitle().toString());
        assertTrue(request.getUri().toString(), request.getUri().toString().startsWith(server.url() + "/g/video_download/"));
        String token = UtilAsyncHttpClient.getCookieStore().getAuthToken();
        assertEquals("videobank_sessionid=" + token + ";auth_key=" + token, request.getRequestHeaders().get(0).second);
    }

    /** J13b: reporting a clip needs one played; then an e-mail to the clip reports address. */
    @Test
    public void problematicClipIsReportedByMail() {
        ActivityCameraHistory history = history();
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_camerahistory_sendProblematicClip));
        assertEquals(history.getString(R.string.no_video_clips_played), ShadowToast.getTextOfLatestToast());

        EENMediaItem item = play(history).getCurrentItem();
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_camerahistory_sendProblematicClip));
        waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent mail = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("clip-reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Aisle 3") && text.contains(een(item.getStartTime().getTime()))
                && text.contains(een(item.getEndTime().getTime())));
    }

    /**
     * J14: the tabs; Back leaves an untouched screen; reopened, a new name is saved on Back's "Yes"
     * and is what the stand-in then holds, a retention change whose warning was cancelled is not.
     */
    @Test
    public void cameraSettingsSaveTheNewName() {
        ActivityCameraSettings settings = settings();
        for (String tab : new String[]{"Camera", "Retention", "Resolution", "Audio", "Location", "Shared"}) {
            assertTrue(tab, textOf(settings).contains(tab));
        }
        settings.onBackPressed();
        assertTrue("Back on an untouched screen closes it", settings.isFinishing());

        settings = tabs(start(ActivityCameraSettings.class, settings.getIntent()));
        int bar = settings.getResources().getIdentifier("action_bar", "id", "android");
        assertTrue("save shown", ((Toolbar) settings.getWindow().findViewById(bar)).getMenu().findItem(R.id.menu_camerasettings_save).isVisible());
        settings.findViewById(R.id.fragment_settingscamera_retention_tbwc_retention).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radiogroupcustom_optionsContainer)).getChildAt(0).performClick();
        ok(null); // 7 days
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_footer_button_cancel).performClick(); // the warning
        settings.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_name).performClick();
        ok("Aisle 3 north");
        settings.onBackPressed();
        ok(null); // save the changes
        await("Aisle 3 north", () -> device().realmGet$name());
        assertEquals(30, device().getPojoActiveSettings_RangeInt("retention_days").v);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals("Aisle 3 north", EENCamera.get(realm, CAMERA).realmGet$name());
        }
    }

    /**
     * J14: a device's own ranges: a stored retention that is none of the choices is changed with
     * its warning, whole-second preview rates are each offered, a range with no choice opens.
     */
    @Test
    public void cameraSettingsOfferTheDeviceRanges() throws JSONException {
        ActivityCameraSettings settings = settings();
        JSONObject active = device().cameraParameters_AsJson.getJSONObject("active_settings");
        JSONObject retention = active.getJSONObject("retention_days").put("v", 45);
        active.getJSONObject("preview_interval_ms").put("min", 2000).put("v", 2000);
        settings = tabs(start(ActivityCameraSettings.class, settings.getIntent()));
        ViewTextButtonWithCaption button = settings.findViewById(R.id.fragment_settingscamera_retention_tbwc_retention);
        button.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radiogroupcustom_optionsContainer)).getChildAt(0).performClick();
        ok(null); // 7 days
        ok(null); // the warning
        assertEquals("7 days", button.getStringCaption());
        settings.findViewById(R.id.fragment_settingscamera_resolution_pv_updateRate).performClick();
        assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radiogroupcustomlistview_listview)).getCount());

        retention.put("min", 1).put("max", 5).put("v", 3);
        settings = tabs(start(ActivityCameraSettings.class, settings.getIntent()));
        settings.findViewById(R.id.fragment_settingscamera_retention_tbwc_retention).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J15: a tag added on the tags screen comes back to the camera tab and is saved with it. */
    @Test
    public void tagAddedOnTagsScreenIsSavedWithTheCamera() {
        ActivityCameraSettings settings = settings();
        settings.findViewById(R.id.fragment_settingscamera_camera_ll_general_tags).performClick();
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        ActivityTags tags = start(ActivityTags.class, request);
        ListView list = tags.findViewById(R.id.activity_tags_lv);
        shadowOf(list).performItemClick(list.getCount() - 1);
        ok(" dock ");
        tags.onBackPressed();
        shadowOf(settings).receiveResult(request, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertTrue(textOf(settings), textOf(settings).contains("dock"));

        settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_camerasettings_save));
        await("[indoor, dock]", () -> device().getTags().toString());
    }

    /**
     * J16: the screen shows the device's motion option and a preview; a region created (a point
     * dragged past the edge follows the finger back), a point of the device's region dragged and
     * the option saved are drawn and shown so when reopened.
     */
    @Test
    public void motionSettingsShowTheCameraAndSaveMotionDetection() {
        dashboard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMotionSettings.class).putExtra(ActivityMotionSettings.KEY_CAMERAID, CAMERA);
        ActivityMotionSettings motion = start(ActivityMotionSettings.class, intent);
        ImageView image = motion.findViewById(R.id.activity_motionsettings_iv_cameraimage);
        await(true, () -> image.getDrawable() != null);
        ViewTextButtonWithCaption enabled = motion.findViewById(R.id.activity_motionsettings_tbwc_motionEnabled);
        assertEquals(motion.getString(R.string.global_false), enabled.getStringCaption());
        motion.onOptionsItemSelected(new RoboMenuItem(R.id.menu_motionsettings_createRegion));
        View corner = shownPoints(motion).get(0);
        float top = corner.getY();
        touch(corner, ACTION_DOWN, 0, 0, ACTION_MOVE, 10, 100000, ACTION_MOVE, 20, 40, ACTION_UP, 30, 40);
        assertEquals("dragged past the edge and back", top + 40, corner.getY(), 0);
        String created = at(shownPoints(motion));
        done(motion);
        String dragged = editRegion(motion, 0, true);

        enabled.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radiogroupcustom_optionsContainer)).getChildAt(0).performClick();
        ok(null);
        motion.onOptionsItemSelected(new RoboMenuItem(R.id.menu_motionsettings_save));
        await(motion.getString(R.string.camerasettings_programmatic_updatingSettingsSuccess), ShadowToast::getTextOfLatestToast);

        ActivityMotionSettings again = start(ActivityMotionSettings.class, intent);
        ViewTextButtonWithCaption enabledAgain = again.findViewById(R.id.activity_motionsettings_tbwc_motionEnabled);
        await(again.getString(R.string.global_true), enabledAgain::getStringCaption);
        assertEquals(dragged, editRegion(again, 0, false));
        assertEquals(created, editRegion(again, 1, false));
    }

    /** J17: each tab lists the stand-in's hourly samples, the newest first, in camera time. */
    @Test
    public void cameraMetricTabsShowTheSamples() {
        dashboard();
        Context context = RuntimeEnvironment.getApplication();
        String newest = context.getString(R.string.metric_row, local(System.currentTimeMillis() / 3600000 * 3600000), "");
        ActivityCameraMetric metric = fromDeviceList(R.string.dashboardsecondary_programmatic_cameraMetrics, ActivityCameraMetric.class);
        await(true, () -> textOf(metric).contains(newest));
        String text = textOf(metric);
        assertTrue(text, text.contains("Bandwidth\nPacket loss\nMotion\n"));
        assertEquals(text, 3, text.split(newest, -1).length - 1);
    }

    //region Helpers
    /** Signs in and waits until the dashboard shows the camera's preview (stored with its time). */
    private ActivityDashboard dashboard() {
        ActivityDashboard dashboard = next(signIn("warehouse@mail.example", "warehouse-pass-4"), ActivityDashboard.class);
        await(true, () -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                EENCamera camera = EENCamera.get(realm, CAMERA);
                return camera != null && !camera.realmGet$timestamp().isEmpty();
            }
        });
        return dashboard;
    }

    private ActivityCameraHistory history() {
        ActivityDashboard dashboard = dashboard();
        return start(ActivityCameraHistory.class, new Intent(dashboard, ActivityCameraHistory.class).putExtra(ActivityCameraHistory.KEY_CAMERAID, CAMERA));
    }

    /** Opens the camera's settings as the dashboard does and waits for the tabs built after 250 ms. */
    private ActivityCameraSettings settings() {
        ActivityDashboard dashboard = dashboard();
        UtilEEActivity.navigateToActivitySettings(dashboard, CAMERA);
        return tabs(next(dashboard, ActivityCameraSettings.class));
    }

    /** Waits for the tabs a settings screen builds 250 ms after its device is known. */
    private static ActivityCameraSettings tabs(ActivityCameraSettings settings) {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        await(true, () -> textOf(settings).contains("Location"));
        return settings;
    }

    /** Opens the screen that a long press on the camera's row in the device list offers. */
    private <T extends Activity> T fromDeviceList(int option, Class<T> screen) {
        ActivityDashboardSecondary list = start(ActivityDashboardSecondary.class, new Intent());
        waitUntil(() -> textOf(list).contains("Aisle 3"));
        row(list, "Aisle 3", true);
        choose(list.getString(option));
        T opened = next(list, screen);
        assertEquals(CAMERA, opened.getIntent().getStringExtra("KEY_CAMERAID"));
        return opened;
    }

    /**
     * Edits the region listed at this place (the device's first) and returns its points as shown;
     * with drag, its first point is first dragged 40 px down.
     */
    private static String editRegion(ActivityMotionSettings motion, int index, boolean drag) {
        motion.onOptionsItemSelected(new RoboMenuItem(R.id.menu_motionsettings_editRegion));
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radiogroupcustomlistview_listview)).performItemClick(index);
        ok(null);
        if (drag) {
            touch(shownPoints(motion).get(0), ACTION_DOWN, 0, 0, ACTION_MOVE, 10, 40, ACTION_UP, 20, 40);
        }
        String points = at(shownPoints(motion));
        done(motion);
        return points;
    }

    /** The region points shown: those of the region being created or edited. */
    private static List<View> shownPoints(Activity motion) {
        ViewGroup area = motion.findViewById(R.id.activity_motionsettings_viewmotionregion);
        return IntStream.range(0, area.getChildCount()).mapToObj(area::getChildAt)
                .filter(v -> v instanceof ViewMotionPoint && v.isShown()).collect(Collectors.toList());
    }

    /** The points' left and top, in px. */
    private static String at(List<View> points) {
        return points.stream().map(v -> Math.round(v.getX()) + "," + Math.round(v.getY())).collect(Collectors.joining(" "));
    }

    /** Ends the region's action mode with its Done button. */
    private static void done(Activity screen) {
        screen.getWindow().getDecorView().findViewById(screen.getResources().getIdentifier("action_mode_close_button", "id", "android")).performClick();
    }

    /** Presses play in the history and waits until the recording plays. */
    private static EENMediaPlayer play(ActivityCameraHistory history) {
        history.findViewById(R.id.camerahistory_controlsBottom_play).performClick();
        EENMediaPlayer player = (EENMediaPlayer) ((ViewGroup) history.findViewById(R.id.activity_camerahistory_mediaWindow_framelayoutForVideo)).getChildAt(0);
        await(EENMediaPlayerPlaybackState.Playing, player::getPlaybackState);
        return player;
    }

    /** Types the text (if any) into the latest dialog and presses its OK. */
    private static void ok(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_edittext_et)).setText(text);
        }
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
    }

    private static <T> void await(T expected, Supplier<T> actual) {
        waitUntil(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    private static EENDevice device() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return EENDevice.get(CAMERA, realm);
        }
    }

    private static String een(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A moment as the history labels show it, in the camera's time. */
    private static String local(long millis) {
        return UtilDateTime.getTimestampHumanReadable(een(millis), -21600);
    }

    /** The camera's position "[x,y,z]", as the app's status command reads it. */
    private static String ptzPosition(Context context) {
        AtomicReference<JSONArray> pos = new AtomicReference<>();
        UtilHttpCameraCommand.PTZ(context, CAMERA, Base64.encodeToString("[\"status\"]".getBytes(), Base64.DEFAULT), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    pos.set(new JSONObject(response.body().string()).getJSONArray("pos"));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        for (long end = System.currentTimeMillis() + 5000; pos.get() == null && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(10);
        }
        return String.valueOf(pos.get());
    }

    /** Touches {action, ms after the first, y} in turn at x 100; each down starts a gesture. */
    private static void touch(View view, int... steps) {
        long start = SystemClock.uptimeMillis();
        long down = start;
        for (int i = 0; i < steps.length; i += 3) {
            down = steps[i] == ACTION_DOWN ? start + steps[i + 1] : down;
            MotionEvent event = MotionEvent.obtain(down, start + steps[i + 1], steps[i], 100, steps[i + 2], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
    //endregion
}
