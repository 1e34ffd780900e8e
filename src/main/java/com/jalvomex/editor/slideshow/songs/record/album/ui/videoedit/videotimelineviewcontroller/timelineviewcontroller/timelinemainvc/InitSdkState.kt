/*
 * Copies the results of a successful SDK initialisation into UI state in one update. This covers
 * the total duration and its formatted text, the video, music and sticker tracks, and the
 * original-sound switch from the player. It also sets the preview aspect ratio and shows the
 * initial UI.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * SDK 初始化成功后写入界面状态。
 */
internal suspend fun VideoEditViewModel.applyInitSdkState(
    total: Float,
    videoWidth: Int,
    videoHeight: Int,
    videoClipList: List<YZPlayerClip>,
    musicClipList: List<List<YZPlayerClip>>,
    stickerDraftList: List<List<TimelineClipModel>>
) = _uiState.update {
    // Clears any selection and resets the canvas proportion to None. The preview ratio is width
    // over height in float division, so 1920 by 1080 gives about 1.78.
    it.copy(
        initUiVisible = true,
        totalDurationSec = total,
        totalTimeStr = formatTime(total),
        selectedClip = null,
        clipList = videoClipList,
        musicRows = musicClipList,
        stickerTracks = stickerDraftList,
        isOriginalSoundOn = playManager.videoAudioSwtich,
        panelCanvasProportionType = YZPlayManagerProportionType.None,
        previewAspectRatio = videoWidth.toFloat() / videoHeight
    )
}
