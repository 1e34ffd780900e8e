/*
 * Defines the fixed option lists for the text editor: a 27-color palette, ten fonts, eleven
 * bundled subtitle effects with their asset names, and three animation lists for entrance, exit
 * and looping motion. Each list is a top-level read-only val, and each entry carries an integer id
 * next to its color, path or drawable. The lists hold no references to one another, so any pairing
 * between them, such as effect items with asset names, rests only on matching order and count.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Ids run from 0 to 26 in list order, so each entry's id equals its index and either one finds the
 * same color; append new colors with the next id to keep that true. Every value is a 32-bit ARGB
 * literal with alpha 0xFF, so every color is fully opaque.
 */
val PlayerColors = listOf(
    TextColorItem(0, Color.White),
    TextColorItem(1, Color.Black),
    TextColorItem(2, Color(0xFF3797F2)),
    TextColorItem(3, Color(0xFF6AC251)),
    TextColorItem(4, Color(0xFFFECA5A)),
    TextColorItem(5, Color(0xFFFC8E31)),
    TextColorItem(6, Color(0xFFED4A57)),
    TextColorItem(7, Color(0xFFD40568)),
    TextColorItem(8, Color(0xFFA008B7)),
    TextColorItem(9, Color(0xFFEB0114)),
    TextColorItem(10, Color(0xFFF28390)),
    TextColorItem(11, Color(0xFFFFD1D4)),
    TextColorItem(12, Color(0xFFFFDCB4)),
    TextColorItem(13, Color(0xFFFFC482)),
    TextColorItem(14, Color(0xFFD28F47)),
    TextColorItem(15, Color(0xFF99643A)),
    TextColorItem(16, Color(0xFF442123)),
    TextColorItem(17, Color(0xFF1B4A28)),
    TextColorItem(18, Color(0xFF262626)),
    TextColorItem(19, Color(0xFF363636)),
    TextColorItem(20, Color(0xFF555555)),
    TextColorItem(21, Color(0xFF737373)),
    TextColorItem(22, Color(0xFF999999)),
    TextColorItem(23, Color(0xFFB2B2B2)),
    TextColorItem(24, Color(0xFFC7C7C7)),
    TextColorItem(25, Color(0xFFDADADA)),
    TextColorItem(26, Color(0xFFEFEFEF)),

)

/**
 * Ids run from 1 to 10 rather than from 0 as in the palette, so each id is one more than its
 * index. The first entry is the only one with a null fontPath, and the others give relative paths
 * under fonts/. Code that loads a font from fontPath must therefore handle null.
 */
val LocalFontItems = listOf(
    TextFontItem(id = 1, fontName = "Helvetica", fontImageRes = R.drawable.bg_font_1, fontPath = null),
    TextFontItem(
        id = 2,
        fontName = "Lobster 1.4",
        fontPath = "fonts/cyrillic_font_lobster.ttf",
        fontImageRes = R.drawable.bg_font_2
    ),
    TextFontItem(id = 3,
        fontName = "Didot",
        fontPath = "fonts/didot.ttf",
        fontImageRes = R.drawable.bg_font_3),
    TextFontItem(id = 4,
        fontName = "TitanOne",
        fontPath = "fonts/TitanOne-Regular.ttf",
        fontImageRes = R.drawable.bg_font_4),
    TextFontItem(id = 5,
        fontName = "CinzelDecorative-Regular",
        fontPath = "fonts/CinzelDecorative-Regular.ttf",
        fontImageRes = R.drawable.bg_font_5),
    TextFontItem(
        id = 6,
        fontName = "PoiretOne-Regular",
        fontPath = "fonts/PoiretOne-Regular.ttf",
        fontImageRes = R.drawable.bg_font_6
    ),
    TextFontItem(
        id = 7,
        fontName = "Playball-Regular",
        fontPath = "fonts/Playball-Regular.ttf",
        fontImageRes = R.drawable.bg_font_7
    ),
    TextFontItem(
        id = 8,
        fontName = "ArchitectsDaughter-Regular",
        fontPath = "fonts/ArchitectsDaughter-Regular.ttf",
        fontImageRes = R.drawable.bg_font_8
    ),
    TextFontItem(
        id = 9,
        fontName = "AmaticSC-Bold",
        fontPath = "fonts/AmaticSC-Bold.ttf",
        fontImageRes = R.drawable.bg_font_9
    ),
    TextFontItem(id = 10,
        fontName = "PermanentMarker-Regular",
        fontPath = "fonts/PermanentMarker-Regular.ttf",
        fontImageRes = R.drawable.bg_font_10)
)

