/*
 * Holds an x, y float pair as an immutable value that Java serialization can store and restore.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import java.io.Serializable

/**
 * Serializable PointF proxy.
 */
data class PointFProxy(val x: Float, val y: Float) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
