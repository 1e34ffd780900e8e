/*
 * Bundles an animation id, an icon resource id and a type, and equality compares all three fields.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

data class SubtitleAnimationItem(
    val animationId: Int,
    val iconResId: Int,
    val animationType: SubtitleAnimationType
)
