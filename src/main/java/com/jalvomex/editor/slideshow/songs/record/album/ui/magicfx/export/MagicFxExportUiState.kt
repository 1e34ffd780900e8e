/*
 * Holds the export screen's state as one immutable value. Its defaults start in the Process
 * request state, with empty path and error text, a ratio of 1, and both cards hidden.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export

import com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxReqState

data class MagicFxExportUiState(
    val reqState: MagicFxReqState = MagicFxReqState.Process,
    val videoPath: String = "",
    val videoWHRate: Float = 1f,
    val showShareCard: Boolean = false,
    val showReportCard: Boolean = false,
    val errorMessage: String = "",
    val loadingPhase: AiGenerateLoadingPhase? = null,
    val canNavigateBack: Boolean = true,
    val isLoading: Boolean = false,
)
