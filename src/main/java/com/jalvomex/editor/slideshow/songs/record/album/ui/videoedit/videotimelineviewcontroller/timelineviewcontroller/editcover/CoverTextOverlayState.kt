package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.CoverTextEffect
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType

// ─────────────────────────────────────────────────────────────────────────────
// State model for the cover text overlay.
// ─────────────────────────────────────────────────────────────────────────────
data class CoverTextOverlayState(
    val text: String = "",
    val cx: Float = 0.5f,        // x centre
    val cy: Float = 0.5f,        // y centre
    val textColor: Color = Color.White,
    val borderColor: Color = Color.Black,
    val borderWidth: Float = 1.5f,
    val isBold: Boolean = false,
    val isItalic: Boolean = false,
    val isShadow: Boolean = false,
    val textAlign: EditTextAlignmentType = EditTextAlignmentType.CENTER,
    val alpha: Float = 1f,
    val fontId: Int? = null,
    val coverEffect: CoverTextEffect = CoverTextEffect.None
)
