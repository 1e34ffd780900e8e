package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.R

// 特殊分类 id
private const val CATEGORY_ID_ALL = 0            // "All"
/**
 * Kept negative and apart from CATEGORY_ID_ALL (0), so the two special categories never share an
 * id; any real category id has to avoid both 0 and -999.
 */
private const val CATEGORY_ID_DOWNLOADED = -999 // "Downloaded"

/**
 * 内置转场 assetPath 哨兵值（"无转场"）。
 */
const val TRANSITION_NONE_PATH = "none"

// ─── 内置转场 ────────────────────────────────────────────────────
internal val BUILTIN_TRANSITIONS = listOf(
    BuiltinTransitionMeta(90000, "Slide",   R.string.go_left, "left_1s",     R.drawable.transition_slide),
    BuiltinTransitionMeta(90001, "Fade",    R.string.fade,    "fade_2s",     R.drawable.transition_fade),
    BuiltinTransitionMeta(90002, "Shutter", R.string.shutter, "shutter_1s",  R.drawable.transition_shutter),
    BuiltinTransitionMeta(90004, "Black",   R.string.black,   "black_1s",    R.drawable.transition_black),
    BuiltinTransitionMeta(90005, "White",   R.string.white,   "white_1s",    R.drawable.transition_white),
    BuiltinTransitionMeta(90006, "Blink",   R.string.blink,   "blink_2s",     R.drawable.transition_blink),
)
