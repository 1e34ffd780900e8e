/*
 * Holds a w, h float pair as an immutable value that Java serialization can store and restore.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import java.io.Serializable

/**
 * Serializable SizeF proxy.
 */
data class SizeFProxy(val w: Float, val h: Float) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
