/*
 * Bundles a list of YZPlayerClip items with a list of float pairs as one immutable value; nothing
 * enforces equal list lengths.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip

data class ArrayWithSnapshots(
    val clips: List<YZPlayerClip>,
    val times: List<Pair<Float, Float>>
)
