/*
 * Persists two booleans, a subscription flag and an in-app purchase flag, in the private
 * "user_info" SharedPreferences file.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages SharedPreferences state for Google Play subscription and in-app purchase status.
 */
public class PurchaseStateStore {

    private static final String PREF_ID = "user_info";
    private static final String GOOGLE_PLAY_SUB_1001 = "google_play_sub_1001";
    private static final String GOOGLE_PLAY_INAPP_1002 = "google_play_inapp_1002";

    public static void setGooglePlaySub(Context context, Boolean state) {
        // apply() writes to disk asynchronously, but a get right after it already sees the new
        // value in memory. putBoolean unboxes the Boolean, so state must not be null.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(GOOGLE_PLAY_SUB_1001, state);
        editor.apply();
    }

    public static Boolean getGooglePlaySub(Context context) {
        // Returns false when the key was never written.
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getBoolean(GOOGLE_PLAY_SUB_1001, false);
    }

    public static void setGooglePlayInApp(Context context, Boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit();
        editor.putBoolean(GOOGLE_PLAY_INAPP_1002, state);
        editor.apply();
    }

    public static Boolean getGooglePlayInApp(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getBoolean(GOOGLE_PLAY_INAPP_1002, false);
    }
}
