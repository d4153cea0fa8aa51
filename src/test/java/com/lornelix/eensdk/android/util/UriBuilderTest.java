/*
 * Checks the playback address UriBuilder makes from an EENMediaItem. A recorded item gets the
 * video.flv path on the item's host, with its id, its start and end timestamps as UTC text, and
 * its auth token under A. A live item gets a start of stream_ followed by the current milliseconds
 * and no end. Each case builds the item through its builder, calls getVideoUri once and reads the
 * query parameters back from the parsed Uri.
 */
package com.lornelix.eensdk.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.lornelix.eensdk.android.model.EENMediaItem;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stream addresses built for recorded and live items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriBuilderTest {
    private static final String BASE_URL = "https://carrier.videocloud.example";

    @Test
    public void recordedItem_givesRangeInUtcAndEncodedToken() {
        // 2024-03-01 12:00:00.000 UTC and five minutes and half a second later
        Date start = new Date(1709294400000L);
        Date end = new Date(1709294700500L);
        // The token holds = and &, which must be percent-encoded inside a query. getQueryParameter
        // decodes them again, so the exact match shows the value survives the round trip.
        EENMediaItem item = EENMediaItem.Builder.builderForHistoricalItem("100abcde", BASE_URL, start, end)
                .setAuthToken("c2Vzc2lvbg==&x")
                .setApiKey("key")
                .build();

        Uri uri = new UriBuilder(item).getVideoUri();

        assertEquals("https", uri.getScheme());
        assertEquals("carrier.videocloud.example", uri.getHost());
        assertEquals("/asset/play/video.flv", uri.getPath());
        assertEquals("100abcde", uri.getQueryParameter("id"));
        assertEquals("20240301120000.000", uri.getQueryParameter("start_timestamp"));
        assertEquals("20240301120500.500", uri.getQueryParameter("end_timestamp"));
        assertEquals("c2Vzc2lvbg==&x", uri.getQueryParameter("A"));
    }

    @Test
    public void liveItem_startsAtStreamNowWithoutEnd() {
        EENMediaItem item = EENMediaItem.Builder.builderForLiveItem("100abcde", BASE_URL)
                .setAuthToken("token")
                .build();

        // Reading the clock before and after the call bounds the now that UriBuilder embeds, so
        // the check holds without freezing time.
        long before = System.currentTimeMillis();
        Uri uri = new UriBuilder(item).getVideoUri();
        long after = System.currentTimeMillis();

        assertEquals("/asset/play/video.flv", uri.getPath());
        assertEquals("100abcde", uri.getQueryParameter("id"));
        String start = uri.getQueryParameter("start_timestamp");
        assertTrue(start, start.matches("stream_\\d+"));
        long startMs = Long.parseLong(start.substring("stream_".length()));
        assertTrue(startMs >= before && startMs <= after);
        assertNull(uri.getQueryParameter("end_timestamp"));
        assertEquals("token", uri.getQueryParameter("A"));
    }

    @Test
    public void itemWithOneTime_countsAsRecorded_andNoTokenLeavesOutA() {
        EENMediaItem item = EENMediaItem.Builder.builderForHistoricalItem("100abcde", BASE_URL, new Date(1709294400000L), null)
                .build();

        Uri uri = new UriBuilder(item).getVideoUri();

        assertEquals("20240301120000.000", uri.getQueryParameter("start_timestamp"));
        // A missing end time still writes the parameter, as an empty value, whereas the live item
        // leaves it out entirely.
        assertEquals("", uri.getQueryParameter("end_timestamp"));
        assertNull(uri.getQueryParameter("A"));
    }
}
