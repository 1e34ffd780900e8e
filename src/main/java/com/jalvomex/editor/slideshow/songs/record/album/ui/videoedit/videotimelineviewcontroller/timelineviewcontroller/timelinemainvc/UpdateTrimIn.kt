/*
 * Writes a trim-in value into the view model's UI state as panelTrimIn.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * update reruns the copy if the state changes at the same time, so concurrent edits aren't lost.
 */
internal fun VideoEditViewModel.updateTrimIn(trimIn: Float) = _uiState.update { it.copy(panelTrimIn = trimIn) }
