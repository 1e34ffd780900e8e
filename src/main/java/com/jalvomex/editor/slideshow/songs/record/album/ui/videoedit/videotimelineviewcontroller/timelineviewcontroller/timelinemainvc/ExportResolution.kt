/*
 * Pairs each export resolution's display label with its YZResolutionMode. The entries are declared
 * in ascending order from 480P to 4K.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZResolutionMode

enum class ExportResolution(
    val label: String,
    val sdkMode: YZResolutionMode
) {
    P480("480P", YZResolutionMode.Mode480P),
    P720("720P", YZResolutionMode.Mode720P),
    P1080("1080P", YZResolutionMode.Mode1080P),
    P4K("4K", YZResolutionMode.Mode4K)
}
