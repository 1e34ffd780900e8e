/*
 * Runs initClip's player setup in a fixed order: writes the speed points onto the working copy,
 * binds the preview window, builds a 1080×1920 timeline, loads the copy, and then seeks. The seek
 * turns the source position into play time with the view model's conversions, and then turns it
 * back to set the scroll position and select a segment.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import com.obsavel.libvideoeditorunity.YZPlayerClip
import hl.productor.aveditor.AmLiveWindow
import kotlinx.coroutines.flow.update
import timber.log.Timber

private const val TAG = "AdjustSpeedVM"

/**
 * initClip 的播放器初始化步骤：
 * 应用速度数组、绑定预览窗口、初始化时间线、设置视频片段，并定位到当前时间。
 */
internal class InitClipPlayerTask(
    private val nodes: List<SpeedNode>,
    private val viewModel: AdjustSpeedDetailViewModel,
    private val liveWindow: AmLiveWindow,
    private val currentTimeMs: Float,
) {
    internal fun execute() {
        Timber.tag(TAG).d("initClip Step1: applySpeedArrayOnly, nodes=${nodes.size}")
        // The speed points must be on the copy before setVideoArray, so the player loads the clip
        // with them.
        viewModel.applySpeedArrayOnly(nodes)
        Timber.tag(TAG).d("initClip Step2: setPrepareView, liveWindow=$liveWindow")
        viewModel.playManager.setPrepareView(liveWindow)
        Timber.tag(TAG).d("initClip Step2: done, window=${viewModel.playManager.window}")
        Timber.tag(TAG).d("initClip Step3: initTimeline(1080, 1920)")
        viewModel.playManager.initTimeline(1080, 1920)
        Timber.tag(TAG).d("initClip Step3: done | timelineDuration=${viewModel.playManager.timelineDuration}")
        Timber.tag(TAG).d("initClip Step4: setVideoArray")
        // initClip sets workingClip before it builds this task; if it is null, the method returns
        // without a seek.
        val clip: YZPlayerClip = viewModel.workingClip ?: return
        val clips = mutableListOf(clip)
        viewModel.playManager.setVideoArray(clips)
        Timber.tag(TAG).d("initClip Step4: done | timelineDuration=${viewModel.playManager.timelineDuration}")

        // 根据 currentTimeMs 换算出播放时间并定位
        val startMs = viewModel.calcPlayTimeFromScrollSec(currentTimeMs, nodes)
        Timber.tag(TAG).d("initClip Step5: playerSeek($startMs), currentTimeMs=$currentTimeMs")
        // For example, with nodes 0–4 s at 2× and 4–10 s at 1×, a source time of 6 s gives 4/2 +
        // 2/1 = 4 s of play time.
        viewModel.playManager.playerSeek(startMs)
        // 同步 currentTimeSec 与 scrollToSec，让滚动位置正确
        val startScrollSec = viewModel.calcScrollSecFromPlayTime(startMs, nodes)
        // The 4 s play time maps back to 4 s (2 s × 2) plus 2 s × 1, which gives 6 s.
        viewModel._uiState.update { it.copy(currentTimeSec = startScrollSec, scrollToSec = startScrollSec) }
        // force selects the segment even if it is already selected, so selectedSpeed matches it.
        viewModel.updateNodeSelectionByPlayTime(startMs, true)
    }
}
