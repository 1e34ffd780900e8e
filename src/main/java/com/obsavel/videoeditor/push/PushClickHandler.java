/*
 * Opens a clicked push target by turning the value into a URI and starting whatever activity
 * handles a VIEW intent for it.
 */
package com.obsavel.videoeditor.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PushClickHandler {
    // Opens the target carried by a clicked push message
    public static void openTarget(final Context mContext, String value) {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because callers may pass a Service rather than an Activity context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri url = Uri.parse(value);
        notificationIntent.setData(url);
        // Throws ActivityNotFoundException when no installed activity handles the URI.
        mContext.startActivity(notificationIntent);

    }

}
