/*
 * Holds four floats l, t, r and b as an immutable value that Java serialization can store and
 * restore.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import java.io.Serializable

/**
 * Serializable RectF proxy.
 */
data class RectFProxy(val l: Float, val t: Float, val r: Float, val b: Float) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
