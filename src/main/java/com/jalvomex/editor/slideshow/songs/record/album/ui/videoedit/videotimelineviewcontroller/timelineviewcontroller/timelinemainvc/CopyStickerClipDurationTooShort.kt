/*
 * Puts a localized "duration too short" message into the UI state's toastMessage; nothing is shown
 * here directly.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString
import kotlinx.coroutines.flow.update

internal fun VideoEditViewModel.copyStickerClipDurationTooShort() {
    // update retries the lambda on concurrent writes, and copy keeps every other field.
    _uiState.update {
        it.copy(
            toastMessage = R.string.duration_is_too_short_to_add.resToString()
        )
    }
}
