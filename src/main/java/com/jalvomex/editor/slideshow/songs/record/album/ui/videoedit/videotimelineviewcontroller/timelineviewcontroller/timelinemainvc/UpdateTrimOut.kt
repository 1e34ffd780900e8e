/*
 * Writes a trim-out value into the view model's UI state as panelTrimOut.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * The copy keeps every other field, and the value is stored without any range check.
 */
internal fun VideoEditViewModel.updateTrimOut(trimOut: Float) = _uiState.update { it.copy(panelTrimOut = trimOut) }
