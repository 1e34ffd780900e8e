/*
 * Shows short or long toasts from plain text or a string resource, always through the application
 * context from App.get().
 */
package com.jalvomex.editor.slideshow.songs.record.album.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.jalvomex.editor.slideshow.songs.record.album.App

object ToastUtils {
    /**
     * Toast.makeText needs a thread with a Looper, so these are called from the main thread.
     */
    fun show(message: String) {
        Toast.makeText(App.get(), message, Toast.LENGTH_SHORT).show()
    }

    fun show(@StringRes resId: Int) {
        Toast.makeText(App.get(), resId, Toast.LENGTH_SHORT).show()
    }

    fun showLong(message: String) {
        Toast.makeText(App.get(), message, Toast.LENGTH_LONG).show()
    }

    fun showLong(@StringRes resId: Int) {
        Toast.makeText(App.get(), resId, Toast.LENGTH_LONG).show()
    }
}
