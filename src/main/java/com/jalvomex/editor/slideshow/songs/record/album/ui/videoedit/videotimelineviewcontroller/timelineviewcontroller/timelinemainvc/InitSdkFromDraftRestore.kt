/*
 * Applies a restored draft to the editor's UI state in one update call. That call marks the SDK
 * ready and hands clips, music rows, sticker tracks, transitions, background settings and canvas
 * proportion to the UI. Fields not listed in copy keep their current values.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

import kotlinx.coroutines.flow.update

import timber.log.Timber

/**
 * No playManager setter is called here, and only the original-sound switch is read back from it,
 * live rather than from the draft. totalTimeStr is formatted from the same savedDuration as
 * totalDurationSec, so the two agree. The transition set and duration map replace the previous
 * ones whole rather than being merged.
 */
internal suspend fun VideoEditViewModel.initSdkFromDraftRestore(
    savedDuration        : Float,
    restoredClips        : List<YZPlayerClip>,
    restoredMusicRows    : List<List<YZPlayerClip>>,
    restoredStickerTracks: List<List<TimelineClipModel>>,
    restoredTransitionIndexSet    : Set<Int>,
    restoredTransitionDurationMap : Map<Int, Float>,
    restoredBgType              : YZPlayClipBKType,
    restoredBgColorLong         : Long,
    restoredBgBlurValue         : Int,
    restoredBgImageBlurValue    : Int,
    restoredBgImagePath         : String,
    restoredProportionType      : YZPlayManagerProportionType,
    restoredProportionRatio     : Float
) {
    // 更新 UI 状态：标记 SDK 就绪，将 clips 交给 Compose 展示
    _uiState.update { state ->
        state.copy(
            isSdkReady           = true,
            totalDurationSec = savedDuration,
            totalTimeStr   = formatTime(savedDuration),
            clipList           = restoredClips,
            musicRows       = restoredMusicRows,
            stickerTracks    = restoredStickerTracks,
            isOriginalSoundOn   = playManager.videoAudioSwtich,
            panelBgType                              = restoredBgType,
            panelBgColorLong                         = restoredBgColorLong,
            panelBgBlurValue                         = restoredBgBlurValue,
            panelBgImageBlurValue                    = restoredBgImageBlurValue,
            panelBgImagePath                         = restoredBgImagePath,
            panelCanvasProportionType                = restoredProportionType,
            canvasAspectRatio                         = restoredProportionRatio,
            transitionIndexSet            = restoredTransitionIndexSet,
            transitionDurationMap        = restoredTransitionDurationMap
        )
    }
    // This runs only after update has stored the new state.
    Timber.tag("VideoEdit").d("initSdkFromDraft: uiState updated | isSdkReady=true")
}
