/*
 * A single shared function that returns null for any text-effect item, so it matches the
 * item-to-nullable-value shape EffectContentTypeLambda accepts.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem

object EffectNullKeyLambda : (TextEffectItem) -> Any? { override fun invoke(item: TextEffectItem): Any? = null }
