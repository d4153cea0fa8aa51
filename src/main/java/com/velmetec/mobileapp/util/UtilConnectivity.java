package com.velmetec.mobileapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection, and whether the video settings allow playing on it: Wi-Fi (or
 * Ethernet) always, mobile data only when "play on mobile data" is on.
 */
public class UtilConnectivity {
    //region Constructor
    private UtilConnectivity() {
    }
    //endregion

    //region Public Methods
    public static boolean isConnectedWifiOrData(Context context) {
        return isConnectedWifi(context) || isConnectedData(context);
    }

    /**
     * True on Wi-Fi, or on mobile data when the settings allow playing on it.
     */
    public static boolean isConnectedBasedOnSettings(Context context) {
        return isConnectedWifi(context)
                || (isConnectedData(context) && UtilSharedPrefs.getPlayOnMobileData(context));
    }

    /**
     * True when only mobile data is up and the settings do not allow playing on it.
     */
    public static boolean isConnectedButNotConnectedBasedOnSettings(Context context) {
        return isConnectedWifiOrData(context) && !isConnectedBasedOnSettings(context);
    }
    //endregion

    //region Helper Methods
    private static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    private static boolean isConnectedData(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
    //endregion
}
