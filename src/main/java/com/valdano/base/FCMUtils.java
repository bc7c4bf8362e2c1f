/*
 * Saves and reads a single FCM token in the default shared preferences under the key "fcm_token";
 * apply() writes in the background, and getFcmToken returns null when no token has been saved.
 */
package com.valdano.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility class that handles various FCM related operations
 */
public class FCMUtils {

    private static final String FCM_TOKEN = "fcm_token";

    public static void saveFcmToken(Context context, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(FCM_TOKEN, token).apply();
    }

    public static String getFcmToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(FCM_TOKEN, null);
    }
}