/**
 * Holds eleven entries: id 0 titled None, then ids 80200 to 80209 in ascending order. Each sets
 * status DOWNLOADED and isLocal true, which replace the TextEffectItem defaults of NEED_DOWNLOAD
 * and false. Each leaves fxPath, iconUrl and iconResId null.
 */
val LocalSubtitleEffectItems = listOf(
    TextEffectItem(id = 0, title = "None", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80200, title = "彩虹", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80201, title = "抖动字幕", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80202, title = "橄榄枝", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80203, title = "回弹", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80204, title = "向左滚动", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80205, title = "启程", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80206, title = "清新", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80207, title = "雾气", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80208, title = "小恶魔", status = DownloadStatus.DOWNLOADED, isLocal = true),
    TextEffectItem(id = 80209, title = "Melt Away", status = DownloadStatus.DOWNLOADED, isLocal = true),)

/**
 * Holds ten names, one for each entry after None in LocalSubtitleEffectItems. Neither list holds a
 * key to the other, so a match by position, such as the first name with id 80200, works only while
 * both lists keep the same order. Adding an effect means adding to both lists.
 */
val LocalSubtitleEffectAssetNames = listOf(
    "caihong",
    "doudong_4",
    "ganlan",
    "neizhi_hutan",
    "neizhi_gundong",
    "qicheng",
    "qingxin_6",
    "wuqi",
    "xiao_emo",
    "melt_away",
)

/**
 * Lists the entrance options: ids 0 to 7 in list order, all of type BASIC. Id 0 uses the same
 * no-animation icon as the first exit option.
 */
val SubtitleInAnimationItems = listOf(
    SubtitleAnimationItem(0, R.drawable.ic_basic_annimation_no_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(1, R.drawable.ic_basic_annimation_fade_out_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(2, R.drawable.ic_basic_annimation_zoom_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(3, R.drawable.ic_basic_annimation_narrow_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(4, R.drawable.ic_basic_annimation_right_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(5, R.drawable.ic_basic_annimation_left_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(6, R.drawable.ic_basic_annimation_top_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(7,
        R.drawable.ic_basic_annimation_down_n, SubtitleAnimationType.BASIC)
)

/**
 * The exit options share only id 0 with the entrance list and otherwise use ids 8 to 14. Their
 * order is 0, 8, 9, 10, 12, 11, 14, 13, so from position 4 onward a lookup by index and a lookup
 * by id return different entries.
 */
val SubtitleOutAnimationItems = listOf(
    SubtitleAnimationItem(0, R.drawable.ic_basic_annimation_no_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(8, R.drawable.ic_basic_annimation_fade_in_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(9, R.drawable.ic_basic_annimation_zoom_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(10, R.drawable.ic_basic_annimation_narrow_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(
        12, R.drawable.ic_basic_annimation_right_n, SubtitleAnimationType.BASIC
    ),
    SubtitleAnimationItem(11,
        R.drawable.ic_basic_annimation_left_n, SubtitleAnimationType.BASIC),
    SubtitleAnimationItem(
        14, R.drawable.ic_basic_annimation_top_n, SubtitleAnimationType.BASIC
    ),
    SubtitleAnimationItem(13,
        R.drawable.ic_basic_annimation_down_n, SubtitleAnimationType.BASIC)
)

/**
 * The looping options use ids 15 to 22 and type CIRCLE, in the order 15, 16, 17, 19, 18, 20, 21,
 * 22. Across the three animation lists, each id from 1 to 22 appears exactly once, while id 0
 * appears in both the entrance and exit lists.
 */
val SubtitleLoopAnimationItems = listOf(
    SubtitleAnimationItem(15,
        R.drawable.ic_cycle_animation_up_and_down_n, SubtitleAnimationType.CIRCLE),
    SubtitleAnimationItem(16, R.drawable.ic_cycle_animation_pendulums_n, SubtitleAnimationType.CIRCLE),
    SubtitleAnimationItem(17, R.drawable.ic_cycle_animation_blendtrans_n, SubtitleAnimationType.CIRCLE),
    SubtitleAnimationItem(
        19, R.drawable.ic_cycle_animation_clockwise_n, SubtitleAnimationType.CIRCLE
    ),
    SubtitleAnimationItem(18,
        R.drawable.ic_cycle_animation_counterclockwise_n, SubtitleAnimationType.CIRCLE),
    SubtitleAnimationItem(
        20, R.drawable.ic_cycle_animation_left_right_n, SubtitleAnimationType.CIRCLE
    ),
    SubtitleAnimationItem(21, R.drawable.ic_cycle_animation_upside_down_n, SubtitleAnimationType.CIRCLE),
    SubtitleAnimationItem(22, R.drawable.ic_cycle_animation_top_slide_n, SubtitleAnimationType.CIRCLE)
)
