/*
 * Immutable value of an image path, optional position and size, rotation, alpha and trackOut; pos
 * and size may be null, so readers must handle their absence.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF

data class ImageWmSnapshot(
    val path: String,
    val pos: PointF?,
    val size: SizeF?,
    val rotate: Float,
    val alpha: Float,
    val trackOut: Float
)
