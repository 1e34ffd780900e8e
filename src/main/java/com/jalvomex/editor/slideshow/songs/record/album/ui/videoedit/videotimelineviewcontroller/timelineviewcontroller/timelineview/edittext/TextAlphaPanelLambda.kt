package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.runtime.Composable

/**
 * TextAlphaPanel 을 고정 값(true, 0.8f)과 빈 콜백으로 표시.
 */
@Composable
internal fun TextAlphaPanelLambda() {
    // Arguments are fixed, so the panel always shows the same state.
    TextAlphaPanel(
        true,
        0.8f,
        { _ -> },
    )
}
