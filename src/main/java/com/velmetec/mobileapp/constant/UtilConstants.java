package com.velmetec.mobileapp.constant;

import android.content.Context;

import com.velmetec.mobileapp.util.UtilSharedPrefs;

/**
 * The account's brand subdomain, which every API, video and event address is built on.
 */
public class UtilConstants {
    //region Constructor
    private UtilConstants() {
    }
    //endregion

    //region Public Methods
    public static String getUrlSubdomain(Context context) {
        return UtilSharedPrefs.getUrlSubdomain(context);
    }

    /**
     * The same stored value as UtilSharedPrefs.updateUrlSubdomain; a null or empty subdomain keeps
     * the current one.
     */
    public static void changeUrlSubdomain(Context context, String subdomain) {
        if (subdomain == null || subdomain.isEmpty()) {
            return;
        }
        UtilSharedPrefs.updateUrlSubdomain(context, subdomain);
    }
    //endregion
}
