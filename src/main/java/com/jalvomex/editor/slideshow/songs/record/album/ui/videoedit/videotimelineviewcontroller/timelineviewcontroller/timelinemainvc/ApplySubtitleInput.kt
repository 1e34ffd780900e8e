/*
 * Starts editing a newly entered subtitle or scroll-text clip by replacing the sticker fields of
 * the shared UI state in one update. The input mode picks both the border type and the bottom
 * panel type. The caller supplies the clip geometry and text, and the styling fields reset to
 * fixed defaults.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * Applies subtitle input state (text, positioning, mode) to the view model StateFlow.
 */
internal fun VideoEditViewModel.applySubtitleInput(
    inputMode: SubtitleInputMode,
    newClip: YZPlayerClip?,
    finalCx: Float,
    finalCy: Float,
    finalW: Float,
    finalH: Float,
    text: String,
    activeType: BottomSetType,
) {
    // The whole copy lands as one state, so observers never see the new clip paired with the
    // previous clip's styling; activeType is kept as pendingSubtitleCancelSetType while
    // pendingSubtitleCancelCleanup is cleared.
    _uiState.update {
        // subtitleEditingFontHeight takes finalH, the same value as stickerClipH, while font width
        // is fixed at 1.5f and font id at 0; e.g. finalH = 80f gives both heights 80f.
        it.copy(
            deleteSticker = true,
            selectedSubtitle = false,
            selectedSubtitleRenderMetrics = null,
            currentStickerClip = newClip,
            stickerClipType = if (inputMode == SubtitleInputMode.SCROLL_TEXT) {
                // Only SCROLL_TEXT mode gets the scroll-text border; every other mode falls
                // through to SUBTITLE.
                StickerBorderType.SCROLL_TEXT
            } else {
                StickerBorderType.SUBTITLE
            },
            stickerClipCx = finalCx,
            stickerClipCy = finalCy,
            stickerClipW = finalW,
            stickerClipH = finalH,
            subtitleResizeActiveEdge = 0f,
            stickerClipText = text,
            stickerClipTextColor = -1, // Color.WHITE
            subtitleEditingShadowRadius = 1.0f,
            subtitleEditingAlignmentColor = 0,
            selectedSubtitleFontId = 0,
            subtitleEditingFontWidth = 1.5f,
            subtitleEditingFontHeight = finalH,
            subtitleOpenBottomSetOnRender = false,
            subtitleOverlayVisible = false,
            subtitleResizeBoundsVisible = false,
            pendingSubtitleCancelCleanup = false,
            overlayViewsVisible = false,
            pendingSubtitleCancelSetType = activeType,
            // Reset the text styling tabs to their defaults for the chosen input mode
            subtitleBottomSetState = it.subtitleBottomSetState.copy(
                type = if (inputMode == SubtitleInputMode.SCROLL_TEXT) {
                    // Panel type uses the same mode test as the border type, so the two stay
                    // paired.
                    BottomSetType.SCROLL_TEXT
                } else {
                    BottomSetType.TEXT
                },
                textBold = false,
                textItalic = false,
                textAlignment = EditTextAlignmentType.CENTER,
                textDirection = EditTextScrollDirection.RTL,
            ),
        )
    }
}
