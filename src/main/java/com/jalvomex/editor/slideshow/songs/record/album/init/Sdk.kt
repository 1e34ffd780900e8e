/*
 * The shared contract for each startup component: a single init call that receives a Context.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context

/** One SDK started by SdkInit from App.onCreate. */
interface Sdk {
    fun init(context: Context)
}
