/*
 * Checks the static helpers the screens rely on by calling each with fixed inputs and comparing
 * exact outputs: e-mail validation, EEN timestamps (fourteen digits, a dot, then three digits of
 * milliseconds), deep-link parsing, PTZ command encoding, response header lookup and the camera
 * search. The two tests that use Realm open the default instance and delete everything first, so
 * data left by one test cannot change another's result. SearchManager is reached through get() and
 * keeps its query between calls, so each search step sets the query before it reads results.
 */
package com.velmetec.mobileapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.search.SearchManager;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on: e-mail validation, EEN timestamps, deep links, the PTZ command
 * encoding, response headers and the camera search.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void emailValidationNeedsANameAndADottedDomain() {
        // A plus tag and dots in the name part are accepted; each following case takes away one
        // piece (the @ sign, the dot in the domain, the name part) or adds a space.
        assertTrue(UtilValidation.isValidEmailAddress("first.last+cam@mail.example"));
        assertFalse(UtilValidation.isValidEmailAddress("first.last"));
        assertFalse(UtilValidation.isValidEmailAddress("first@example"));
        assertFalse(UtilValidation.isValidEmailAddress("@mail.example"));
        assertFalse(UtilValidation.isValidEmailAddress("a b@mail.example"));
        // Null gives false instead of throwing.
        assertFalse(UtilValidation.isValidEmailAddress(null));
    }

    @Test
    public void eenTimestampsAreUtcAndShiftAcrossDaysAndYears() {
        // Parsing keeps the zone at UTC and reads the three digits after the dot as milliseconds.
        DateTime dt = UtilDateTime.getDateTimeForTimestampEEN("20231231235959.250");
        assertEquals(DateTimeZone.UTC, dt.getZone());
        assertEquals(new DateTime(2023, 12, 31, 23, 59, 59, 250, DateTimeZone.UTC).getMillis(), dt.getMillis());

        // Adding one second to the last instant of 2023 rolls the day, month and year over, while
        // the .250 milliseconds stay.
        assertEquals("20240101000000.250", UtilDateTime.getTimestampPlusXSeconds("20231231235959.250", 1));
        // 59.250 minus 500 ms borrows from the seconds and lands on 58.750; the next line carries
        // the other way, with 58.900 plus 200 ms giving 59.100.
        assertEquals("20231231235958.750", UtilDateTime.getTimestampMinusXMilliseconds("20231231235959.250", 500));
        assertEquals("20231231235959.100", UtilDateTime.getTimestampPlusXMilliseconds("20231231235958.900", 200));
        // 2024 is a leap year, so one day after 29 February is 1 March; going back 60 days is 29
        // days to 31 January and 31 more to 31 December 2023.
        assertEquals("20240301120000.000", UtilDateTime.getTimestampPlusXDays("20240229120000.000", 1));
        assertEquals("20231231120000.000", UtilDateTime.getTimestampPlusXDays("20240229120000.000", -60));
        // a camera-local 14:00 at UTC+2 is 12:00 UTC
        assertEquals("20240101120000.000", UtilDateTime.getTimestampPlusUtcOffsetAsEEN("20240101140000.000", -7200));

        // The result is the second argument minus the first: a second timestamp five minutes later
        // gives 300000, and a first timestamp 1.5 s after the second gives -1500.
        assertEquals(300000L, UtilDateTime.differenceInMillis("20240101120000.000", "20240101120500.000"));
        assertEquals(-1500L, UtilDateTime.differenceInMillis("20240101120001.500", "20240101120000.000"));

        // 10:44:59.999 floored to a 15-minute period drops to 10:30, the start of its quarter
        // hour, and is not rounded up to 10:45.
        DateTime floored = UtilDateTime.floor(new DateTime(2024, 1, 1, 10, 44, 59, 999, DateTimeZone.UTC), Period.minutes(15));
        assertEquals(new DateTime(2024, 1, 1, 10, 30, DateTimeZone.UTC), floored);
    }

    @Test
    public void humanReadableTimesUseTheCameraOffsetAndTheUsersClock() throws Exception {
        // 23:59:59 UTC with an offset of -18000 s (five hours behind) reads 06:59:59 PM on the
        // same day, in a 12-hour format.
        assertEquals("01/31/2024 06:59:59 PM", UtilDateTime.getTimestampHumanReadable("20240131235959.123", -18000));
        // With these flags this overload leaves out the date and keeps the milliseconds.
        assertEquals("06:59:59.123 PM", UtilDateTime.getTimestampHumanReadable("20240131235959.123", -18000, false, true));
        // Empty input yields an empty string instead of a parse error.
        assertEquals("", UtilDateTime.getTimestampHumanReadable("", 0));

        try (Realm realm = Realm.getDefaultInstance()) {
            // Clearing the default Realm first keeps cameras and users from other tests out of
            // this one.
            realm.executeTransaction(r -> r.deleteAll());
            // The user is stored with show_AMPM false, and the expected output below is then a
            // 24-hour clock without AM or PM.
            EENUser user = EENUser.createFromJson(realm, new JSONObject("{\"id\":\"u1\",\"show_AMPM\":false}"));
            realm.beginTransaction();
            EENCamera camera = realm.createObject(EENCamera.class, "cam1");
            camera.realmSet$timestamp("20240131235959.123");
            // An offset of +3600 moves 23:59:59 on 31 January to 00:59:59 on 1 February, so the
            // date shown comes from the camera's own offset.
            camera.realmSet$timezone_utc_offset(3600);
            realm.commitTransaction();
            assertEquals("02/01/2024 00:59:59", UtilDateTime.getTimestampHumanReadable(camera, user));
        }
    }

    @Test
    public void deepLinkGivesCameraAndTimestampOnlyForCameraHistory() {
        // The route is in the URI fragment: camera_history, then the camera id, then an optional
        // timestamp.
        Map<String, String> params = UtilAndroid.getDeepLinkParams(
                Uri.parse("een://vendor.example/#/camera_history/100abcd/20240131235959.123"));
        assertEquals("100abcd", params.get("camera_id"));
        assertEquals("20240131235959.123", params.get("timestamp"));

        params = UtilAndroid.getDeepLinkParams(Uri.parse("een://vendor.example/#/camera_history/100abcd"));
        assertEquals("100abcd", params.get("camera_id"));
        // Without a third segment the map has no timestamp key at all, rather than an empty value.
        assertFalse(params.containsKey("timestamp"));

        // Any other route, or a URI with no fragment, gives an empty map.
        assertTrue(UtilAndroid.getDeepLinkParams(Uri.parse("een://vendor.example/#/dashboard/100abcd")).isEmpty());
        assertTrue(UtilAndroid.getDeepLinkParams(Uri.parse("een://sso_login")).isEmpty());
    }

    @Test
    public void ptzCommandIsTheBase64OfItsJson() throws Exception {
        // Base64.DEFAULT ends its output with a newline, so the expected string carries one.
        assertEquals("WyJzdGF0dXMiXQ==\n", UtilString.encodeCommandToBase64("[\"status\"]"));

        // String.format prints the floats as 0.04, 0.0 and -0.1, giving a JSON array of the
        // command name followed by an object of x, y and z.
        String command = String.format("[\"rel\", {\"x\":%s, \"y\":%s, \"z\":%s}]", 0.04f, 0f, -0.1f);
        String encoded = UtilString.encodeCommandToBase64(command);
        // Decoding and parsing back checks the round trip without depending on the exact Base64
        // text; the 1e-6 tolerance allows for float values read back as double.
        JSONArray decoded = new JSONArray(new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("rel", decoded.getString(0));
        assertEquals(0.04, decoded.getJSONObject(1).getDouble("x"), 1e-6);
        assertEquals(-0.1, decoded.getJSONObject(1).getDouble("z"), 1e-6);

        // Each number is zero-padded on the left to the given width: 9 becomes 09 and 5 becomes
        // 05.
        assertEquals("0905", UtilString.convertIntToString(9, 2) + UtilString.convertLongToString(5L, 2));
    }

    @Test
    public void headersGiveTheSessionIdAndThePreviewTimestamp() {
        Header[] headers = {
                new BasicHeader("Set-Cookie", "auth_key=abc; Path=/"),
                new BasicHeader("x-ee-timestamp", "pre:20240131235959.123"),
        };
        // With only an auth_key cookie, its value is returned as the session id; the pre: prefix
        // of the timestamp header is cut off.
        assertEquals("abc", UtilHeader.getVideoBankSessionId(headers));
        assertEquals("20240131235959.123", UtilHeader.getValueFor_X_EE_Timestamp_asPreview(headers));

        Header[] both = {
                new BasicHeader("Set-Cookie", "auth_key=abc; Path=/"),
                new BasicHeader("Set-Cookie", "videobank_sessionid=vbs; Path=/"),
                new BasicHeader("X-Ee-Timestamp", "20240131235959.000"),
        };
        // With both cookies in this order, the videobank_sessionid value is returned; the
        // timestamp header name here differs from the one above only in case and still matches.
        assertEquals("vbs", UtilHeader.getVideoBankSessionId(both));
        assertEquals("20240131235959.000", UtilHeader.getValueFor_X_EE_Timestamp_asPreview(both));

        Header[] none = {new BasicHeader("Content-Type", "image/jpeg")};
        // A missing cookie gives null but a missing timestamp gives an empty string, so each
        // result needs its own check.
        assertNull(UtilHeader.getVideoBankSessionId(none));
        assertEquals("", UtilHeader.getValueFor_X_EE_Timestamp_asPreview(none));
    }

    @Test
    public void searchFindsCamerasByNamePartIgnoringCase() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.deleteAll();
                r.createObject(EENCamera.class, "c1").setName("Front Door");
                r.createObject(EENCamera.class, "c2").setName("Garage");
                r.createObject(EENCamera.class, "c3").setName("back door");
            });

            // Padding and capitals in the query are ignored, so both door cameras match and Garage
            // does not. The expected order, back door before Front Door, is alphabetical ignoring
            // case; a case-sensitive sort would put Front Door first.
            SearchManager.get().setQuery(" DOOR ");
            assertEquals(Arrays.asList("back door", "Front Door"), names(SearchManager.get().getCamerasWithQuery(realm)));

            SearchManager.get().setQuery("lobby");
            assertTrue(SearchManager.get().getCamerasWithQuery(realm).isEmpty());

            // A null query is stored as an empty string, which matches every camera.
            SearchManager.get().setQuery(null);
            assertEquals("", SearchManager.get().getQuery());
            assertEquals(3, SearchManager.get().getCamerasWithQuery(realm).size());
        }
    }

    /**
     * Collects the names in list order so the search result and its order can be compared in one
     * assertion.
     */
    private static List<String> names(List<EENCamera> cameras) {
        List<String> names = new ArrayList<>();
        for (EENCamera camera : cameras) {
            names.add(camera.realmGet$name());
        }
        return names;
    }
}
