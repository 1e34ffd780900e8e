/*
 * Holds the whole state of the AI music screen in one immutable value: the selected generate type,
 * the text histories for instrumental descriptions, lyrics and lyric song descriptions, the chosen
 * inspiration indices, and the flags for creating, points cost, requests, loading, the guide,
 * alerts and toasts.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGuideStepType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.TextInputHistoryState
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase

/**
 * Its defaults give a first state on the INSTRUMENTAL tab with nothing picked, Create off and no
 * loading phase. Being a data class, a change is made with copy(), which keeps every other field.
 */
data class AiMusicUiState(
    val currentTab: AiMusicGenerateType = AiMusicGenerateType.INSTRUMENTAL,
    val instrumentDescHistory: TextInputHistoryState = TextInputHistoryState(),
    val instrumentInspireIndex: Int? = null,
    val lyricsHistory: TextInputHistoryState = TextInputHistoryState(),
    val lyricsSongDescHistory: TextInputHistoryState = TextInputHistoryState(),
    val lyricsInspireIndex: Int? = null,
    val instrumentInspireList: List<Pair<Int, Int>> = emptyList(),
    val isCreateEnabled: Boolean = false,
    val pointsCostText: String = "",
    val isPointsCostVisible: Boolean = false,
    val isLyricsWriting: Boolean = false,
    val isRequesting: Boolean = false,
    val loadingPhase: AiGenerateLoadingPhase? = null,
    val showGuide: Boolean = false,
    val guideStep: AiMusicGuideStepType = AiMusicGuideStepType.STEP_ONE,
    val showPointsTypeInvalidAlert: Boolean = false,
    val toastMessage: Int? = null,
)
