package com.velmetec.mobileapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.miscellaneous.AdapterListDashboardSecondary;
import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.search.SearchManager;
import com.velmetec.mobileapp.stubs.ApiServer;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.http.PollService;

import io.realm.Realm;

import java.io.File;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What every job test shares: the API stand-in on the sample data, an empty store, and the app
 * driven as a user drives it (the login form, then the screens it opens).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(new File("stubs/data/sample.json"));
        System.setProperty(ConstantsHttp.PROPERTY_SERVER_URL, server.url());
        UtilAsyncHttpClient.getCookieStore().cookieStore.clear();
        // Robolectric keeps the earlier screens resumed (Android pauses them) and the app's statics
        // across tests: start as an app that was never in the background, or the first screen
        // after the login sees the 5-minute timeout and goes back to the login.
        EagleEyeApplication.bgStart = System.currentTimeMillis();
        EagleEyeApplication.timeInBackground = 0;
        // The last test's stop() left the poll service stopped; a new process starts it running.
        PollService.isRunning = true;
        // The dashboard's remembered page, mode and search query, as a new process has them.
        EagleEyeApplication.isLayoutMode = true;
        EagleEyeApplication.lastLayout = 0;
        SearchManager.get().setQuery("");
        for (Realm realm : new Realm[]{Realm.getInstance(EagleEyeApplication.getRealmConfiguration()), EagleEyeApplication.getPersistentRealm()}) {
            realm.executeTransaction(r -> r.deleteAll());
            realm.close();
        }
    }

    @After
    public void stopServer() throws Exception {
        PollService.get().stop();
        System.clearProperty(ConstantsHttp.PROPERTY_SERVER_URL);
        server.shutdown();
    }

    /** Signs in through the login form and returns the login screen. */
    protected ActivityLogin signIn(String email, String password) {
        return signIn(null, email, password);
    }

    /** Signs in through the form of a login screen started with the intent (a link, say). */
    protected ActivityLogin signIn(Intent intent, String email, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_actv_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_button_login).performClick();
        return login;
    }

    /** Waits for the screen that {@code from} starts, and starts it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        if (intent.getComponent() != null) {
            assertEquals("screen started from " + from.getClass().getSimpleName(), expected.getName(), intent.getComponent().getClassName());
        }
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds or 20 s have passed. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps or long-presses the device-list row of this text. */
    protected static void row(Activity activity, String text, boolean longPress) {
        ListView listView = activity.findViewById(R.id.dashboardsecondary_pslv_cameras);
        AdapterListDashboardSecondary adapter = (AdapterListDashboardSecondary) listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i).text)) {
                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                if (longPress) {
                    listView.getOnItemLongClickListener().onItemLongClick(listView, view, i, i);
                } else {
                    listView.performItemClick(view, i, i);
                }
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + textOf(activity));
    }

    /** Clicks the option of this text in the latest popup list (a long press's choices). */
    protected static void choose(String option) {
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        ListAdapter options = popup.getListView().getAdapter();
        for (int i = 0; i < options.getCount(); i++) {
            if (option.equals(options.getItem(i))) {
                popup.performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Runs the steps on a device in the given time zone (Java's and joda's), then restores both. */
    protected static void inZone(String id, Runnable steps) {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
        try {
            steps.run();
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    /** The visible text of a screen, one view a line. */
    protected static String textOf(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
