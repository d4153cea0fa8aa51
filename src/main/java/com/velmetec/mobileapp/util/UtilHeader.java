package com.velmetec.mobileapp.util;

import org.apache.http.Header;

/**
 * Values the service sends in response headers.
 */
public class UtilHeader {
    //region Declaration
    private static final String HEADER_SET_COOKIE = "Set-Cookie";
    private static final String HEADER_X_EE_TIMESTAMP = "X-Ee-Timestamp";
    /** The session cookie's two names; both carry the same value. */
    private static final String COOKIE_VIDEOBANK_SESSIONID = "videobank_sessionid";
    private static final String COOKIE_AUTH_KEY = "auth_key";
    //endregion

    //region Constructor
    private UtilHeader() {
    }
    //endregion

    //region Public Methods
    /**
     * The session id a login response sets as a cookie: videobank_sessionid, else auth_key; null
     * when neither is set.
     */
    public static String getVideoBankSessionId(Header[] headers) {
        String authKey = null;
        for (Header header : headers) {
            if (!HEADER_SET_COOKIE.equalsIgnoreCase(header.getName())) {
                continue;
            }
            // "name=value; Path=/; ..." : only the first pair is the cookie itself
            String pair = header.getValue().split(";", 2)[0];
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String name = pair.substring(0, equals).trim();
            String value = pair.substring(equals + 1).trim();
            if (COOKIE_VIDEOBANK_SESSIONID.equals(name)) {
                return value;
            }
            if (COOKIE_AUTH_KEY.equals(name) && authKey == null) {
                authKey = value;
            }
        }
        return authKey;
    }

    /**
     * The EEN timestamp of the image an asset response carries. The X-Ee-Timestamp header holds
     * it after the asset class, as "pre:20240131235959.123", or alone; "" without the header.
     */
    public static String getValueFor_X_EE_Timestamp_asPreview(Header[] headers) {
        for (Header header : headers) {
            if (HEADER_X_EE_TIMESTAMP.equalsIgnoreCase(header.getName())) {
                String value = header.getValue().trim();
                return value.substring(value.lastIndexOf(':') + 1);
            }
        }
        return "";
    }
    //endregion
}
