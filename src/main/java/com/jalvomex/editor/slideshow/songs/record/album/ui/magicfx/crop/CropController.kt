/*
 * Holds crop view state as Compose MutableState values, so composables reading scale, offset, view
 * size or crop box recompose when they change. The bitmap and aspect ratio are plain fields and
 * trigger no recomposition.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize

class CropController {
    var scale: MutableState<Float> = mutableStateOf(1f)
    var offset: MutableState<Offset> = mutableStateOf(Offset.Zero)
    var viewSize: MutableState<IntSize> = mutableStateOf(IntSize.Zero)
    var cropBoxRect: MutableState<Rect> = mutableStateOf(Rect.Zero)
    var sourceBitmap: Bitmap? = null
    var currentAspectRatio: Float = 0f
}
