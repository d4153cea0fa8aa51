package com.velmetec.mobileapp.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Android plumbing: deep links and a result callback.
 */
public class UtilAndroid {
    //region Declaration
    private static final String PATH_CAMERA_HISTORY = "camera_history";
    //endregion

    //region Constructor
    private UtilAndroid() {
    }
    //endregion

    //region Public Methods
    /**
     * Reads a notification link of the form een://vendor.example/#/camera_history/&lt;esn&gt;/&lt;timestamp&gt;:
     * "camera_id" is the esn and "timestamp" the EEN timestamp, each present only when the link
     * holds it. Any other link gives an empty map.
     */
    public static Map<String, String> getDeepLinkParams(Uri uri) {
        Map<String, String> params = new HashMap<>();
        String fragment = uri.getFragment();
        if (fragment == null) {
            return params;
        }

        String[] segments = fragment.replaceAll("^/+", "").split("/");
        if (segments.length < 2 || !PATH_CAMERA_HISTORY.equals(segments[0]) || segments[1].isEmpty()) {
            return params;
        }
        params.put("camera_id", segments[1]);
        if (segments.length > 2 && !segments[2].isEmpty()) {
            params.put("timestamp", segments[2]);
        }
        return params;
    }
    //endregion

    //region Helper Classes
    /**
     * The outcome of an asynchronous fetch of a T; the fetched object itself is looked up again by
     * the caller.
     */
    public interface ObjectCallback<T> {
        void onSuccess();

        void onFailure();
    }
    //endregion
}
