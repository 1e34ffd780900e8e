package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB; a leading 0xFF means fully opaque.
 */
internal val CoverBgColor = Color(0xFF282727)
internal val CoverSegmentBgColor = Color(0x1AD8D8D8) // rgba(216,216,216,0.10)
internal val CoverTipTextColor = Color(0xFF999999)
internal val CoverThumbBorderColor = Color(0xFF444444)
