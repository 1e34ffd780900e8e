/*
 * Picks one of three APNG data locations: file path, asset path, or raw resource id.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.annotation.RawRes

sealed interface ApngSource {
    data class File(val path: String) : ApngSource
    data class Asset(val path: String) : ApngSource
    data class Res(@RawRes val resId: Int) : ApngSource
}
