/*
 * Keeps the app's settings and sign-in data in one private SharedPreferences file, reached through
 * the application context on every call. Getters return a fixed default when a key was never
 * written. Each update writes through an editor with apply, so the new value reads back at once
 * while the disk write happens in the background. The recent e-mails live as one newline-joined
 * string that getRecentEmails splits and updateUserEmailId rebuilds.
 */
package com.velmetec.mobileapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmetec.mobileapp.constant.Constants;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The app's stored preferences, one getter and one update method per value.
 */
public class UtilSharedPrefs {
    //region Declaration
    private static final String PREFS_NAME = "EagleEyePrefs";
    /**
     * These strings are the names stored on the device; changing one leaves values saved under the
     * old name unread.
     */
    private static final String KEY_URL_SUBDOMAIN = "UrlSubdomain";
    private static final String KEY_USER_EMAIL_ID = "UserEmailId";
    private static final String KEY_RECENT_EMAILS = "RecentEmails";
    private static final String KEY_VIDEO_BANK_SESSION_ID = "VideoBankSessionId";
    private static final String KEY_AUTH_KEY = "AuthKey";
    private static final String KEY_IS_MASTER_ACCOUNT = "IsMasterAccount";
    private static final String KEY_IS_SHAKE_TO_DEMO_ENABLED = "IsShakeToDemoEnabled";
    private static final String KEY_SHAKE_TO_DEMO_EMAIL = "ShakeToDemoEmail";
    private static final String KEY_VIDEO_FORMAT_OVERRIDE = "VideoFormatOverride";
    private static final String KEY_PLAY_ON_MOBILE_DATA = "PlayOnMobileData";
    /** The subdomain used before any login has stored one. */
    private static final String DEFAULT_URL_SUBDOMAIN = "login";
    /**
     * The recent list is cut to this many entries, the oldest dropped first.
     */
    private static final int RECENT_EMAILS_MAX = 5;
    //endregion

    //region Constructor
    private UtilSharedPrefs() {
    }
    //endregion

    //region Public Methods
    public static String getUrlSubdomain(Context context) {
        return prefs(context).getString(KEY_URL_SUBDOMAIN, DEFAULT_URL_SUBDOMAIN);
    }

    public static void updateUrlSubdomain(Context context, String subdomain) {
        prefs(context).edit().putString(KEY_URL_SUBDOMAIN, subdomain).apply();
    }

    public static String getUserEmailId(Context context) {
        // Empty string, not null, when no one has signed in.
        return prefs(context).getString(KEY_USER_EMAIL_ID, "");
    }

    /**
     * Stores the signed-in e-mail and puts it first in the recent e-mails.
     */
    public static void updateUserEmailId(Context context, String email) {
        LinkedList<String> recentEmails = getRecentEmails(context);
        // Removing first moves a repeat to the front instead of listing it twice: [b, a] signing
        // in with a becomes [a, b].
        recentEmails.remove(email);
        recentEmails.addFirst(email);
        // With five stored and a new address added the list reaches six, and the last, oldest
        // entry is dropped.
        while (recentEmails.size() > RECENT_EMAILS_MAX) {
            recentEmails.removeLast();
        }
        // Both keys go in one editor, so the current e-mail and the list are saved together.
        prefs(context).edit()
                .putString(KEY_USER_EMAIL_ID, email)
                .putString(KEY_RECENT_EMAILS, String.join("\n", recentEmails))
                .apply();
    }

    /**
     * The e-mails signed in with, newest first.
     */
    public static LinkedList<String> getRecentEmails(Context context) {
        String emails = prefs(context).getString(KEY_RECENT_EMAILS, "");
        LinkedList<String> recentEmails = new LinkedList<>();
        // Splitting an empty string would give one empty entry, so an unset value yields an empty
        // list instead.
        if (!emails.isEmpty()) {
            recentEmails.addAll(Arrays.asList(emails.split("\n")));
        }
        // A new list on each call; callers, updateUserEmailId included, may change it without
        // touching what is stored.
        return recentEmails;
    }

    public static String getVideoBankSessionId(Context context) {
        return prefs(context).getString(KEY_VIDEO_BANK_SESSION_ID, "");
    }

    public static void updateVideoBankSessionId(Context context, String sessionId) {
        prefs(context).edit().putString(KEY_VIDEO_BANK_SESSION_ID, sessionId).apply();
    }

    public static void updateAuthKey(Context context, String authKey) {
        prefs(context).edit().putString(KEY_AUTH_KEY, authKey).apply();
    }

    public static void updateIsMasterAccount(Context context, boolean isMasterAccount) {
        prefs(context).edit().putBoolean(KEY_IS_MASTER_ACCOUNT, isMasterAccount).apply();
    }

    public static void updateIsShakeToDemoEnabled(Context context, boolean isEnabled) {
        prefs(context).edit().putBoolean(KEY_IS_SHAKE_TO_DEMO_ENABLED, isEnabled).apply();
    }

    public static String getShakeToDemoEmail(Context context) {
        // Falls back to Constants.DEMO_EMAIL until another address is stored.
        return prefs(context).getString(KEY_SHAKE_TO_DEMO_EMAIL, Constants.DEMO_EMAIL);
    }

    /**
     * "default" when no format is chosen in the settings.
     */
    public static String getVideoFormatOverride(Context context) {
        return prefs(context).getString(KEY_VIDEO_FORMAT_OVERRIDE, "default");
    }

    public static void updateVideoFormatOverride(Context context, String videoFormat) {
        prefs(context).edit().putString(KEY_VIDEO_FORMAT_OVERRIDE, videoFormat).apply();
    }

    public static boolean getPlayOnMobileData(Context context) {
        // Playback on mobile data stays off until enabled.
        return prefs(context).getBoolean(KEY_PLAY_ON_MOBILE_DATA, false);
    }

    public static void updatePlayOnMobileData(Context context, boolean playOnMobileData) {
        prefs(context).edit().putBoolean(KEY_PLAY_ON_MOBILE_DATA, playOnMobileData).apply();
    }
    //endregion

    //region Helper Methods
    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; every method opens the same name, so all of
        // them share one store.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    //endregion
}
