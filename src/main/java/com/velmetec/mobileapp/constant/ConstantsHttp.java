package com.velmetec.mobileapp.constant;

/**
 * Constants shared by the HTTP helpers.
 */
public interface ConstantsHttp {
    /**
     * System property that, when set (e.g. "http://127.0.0.1:8080"), sends every request the app
     * builds to that one address instead of the service's hosts. Unset, the hosts stay.
     */
    String PROPERTY_SERVER_URL = "server.url";
}
