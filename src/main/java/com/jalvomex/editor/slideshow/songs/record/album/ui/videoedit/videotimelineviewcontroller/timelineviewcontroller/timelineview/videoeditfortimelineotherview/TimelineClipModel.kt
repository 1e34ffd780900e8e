package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

/**
 * Data model representing a single clip in the timeline.
 * Time values are in seconds.
 */
data class TimelineClipModel(
    val clip: YZPlayerClip,
    val startSecond: Float,
    /** Duration in the track in seconds, at least 0.1. */
    val durationSecond: Float,
    val mediaType: YZPlayerClipMediaType,
    val isSelected: Boolean = false,
) {
    companion object {
        fun fromClip(
            clip: YZPlayerClip,
            selectedClip: YZPlayerClip? = null,
        ): TimelineClipModel {
            // The duration is clamped to at least 0.1, so a clip whose track out is at or before
            // its track in still gets a width. For example, in 5 and out 5 gives 0.1. Selection
            // uses equality, so a null selectedClip selects nothing.
            return TimelineClipModel(
                clip = clip,
                startSecond = clip.clipInTrackIn,
                durationSecond = (clip.clipInTrackOut - clip.clipInTrackIn)
                    .coerceAtLeast(0.1f),
                mediaType = clip.mediaType,
                isSelected = clip == selectedClip,
            )
        }
    }
}
