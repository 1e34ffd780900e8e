package com.jalvomex.editor.slideshow.songs.record.album.ui.tools

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Defines the type of action for each tool card in the Tools screen.
 *
 * Each action type maps to:
 * - A background image drawable resource
 * - Localized title and optional subtitle strings
 */
enum class ToolActionType(
    @DrawableRes val imageRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int?
) {
    /**
     * VIDEO_EDITOR is the only entry with a subtitle; every other entry passes null, so code
     * reading subtitleRes must check for null first.
     */
    VIDEO_EDITOR(
        imageRes = R.drawable.bg_tools_videoeditor,
        titleRes = R.string.hp772,
        subtitleRes = R.string.hp789
    ),

    AI_MUSIC(
        imageRes = R.drawable.bg_tools_aimusic,
        titleRes = R.string.fp283,
        subtitleRes = null
    ),

    TEXT_TO_VIDEO(
        imageRes = R.drawable.bg_tools_t2v,
        titleRes = R.string.hp687,
        subtitleRes = null
    ),

    ELEMENTS(
        imageRes = R.drawable.bg_tools_elements,
        titleRes = R.string.hp537,
        subtitleRes = null
    ),

    /**
     * Declaration order fixes each entry's ordinal and the order of values(), so reordering
     * entries changes both.
     */
    FRAMES(
        imageRes = R.drawable.bg_tools_frames,
        titleRes = R.string.hp569,
        subtitleRes = null
    )
}
