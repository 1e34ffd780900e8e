/*
 * Fixed tab ids, all zero or negative; the view model treats positive ids as downloaded packs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

object StickerTabId {
    const val PHOTO_ALBUM = -9
    const val RECENT = 0
    const val ANIMATION = -2
    const val EMOJI_FACE = -1
}
