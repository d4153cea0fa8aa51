package com.lornelix.eensdk.android.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lornelix.eensdk.android.model.EENMediaItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the stream address of a media item. Both kinds use the item's base URL, the path
 * {@code /asset/play/video.flv}, the camera id as {@code id} and the auth token as {@code A}
 * (left out when the item has none):
 * <ul>
 * <li>recorded (start and end set): {@code <baseUrl>/asset/play/video.flv?id=<cameraId>
 * &start_timestamp=<start>&end_timestamp=<end>&A=<token>}, times as UTC
 * {@code yyyyMMddHHmmss.SSS}, e.g. {@code 20240301120000.000};</li>
 * <li>live (start and end both null): {@code <baseUrl>/asset/play/video.flv?id=<cameraId>
 * &start_timestamp=stream_<now in epoch ms>&A=<token>}, the stream of the camera from now on.</li>
 * </ul>
 * The container is always FLV: the item carries no video format, and FLV is what the app asks
 * for by default and what the progressive extractors read. Values are URL-encoded. An item with
 * only one of the two times counts as recorded, as in EENMediaPlayer's controls.
 */
public final class UriBuilder {
    private static final String PATH = "asset/play/video.flv";
    private static final String PATTERN_TIMESTAMP = "yyyyMMddHHmmss.SSS";
    private static final String LIVE_PREFIX = "stream_";

    private final EENMediaItem _item;

    public UriBuilder(EENMediaItem item) {
        _item = item;
    }

    public Uri getVideoUri() {
        Uri.Builder builder = Uri.parse(_item.getBaseUrl()).buildUpon()
                .appendEncodedPath(PATH)
                .appendQueryParameter("id", _item.getCameraId());

        if (_item.getStartTime() == null && _item.getEndTime() == null) {
            builder.appendQueryParameter("start_timestamp", LIVE_PREFIX + System.currentTimeMillis());
        } else {
            builder.appendQueryParameter("start_timestamp", formatTimestamp(_item.getStartTime()))
                    .appendQueryParameter("end_timestamp", formatTimestamp(_item.getEndTime()));
        }

        if (!TextUtils.isEmpty(_item.getAuthToken()))
            builder.appendQueryParameter("A", _item.getAuthToken());

        return builder.build();
    }

    /**
     * A missing time gives an empty value.
     */
    private static String formatTimestamp(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_TIMESTAMP, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
