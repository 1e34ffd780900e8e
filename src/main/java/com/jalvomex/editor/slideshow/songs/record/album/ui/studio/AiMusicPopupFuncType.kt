/*
 * Defines the AI music popup menu entries, each pairing an icon, a label string, a text colour and
 * whether a divider follows it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.StudioMenuDeleteColor

internal enum class AiMusicPopupFuncType(
    val iconRes: Int,
    val textRes: Int,
    val textColor: Color = ColorWhite,
    val hasDivider: Boolean = true
) {
    Save(R.drawable.btn_more_save, R.string.hp334),
    ReEdit(R.drawable.btn_more_reedit, R.string.hp594),
    Share(R.drawable.btn_more_share, R.string.hp604),
    Rename(R.drawable.btn_more_rename, R.string.fp601),
    Report(R.drawable.btn_more_report, R.string.report),
    /**
     * Delete is the only entry with its own text colour and no divider; every other entry uses
     * white text and a divider.
     */
    Delete(R.drawable.btn_more_delete, R.string.hp601, StudioMenuDeleteColor, false)
}
