/*
 * Builds the full addresses of the service's endpoints. Each public method appends a fixed path to
 * url_base. url_base returns the server.url system property when it is set. Otherwise it composes
 * an https address from the brand subdomain read through UtilConstants. The subdomain is read
 * again on every call, so a subdomain stored with changeUrlSubdomain applies to the next address
 * built. A Context is needed only for that lookup.
 */
package com.velmetec.mobileapp.constant;

import android.content.Context;

/**
 * The service's addresses, built on the stored brand subdomain:
 * https://&lt;subdomain&gt;.camcloud.example/g/... . The system property
 * {@link ConstantsHttp#PROPERTY_SERVER_URL} replaces the host part when set.
 */
public class ConstantsHttp2 implements ConstantsHttp {
    //region Constructor
    private ConstantsHttp2() {
    }
    //endregion

    //region Public Methods
    public static String url_base(Context context) {
        String server = System.getProperty(PROPERTY_SERVER_URL);
        // An empty property counts as unset, so the stored subdomain is used.
        if (server != null && !server.isEmpty()) {
            return server;
        }
        // The base has no trailing slash, which is why every path below begins with one.
        return "https://" + UtilConstants.getUrlSubdomain(context) + ".camcloud.example";
    }

    public static String url_aaa_changepassword(Context context) {
        return url_base(context) + "/g/aaa/change_password";
    }

    public static String url_aaa_logout(Context context) {
        return url_base(context) + "/g/aaa/logout";
    }

    public static String url_aaa_switch_account(Context context) {
        return url_base(context) + "/g/aaa/switch_account";
    }

    public static String url_is_auth(Context context) {
        return url_base(context) + "/g/aaa/isauth";
    }

    public static String url_user(Context context) {
        return url_base(context) + "/g/user";
    }

    public static String url_list_users(Context context) {
        return url_base(context) + "/g/user/list";
    }

    public static String url_users_terms(Context context) {
        return url_base(context) + "/g/user/terms";
    }

    public static String url_push_token(Context context) {
        return url_base(context) + "/g/user/push_token";
    }

    public static String url_account(Context context) {
        return url_base(context) + "/g/account";
    }

    public static String url_list_accounts(Context context) {
        return url_base(context) + "/g/account/list";
    }

    public static String url_device(Context context) {
        return url_base(context) + "/g/device";
    }

    /**
     * Both url_list_devices ("/g/list/devices") and url_device_list ("/g/device/list") exist as
     * separate paths, so callers must pick the one their request expects.
     */
    public static String url_list_devices(Context context) {
        return url_base(context) + "/g/list/devices";
    }

    public static String url_device_list(Context context) {
        return url_base(context) + "/g/device/list";
    }

    /**
     * The flag picks the path: true gives ".../g/device/all_on" and false gives
     * ".../g/device/all_off".
     */
    public static String url_all_on_off(Context context, boolean turningOn) {
        return url_base(context) + (turningOn ? "/g/device/all_on" : "/g/device/all_off");
    }

    public static String url_camera_command(Context context) {
        return url_base(context) + "/g/device/command";
    }

    public static String url_managed_switch_list(Context context) {
        return url_base(context) + "/g/managed_switch/list";
    }

    public static String url_managed_switch_control(Context context) {
        return url_base(context) + "/g/managed_switch/control";
    }

    public static String url_layout(Context context) {
        return url_base(context) + "/g/layout";
    }

    public static String url_list_layouts(Context context) {
        return url_base(context) + "/g/layout/list";
    }

    public static String url_metric_camera_bandwidth(Context context) {
        return url_base(context) + "/g/metric/camerabandwidth";
    }

    public static String url_metric_bridge_bandwidth(Context context) {
        return url_base(context) + "/g/metric/bridgebandwidth";
    }

    public static String url_feedback(Context context) {
        return url_base(context) + "/g/feedback";
    }

    /**
     * These asset paths sit directly under the base, not under "/g" like the API calls above.
     */
    public static String url_asset_prev(Context context) {
        return url_base(context) + "/asset/prev/image.jpeg";
    }

    public static String url_asset_after(Context context) {
        return url_base(context) + "/asset/after/image.jpeg";
    }

    public static String url_asset_asset(Context context) {
        return url_base(context) + "/asset/asset/image.jpeg";
    }

    public static String url_asset_list_video(Context context) {
        return url_base(context) + "/asset/list/video";
    }
    //endregion
}
