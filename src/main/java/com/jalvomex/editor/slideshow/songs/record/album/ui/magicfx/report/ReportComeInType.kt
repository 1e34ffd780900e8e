/*
 * Four constants with no properties, told apart only by name or ordinal.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report

enum class ReportComeInType(){
    STUDIO_VIDEO_SHARE,
    AI_MAGIC_FX_EXPORT,
    AI_MAGIC_FX_EXPORT_SHARE,
    AI_MUSIC_EXPORT,
}
