/*
 * Holds shared Compose colour and dp size constants as top-level values.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * ARGB literals with FF alpha, so every colour here is fully opaque.
 */
val EditBgColor = Color(0xFF202020)
val EditBarColor = Color(0xFF202020)
val EditToolTextColor = Color(0xFFFFFFFF)
val EditToolSelectedColor = Color(0xFF1092E4)
val ExportBtnColor = Color(0xFF1092E4)
val SliderThumbColor = Color(0xFF1092E4)
val SliderActiveColor = Color(0xFF1092E4)
val SliderInactiveColor = Color(0xFF5F5B68)
val PanelBgColor = Color(0xFF282727)
/**
 * Density-independent sizes that scale with screen density.
 */
val NavBarHeight = 44.dp
val L1ToolbarHeight = 92.dp
val ToolIconSize = 58.dp
val ToolIconImgSize = 28.dp
val TimelineAreaHeight = 192.dp
