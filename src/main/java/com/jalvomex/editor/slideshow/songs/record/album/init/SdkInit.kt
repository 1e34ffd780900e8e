/*
 * Runs each given Sdk's init with the same context, in argument order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context

object SdkInit {
    fun init(context: Context, vararg sdks: Sdk) {
        for (sdk in sdks) {
            sdk.init(context)
        }
    }
}
