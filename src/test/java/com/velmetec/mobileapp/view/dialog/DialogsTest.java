package com.velmetec.mobileapp.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.ConstantsHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialogs' own rules: forgot password refuses an empty address and posts the trimmed one;
 * the list-view radio dialog reports the starting, tapped or default option, or an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private MockWebServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty(ConstantsHttp.PROPERTY_SERVER_URL, server.url("/").toString().replaceAll("/$", ""));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ConstantsHttp.PROPERTY_SERVER_URL);
        server.shutdown();
    }

    @Test
    public void forgotPasswordRefusesAnEmptyAddressAndPostsTheTrimmedOne() throws Exception {
        DialogForgotPassword dialog = new DialogForgotPassword(activity);
        dialog.show();
        EditText email = dialog.findViewById(R.id.dialog_forgotpassword_et_email);

        email.setText("   ");
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
        assertNotNull(email.getError());
        assertTrue(dialog.isShowing());
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{}"));
        email.setText(" a@b.example ");
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/g/aaa/forgot_password", request.getPath());
        assertEquals("a@b.example", new JSONObject(request.getBody().readUtf8()).getString("email"));

        // Success closes the dialog.
        long end = System.currentTimeMillis() + 10000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listViewRadioDialogReportsTheSelectedOption() {
        List<String> options = Arrays.asList("UTC", "Europe/Berlin", "Asia/Tokyo");
        List<String> results = new ArrayList<>();

        okOn(new DialogRadioGroupCustomListView(activity, "Time zone", options, "Europe/Berlin"), results);
        okOn(new DialogRadioGroupCustomListView(activity, "Time zone", options, "Mars/Olympus"), results);
        DialogRadioGroupCustomListView tapped = new DialogRadioGroupCustomListView(activity, "Time zone", options, "UTC");
        ListView listView = tapped.findViewById(R.id.dialog_radiogroupcustomlistview_listview);
        listView.performItemClick(null, 2, 2);
        okOn(tapped, results);
        okOn(new DialogRadioGroupCustomListView(activity, "Time zone", Collections.<String>emptyList(), "UTC"), results);

        assertEquals("[1 Europe/Berlin, 0 UTC, 2 Asia/Tokyo, empty]", results.toString());
    }

    private static void okOn(DialogRadioGroupCustom dialog, final List<String> results) {
        dialog.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener() {
            @Override
            public void onOk(int index, String value) {
                results.add(index + " " + value);
            }

            @Override
            public void onOk_EmptyList() {
                results.add("empty");
            }
        });
        dialog.show();
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
    }
}
