/*
 * Holds the application Context in static fields for use by the rest of the library; each
 * context-backed getter throws NullPointerException until setAppContext receives a non-null
 * context.
 */
package hl.productor.aveditor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

public class AppContextUtils {
    static Context s_context = null;
    static String s_packagename = "";

    private static void checkContextAvailable() {
        if (s_context == null) {
            throw new NullPointerException("s_context can not null");
        }
    }

    public static void setAppContext(Context app_context) {
        // Passing null clears the context but leaves the previously cached package name in place.
        s_context = app_context;
        if (s_context != null) {
            s_packagename = s_context.getPackageName();
        }
    }

    public static Context getAppContext() {
        checkContextAvailable();
        return s_context;
    }

    public static Resources getResources() {
        checkContextAvailable();
        return s_context.getResources();
    }

    public static ContentResolver getAppContentResolver() {
        checkContextAvailable();
        if (s_context != null) {
            return s_context.getContentResolver();
        }

        return null;
    }

    public static String getAppPrivateFileDir(String type) {
        checkContextAvailable();
        // getExternalFilesDir returns null when shared storage is unavailable, and this call then
        // throws NullPointerException.
        return s_context.getExternalFilesDir(type).getAbsolutePath();
    }

    public static String getAppPackageName() {
        return s_packagename;
    }
}
