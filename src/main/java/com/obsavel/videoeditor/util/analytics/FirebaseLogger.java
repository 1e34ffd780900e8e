/*
 * Forwards events to Firebase Analytics through one lazily created instance that is built from the
 * application and held in a static field.
 */
package com.obsavel.videoeditor.util.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obsavel.videoeditor.VideoEditorApplication;

public class FirebaseLogger {

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * The instance is created on first use from the application context and reused by every later
     * call.
     */
    private static FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(VideoEditorApplication.getInstance());
        }
        return firebaseAnalytics;
    }

    public static void logEvent2(String label, Bundle data) {
        getFirebaseAnalytics().logEvent(label, data);
    }

}
