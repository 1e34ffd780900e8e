/*
 * Lists the actions a bottom-panel entry can stand for, grouped by blank lines into clip edits,
 * volume and background, text styling, video layering and playback; BottomSetItem and
 * BottomSetState refer to these values.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

enum class BottomSetMode {
    FADE_IN_OUT,
    VOLUME,
    DELETE,
    REPLACE,
    ADD,

    EDIT,
    COPY,
    TRIM,
    CUT,
    REPEAT,

    DELET_ADJUST,

    VOLUME_FOR_MUSIC,

    VOLUME_FOR_VIDEO_ORIGINAL_ON,

    REMOVE_BACKGROUND,

    // Text actions
    TEXT_SPEED,
    TEXT_DIRECTION,

    TEXT_COLOR,
    TEXT_ALPHA,
    TEXT_BORDER,
    TEXT_ALIGN,
    TEXT_BOLD,
    TEXT_INCLINE,
    TEXT_SHADE,

    VIDEO_COVER,
    VIDEO_BLEND,

    SPEED,
    REVERSE,
    SWITCH_VIDEO
}
