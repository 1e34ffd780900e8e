/*
 * Extension functions on VideoEditViewModel that edit timeline clips: rotate, flip, copy, delete,
 * split, speed, volume, fade, photo duration, sort order, image A→B animation, trim and reverse.
 * Most of them read the target clip from _uiState on the calling thread and return early when it
 * is null. SDK work then runs in a coroutine on sdkDispatcher, which mutates the YZPlayerClip or
 * calls playManager. Many of them record an undo snapshot with YZForwardAndUndoTools before the
 * mutation, so the snapshot holds the old values. They then update _uiState, often inside
 * withContext(Dispatchers.Main), and finish with refreshTimelineInternal so the timeline matches
 * the SDK.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF

import androidx.lifecycle.viewModelScope

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipFlipType
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipProgressStatus
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

// ── 编辑片段 ──────────────────────────────────────────────────────────────────

/** 旋转 90° */
fun VideoEditViewModel.rotateClip() {
    // The coroutine below keeps this clip reference even if the selection changes before it runs.
    val clip = _uiState.value.selectedClip ?: return
    // 暂停后记录当前时间点，旋转完成后 seek 回去
    pauseIfPlaying()
    // The playhead time is read after pausing and before launching, so the seek after rotation
    // returns to the time shown when the user tapped.
    val savedTimeSec = _uiState.value.currentTimeSec
    viewModelScope.launch(sdkDispatcher) {
        // The undo record is taken before clipRotate changes, so it holds the old angle.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.ClipRotate, clip, playManager
        )
        // Cycles through quarter turns, for example 270 + 90 = 360, and 360 % 360 = 0. An angle
        // left by updateMainClipTransform, such as 45, becomes 135.
        val newRotate = (clip.clipRotate + 90f) % 360f
        clip.clipRotate = newRotate
        // 旋转后 seek 回旋转前时间点
        playManager.playerSeek(savedTimeSec)
        // Runs on sdkDispatcher after the seek, so the timeline is rebuilt from the rotated clip.
        refreshTimelineInternal()
    }
}

/** 水平镜像 翻转 */
fun VideoEditViewModel.flipClip() {
    val clip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        // The undo record is taken before clipFlipType changes, so it sees the old flip.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.ClipFlip, clip, playManager
        )
        // Identity comparison: Horizontal toggles to None, and any other flip value, including
        // None, toggles to Horizontal.
        clip.clipFlipType = if (clip.clipFlipType === YZPlayerClipFlipType.Horizontal)
            YZPlayerClipFlipType.None else YZPlayerClipFlipType.Horizontal
        refreshTimelineInternal()
    }
}

/** 复制选中 clip：调 SDK copyClipWith 插入副本，更新 videoArray */
fun VideoEditViewModel.copyClip() {
    val clip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // copyClipWith returns the inserted copy. The undo record is taken afterwards with the
            // copy as recordeMediaObj, so undo refers to the new clip rather than the source.
            val cloned = playManager.copyClipWith(clip)
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.ClipCopy, cloned, playManager
            ) { model -> model.recordeMediaObj = cloned }
            // videoArray 可能返回 null，用 ?: emptyList() 兜底
            val updated = playManager.videoArray ?: emptyList()
            // The copy becomes the selection and the track type switches to Videos, so the panel
            // follows the new clip.
            withContext(Dispatchers.Main) {
                _uiState.update {
                    it.copy(
                        clipList         = updated,
                        selectedClip     = cloned,
                        selectedTrackType = VideoEditTrackType.Videos,
                    )
                }
            }
            // Called back on sdkDispatcher after the Main update returns.
            refreshTimelineInternal()
        } catch (e: Exception) {
            // Any failure in copy, undo record or refresh is only logged. If it happens before the
            // state update, clipList and the selection stay as they were.
            Timber.tag("VideoEdit").e(e, "copyClip error")
        }
    }
}

/** 删除选中 clip：后台执行 SDK 删除并记录 Undo 快照，再回主线程更新 UI */
fun VideoEditViewModel.deleteClip() {
    val clip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // 删除前捕获 clip 在轨道中的位置，找不到时记为 0
            val trackIndex = playManager.videoArray?.indexOf(clip)?.takeIf { it >= 0 } ?: 0

            // Undo 快照（recordeMediaObj=被删 clip，trackIndex=删除前位置）
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.ClipDelete, clip, playManager
            ) { model ->
                model.recordeMediaObj = clip
                model.currentIndexFromTrack = trackIndex
            }
            // Removal comes after the undo snapshot, so the snapshot sees the clip still on the
            // track.
            playManager.removeClip(clip)

            // videoArray 可能返回 null，用 ?: emptyList() 兜底
            val updated    = playManager.videoArray ?: emptyList()
            // The next selection is always the first remaining clip, whatever position was
            // deleted; for example, deleting clip 3 of 5 selects clip 0. It is null when the track
            // is now empty.
            val nextSelect = updated.firstOrNull()

            // 主线程只改内存状态
            withContext(Dispatchers.Main) { deleteClipUpdate(nextSelect, updated) }

            refreshTimelineInternal()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "deleteClip error")
        }
    }
}

/** 分割 clip：优先用 playManager.currentVideoClip，其次 selectedClip */
fun VideoEditViewModel.splitClip() {
    // The clip under the playhead from playManager wins over the UI selection, so the split always
    // cuts the clip being shown.
    val clip = (playManager.getCurrentVideoClip() ?: _uiState.value.selectedClip) ?: return
    val timeSec = _uiState.value.currentTimeSec

    pauseIfPlaying()

    // playhead 距 clip 头部或尾部不足 1s 时不分割
    val offsetInClip = timeSec - clip.clipExcludeTrTrackIn        // 距 clip 头部
    val dHead = offsetInClip
    val dTail = clip.clipInTrackOut - timeSec                     // 距 clip 尾部
    // The guard runs on the calling thread before any SDK work, so a refused split leaves no undo
    // record and only sets toastMessage.
    if (dHead < 1f || dTail < 1f) {
        Timber.tag("VideoEdit").w(
            "[SPLIT] Too short to cut: cutStart=$dHead cutEnd=$dTail timeSec=$timeSec"
        )
        _uiState.update { it.copy(toastMessage = resToString(R.string.duration_is_too_short_to_cut)) }
        return
    }

    viewModelScope.launch(sdkDispatcher) {
        try {
            // The index, the old clipTrimout and the counts are captured before splitVideoClip
            // runs, so the undo record gets the values from before the split.
            val clipIdxBefore = playManager.videoArray?.indexOf(clip)?.takeIf { it >= 0 } ?: 0
            val oldTrimout    = clip.clipTrimout
            val clipCountBefore = playManager.videoArray?.size ?: 0
            val totalDurBefore  = playManager.timelineDuration
            Timber.tag("VideoEdit").d(
                "[SPLIT] BEFORE split: timeSec=$timeSec clipIndex=$clipIdxBefore " +
                "clipCount=$clipCountBefore totalDur=$totalDurBefore\n" +
                (playManager.videoArray?.mapIndexed { i, c ->
                    "  clip[$i] trackIn=${c.clipInTrackIn} trackOut=${c.clipInTrackOut} trimIn=${c.clipTrimin} trimOut=${c.clipTrimout}"
                }?.joinToString("\n") ?: "  (empty)")
            )

            // 在 timeSec 位置把当前 clip 拆成两段
            val splitClip = playManager.splitVideoClip(timeSec, clip)

            // The values after the split only feed the logs and the two warnings below.
            val clipCountAfter = playManager.videoArray?.size ?: 0
            val totalDurAfter  = playManager.timelineDuration
            Timber.tag("VideoEdit").d(
                "[SPLIT] AFTER split: splitClip=${splitClip?.hashCode()} " +
                "clipCount=$clipCountAfter totalDur=$totalDurAfter\n" +
                (playManager.videoArray?.mapIndexed { i, c ->
                    "  clip[$i] trackIn=${c.clipInTrackIn} trackOut=${c.clipInTrackOut} trimIn=${c.clipTrimin} trimOut=${c.clipTrimout}"
                }?.joinToString("\n") ?: "  (empty)")
            )
            // Only a warning. The undo record and refresh below still run even when the SDK
            // returns null or the count is unchanged.
            if (splitClip == null) {
                Timber.tag("VideoEdit").w(
                    "[SPLIT] splitVideoClip returned null! SDK may have ignored split at timeSec=$timeSec"
                )
            }
            if (clipCountAfter == clipCountBefore) {
                Timber.tag("VideoEdit").w(
                    "[SPLIT] clipCount unchanged ($clipCountBefore)! Split likely had no effect (playhead at edge or SDK refused)"
                )
            }

            // Undo 快照：分割前 clip、分割产生的 clip、原位置、分割点、原 clipTrimout
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.ClipSplit, clip, playManager
            ) { model ->
                model.recordeMediaObj = clip
                // deleteMediaObj is the clip produced by the split and may be null. Unlike rotate
                // or delete, this snapshot is taken after the mutation, so it carries the
                // pre-split data explicitly in these fields.
                model.deleteMediaObj  = splitClip
                model.currentIndexFromTrack = clipIdxBefore
                // startTimeOfTrack stores the cut time, and
                // startTimeOfTrackForCurrentSplitDeleteObj stores the clipTrimout from before the
                // split.
                model.startTimeOfTrack = timeSec
                model.startTimeOfTrackForCurrentSplitDeleteObj = oldTrimout
            }
            // The refresh runs before the Main block, so seekToSplitTime and selectClip work on
            // the rebuilt timeline. selectClip re-reads the panel values from whatever
            // selectedClip is at that point.
            refreshTimelineInternal()
            // 切换主线程更新 UI
            withContext(Dispatchers.Main) { seekToSplitTime(timeSec); _uiState.value.selectedClip?.let { selectClip(it) } }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "splitClip error")
        }
    }
}

/** 当前片段倍速快捷入口：直接修改 speed */
fun VideoEditViewModel.setClipSpeed(speed: Float) {
    val clip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        // The speed undo is recorded before recordVideoSpeed or speed change.
        recordClipSpeedUndoIfAttached(clip)
        // recordVideoSpeed is always written. speed is written only when there is no speed curve;
        // with a curve, speed stays as applyAdjustSpeedResult left it.
        clip.recordVideoSpeed = speed
        if (clip.mediaSpeedArray.isNullOrEmpty()) {
            clip.speed = speed
        }
        // panelSpeed mirrors the requested value even when only recordVideoSpeed changed.
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(panelSpeed = speed)
            }
        }
        refreshTimelineInternal()
    }
}

/** 打开 Adjust Speed 二级面板（先暂停播放） */
fun VideoEditViewModel.openAdjustSpeedDetail() {
    // Playback is paused before the detail panel flag is set.
    pauseIfPlaying()
    _uiState.update {
        it.copy(showAdjustSpeedDetail = true)
    }
}

/** 关闭 Adjust Speed 二级面板 */
internal fun VideoEditViewModel.closeAdjustSpeedDetail() {
    _uiState.update {
        it.copy(showAdjustSpeedDetail = false)
    }
}

/**
 * 接收调速面板的结果，写入 selectedClip。
 *
 * @param updatedClip 已填好 `mediaSpeedArray` 的 clip
 */
fun VideoEditViewModel.applyAdjustSpeedResult(updatedClip: YZPlayerClip) {
    val clip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        // Undo 快照 (the state before the curve, as setClipSpeed records it)
        recordClipSpeedUndoIfAttached(clip)
        // Only mediaSpeedArray is taken from updatedClip; its other fields are ignored.
        clip.mediaSpeedArray = updatedClip.mediaSpeedArray
        // mediaSpeedArray 有值时 speed 设为 1，避免重复乘倍速
        if (!clip.mediaSpeedArray.isNullOrEmpty()) clip.speed = 1f
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(
                )
            }
            // applyAdjustSpeedResultRefresh runs on Main, after the clip fields are set on
            // sdkDispatcher.
            applyAdjustSpeedResultRefresh()
        }
    }
}

/**
 * 音量调节实时写入 SDK。
 * 依次取 currentOverlayClip、（FX tag 下）currentStickerClip、currentMusicClip、selectedClip。
 * @param volume 音量值
 */
fun VideoEditViewModel.setClipVolume(volume: Float) {
    // The sticker clip is considered only while the FX bottom set is active.
    val isFxTag = _uiState.value.activeClipBottomSetType == BottomSetType.FX
    // Priority example: with no overlay and the FX tag active, a sticker clip is used. Without the
    // FX tag, the music clip comes next, and selectedClip is the last fallback.
    val clip = _uiState.value.currentOverlayClip
        ?: (if (isFxTag) _uiState.value.currentStickerClip else null)
        ?: _uiState.value.currentMusicClip
        ?: _uiState.value.selectedClip
        ?: return
    // The volume is written on the calling thread, with no sdkDispatcher hop and no undo record.
    clip.volume = volume
    pauseIfPlaying()
    _uiState.update {
        // 有音乐 clip 时同步更新其 BottomSet 音量状态
        val updatedMusicBss = if (it.currentMusicClip != null)
            it.musicBottomSetState.copy(volumeValue = volume) else it.musicBottomSetState
        it.copy(
            musicBottomSetState      = updatedMusicBss,
            panelVolume               = volume,
            panelAudioEnabled            = volume > 0f,
        )
    }
}

/**
 * 设置图片 clip 的展示时长（秒）
 */
fun VideoEditViewModel.setClipImageDuration(durationSec: Float) {
    val clip = _uiState.value.selectedClip ?: return
    // The undo record is taken before the out point moves. For example, clipInTrackIn = 4 and
    // durationSec = 2.5 give clipInTrackOut = 6.5. durationSec is not clamped here.
    viewModelScope.launch(sdkDispatcher) {
        // Undo 快照
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.ClipDuration, clip, playManager
        )
        // 以 clipInTrackIn 为起点设置出点
        clip.clipInTrackOut = clip.clipInTrackIn + durationSec
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy()
            }
        }
        // Rebuilds the timeline after the Main hop returns, still on sdkDispatcher.
        refreshTimelineInternal()
    }
}

/**
 * 设置当前 clip 的淡入/淡出标志，写入 SDK YZPlayerClip 对象。
 *
 * @param fadeIn  true = 开启淡入
 * @param fadeOut true = 开启淡出
 */
fun VideoEditViewModel.setFade(fadeIn: Boolean, fadeOut: Boolean) {
    // A music clip takes priority over the video selection.
    val clip = _uiState.value.currentMusicClip ?: _uiState.value.selectedClip ?: return
    Timber.tag("VideoEdit").d(
        "setFade: fadeIn=$fadeIn fadeOut=$fadeOut " +
            "clip.mediaType=${clip.mediaType} clip.musicClip=${clip.musicClip} " +
            "clip.audioFadeInOutFlag=${clip.audioFadeInOutFlag}"
    )
    // The flags are written on the calling thread without an undo record.
    clip.audioFadein = fadeIn
    clip.audioFadeout = fadeOut
    // The native fade durations are read back only for the log below. They are null when musicClip
    // is null.
    val nativeFadeIn = clip.musicClip?.getFadeDur(true)
    val nativeFadeOut = clip.musicClip?.getFadeDur(false)
    Timber.tag("VideoEdit").d(
        "setFade: after set -> audioFadein=${clip.audioFadein} audioFadeout=${clip.audioFadeout}" +
            " native fadeIn=$nativeFadeIn fadeOut=$nativeFadeOut"
    )
    // 同步更新 UI state，让开关状态和实际写入保持一致
    _uiState.update { it.copy(panelFadeIn = fadeIn, panelFadeOut = fadeOut) }
}

// ─────────────────────────────────────────────────────────────────────────────
// Duration Panel
// ─────────────────────────────────────────────────────────────────────────────

/**
 * 打开 Duration 面板：读取当前 clip 时长写入 UI state（单位秒）。
 * 依次取 clipInTrackOut - clipInTrackIn、源时长，都无效时用 3s。
 */
fun VideoEditViewModel.openDurationPanel() {
    val clip = _uiState.value.selectedClip ?: return
    // Example: clipInTrackIn = 2 and clipInTrackOut = 5 give 3. If the result is 0 or negative,
    // sourceDuration is used, and 3 is used if that is not positive either.
    val out = clip.clipInTrackOut - clip.clipInTrackIn
    val duration = if (out > 0f) out
    else {
        val srcDur = clip.sourceDuration
        if (srcDur > 0f) srcDur else 3f
    }
    // originDuration keeps the opening value for cancelDurationPanel. durationApplyToAll is reset
    // to false on every open.
    _uiState.update { it.copy(
            activeClipTool = VideoEditClipTool.DURATION,
            panelDuration      = duration,
            originDuration     = duration,
            durationApplyToAll = false,
        )
    }
}

/** 切换 Apply to all 勾选 */
fun VideoEditViewModel.setDurationApplyToAll(applyToAll: Boolean) {
    _uiState.update { it.copy(durationApplyToAll = applyToAll) }
}

/**
 * 设置 panelDuration（秒），clamp 到 [0.2, 10.0]s
 */
fun VideoEditViewModel.setPhotoDuration(sec: Float) {
    // Example: 15 becomes 10 and 0.1 becomes 0.2. openDurationPanel does not clamp, so
    // panelDuration can sit outside this range until the user changes it.
    val clamped = sec.coerceIn(0.2f, 10f)
    _uiState.update { it.copy(panelDuration = clamped) }
}

/**
 * 确认 Duration：后台写入 SDK，面板立即关闭
 * - applyToAll：记录 Undo 快照后把所有图片 clip 设为 panelDuration
 * - 否则只改选中 clip
 * 刷新时间线后 seek 回原时间点
 */
fun VideoEditViewModel.confirmDurationPanel() {
    // Panel values are captured before launching, so changes made to the state after confirm do
    // not reach the SDK write.
    val clip         = _uiState.value.selectedClip ?: return
    val panelDur     = _uiState.value.panelDuration
    val applyToAll   = _uiState.value.durationApplyToAll
    val savedTimeSec = _uiState.value.currentTimeSec
    // dismissClipPanel runs right after this launch and does not wait for the write, the refresh
    // or the seek.
    viewModelScope.launch(sdkDispatcher) {
        Timber.tag("VideoEdit").d(
            "DBG-DURATION confirm: dur=$panelDur applyToAll=$applyToAll"
        )
        // Only the apply-to-all branch records an undo snapshot, and it does so once with the
        // selected clip as the object. The single-clip branch records none.
        if (applyToAll) {
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.ClipDurationApplyToAll, clip, playManager
            )
            // Only Photo clips change. The selected clip itself changes here only if it is a
            // Photo.
            playManager.videoArray?.forEach { c ->
                if (c.mediaType === YZPlayerClipMediaType.Photo) {
                    val oldOut = c.clipInTrackOut
                    // minDuration is set to the same value as the new length before the out point
                    // moves, so both agree.
                    c.minDuration        = panelDur
                    c.clipInTrackOut     = c.clipInTrackIn + panelDur
                    Timber.tag("VideoEdit").d(
                        "DBG-DURATION applyAll: trackIn=${c.clipInTrackIn} " +
                        "oldOut=$oldOut newOut=${c.clipInTrackOut} minDur=${c.minDuration}"
                    )
                }
            }
        } else {
            // The single-clip branch does not check the media type.
            val oldOut = clip.clipInTrackOut
            val trackIn = clip.clipInTrackIn
            clip.minDuration        = panelDur
            clip.clipInTrackOut     = panelDur + trackIn
            Timber.tag("VideoEdit").d(
                "DBG-DURATION single: trackIn=$trackIn oldOut=$oldOut " +
                "newOut=${clip.clipInTrackOut} minDur=${clip.minDuration}"
            )
        }
        // The refresh comes before seekTo, so the saved time is applied to the rebuilt timeline.
        refreshTimelineInternal()
        Timber.tag("VideoEdit").d(
            "DBG-DURATION after-refresh: totalDur=${playManager.timelineDuration} " +
            "clipCount=${playManager.videoArray?.size}"
        )
        // seek 回确认前的时间点
        seekTo(savedTimeSec)
    }
    // 关闭面板
    dismissClipPanel()
}

/**
 * 取消 Duration：恢复打开面板时的原始时长，然后关闭面板
 */
fun VideoEditViewModel.cancelDurationPanel() {
    // 按 originDuration 恢复 minDuration 和 clipInTrackOut，刷新后 seek 回原时间点
    val clip = _uiState.value.selectedClip ?: return
    // origin is whatever openDurationPanel stored, so it can be sourceDuration or 3 when the track
    // length was not positive, and that value is written back.
    val origin = _uiState.value.originDuration
    val savedTimeSec = _uiState.value.currentTimeSec
    // No undo record; the cancel directly overwrites minDuration and the out point.
    viewModelScope.launch(sdkDispatcher) {
        clip.minDuration    = origin
        clip.clipInTrackOut = clip.clipInTrackIn + origin
        Timber.tag("VideoEdit").d(
            "DBG-DURATION cancel: trackIn=${clip.clipInTrackIn} " +
            "restoredOut=${clip.clipInTrackOut} orig=$origin"
        )
        // The refresh and seek mirror confirmDurationPanel, and the panel closes below without
        // waiting for them.
        refreshTimelineInternal()
        seekTo(savedTimeSec)
    }
    dismissClipPanel()
}


/**
 * Flips picZoomEnabled and passes the new value to the SDK photo move mode, then shows an on or
 * off toast.
 */
fun VideoEditViewModel.togglePicZoom() {
    val old = _uiState.value.picZoomEnabled
    val newValue = !old
    // The state flips before the SDK call is launched, so the UI reflects the new mode even if
    // photoMoveMode has not run yet.
    _uiState.update { it.copy(picZoomEnabled = newValue) }
    viewModelScope.launch(sdkDispatcher) {
        playManager.photoMoveMode(newValue)
    }
    val msg = if (newValue) R.string.pic_zoom_on else R.string.pic_zoom_off
    _uiState.update { it.copy(toastMessage = resToString(msg)) }
}

// ─────────────────────────────────────────────────────────────────────────────
// Sorting 面板
// ─────────────────────────────────────────────────────────────────────────────
internal fun VideoEditViewModel.openSortingPanel() {
    // Sets both activeClipTool and showSortingPanel; closeSortingPanel clears both.
    _uiState.update { it.copy(activeClipTool = VideoEditClipTool.SORTING, showSortingPanel = true) }
}

/**
 * 拖拽重排：调用 exchangeClipAtIndex，并同步移动 UI clipList 中的元素
 */
fun VideoEditViewModel.moveClipInSort(fromIndex: Int, toIndex: Int) {
    // Moving to the same index returns early with no SDK call.
    if (fromIndex == toIndex) return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // Note the argument order: the destination index comes first and the source index
            // second.
            playManager.exchangeClipAtIndex(toIndex, fromIndex, true)
            // Mirrors the move in the local list. For example, [A,B,C,D] moved from 0 to 2:
            // removeAt(0) gives A and leaves [B,C,D], then add(2, A) gives [B,C,A,D].
            val newList = _uiState.value.clipList.toMutableList().apply {
                add(toIndex, removeAt(fromIndex))
            }
            _uiState.update { state ->
                state.copy(clipList = newList)
            }
            Timber.tag("VideoEdit").d("moveClipInSort: $fromIndex → $toIndex")
        } catch (e: Exception) {
            // If exchangeClipAtIndex throws, clipList is not updated.
            Timber.tag("VideoEdit").e(e, "moveClipInSort error")
        }
    }
}

/**
 * 关闭 Sorting 面板：从 SDK 重读 clip 列表，并把播放器 seek 到当前时间（限制在总时长内）
 */
fun VideoEditViewModel.closeSortingPanel() {
    viewModelScope.launch(sdkDispatcher) {
        // toList takes a separate list, so later SDK changes do not alter the list stored in
        // state.
        val fresh = playManager.videoArray?.toList() ?: emptyList()
        val totalDur = playManager.timelineDuration
        // Example: currentTimeSec 12 with totalDur 10 seeks to 10, and a negative time seeks to 0.
        val safeSeekTime = _uiState.value.currentTimeSec.coerceIn(0f, totalDur)
        playManager.playerSeek(safeSeekTime)
        // This state update happens from sdkDispatcher; MutableStateFlow.update applies it
        // atomically.
        _uiState.update { it.copy(
                activeClipTool = null,
                clipList = fresh,
                showSortingPanel = false,
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// IMAGE_ANIMATION 图片动画
// ─────────────────────────────────────────────────────────────────────────────

fun VideoEditViewModel.openImageAnimationPanel() {
    // Opening starts on the START keyframe, enables A→B on the clip and shows the first frame.
    val clip = _uiState.value.selectedClip ?: return
    _uiState.update {
        it.copy(
            activeClipTool = VideoEditClipTool.IMAGE_ANIMATION,
            imageAnimationType = ImageAnimationType.START,
        )
    }
    // A seek of 0.01 s past clipInTrackIn shows a frame inside the clip rather than at its
    // boundary.
    viewModelScope.launch(sdkDispatcher) {
        clip.hasAtoB = true
        // seek 到 clip 首帧稍后一点
        playManager.playerSeek(clip.clipInTrackIn + 0.01f)
    }
}

/**
 * Same as opening the panel, except that activeClipTool is left unchanged.
 */
internal fun VideoEditViewModel.setImageAnimationStart() {
    val clip = _uiState.value.selectedClip ?: return
    _uiState.update { it.copy(imageAnimationType = ImageAnimationType.START) }
    // seek 到 clip 首帧稍后一点
    viewModelScope.launch(sdkDispatcher) {
        clip.hasAtoB = true
        playManager.playerSeek(clip.clipInTrackIn + 0.01f)
    }
}

/**
 * Switches editing to the B keyframe. Example: clipInTrackOut = 8 seeks to 7.99, the last frame
 * inside the clip.
 */
internal fun VideoEditViewModel.setImageAnimationEnd() {
    val clip = _uiState.value.selectedClip ?: return
    _uiState.update { it.copy(imageAnimationType = ImageAnimationType.END) }
    viewModelScope.launch(sdkDispatcher) {
        clip.hasAtoB = true
        playManager.playerSeek(clip.clipInTrackOut - 0.01f)
    }
}

/** 按当前 imageAnimationType 把缩放和位置写入 clip 的 A 或 B 关键帧，并刷新 A→B 动画。 */
fun VideoEditViewModel.updateImageAnimationTransform(scale: Float, cx: Float, cy: Float) {
    // The keyframe type is read before launching, so a later type switch does not redirect this
    // write.
    val clip = _uiState.value.selectedClip ?: return
    val animType = _uiState.value.imageAnimationType
    viewModelScope.launch(sdkDispatcher) {
        // START writes the A keyframe and END writes the B keyframe, each followed by
        // setAtoBAnimation. NONE writes nothing.
        when (animType) {
            ImageAnimationType.START -> {
                clip.clipAScale = scale
                clip.clipAPositionToZero = PointF(cx, cy)
                clip.setAtoBAnimation()
            }
            ImageAnimationType.END -> {
                clip.clipBScale = scale
                clip.clipBPositionToZero = PointF(cx, cy)
                clip.setAtoBAnimation()
            }
            ImageAnimationType.NONE -> Unit
        }
    }
}

/** 主 clip 图片手势变换实时写入 SDK。
 *
 * - 缩放按 scaleDelta 累乘并限制在 [0.2, 4.0]
 * - 位置累加平移量（无位置时以 (0.5, 0.5) 为起点），旋转累加 rotateDelta
 * - 按 imageAnimationType 把当前变换同步到 A/B 关键帧
 */
internal fun VideoEditViewModel.updateMainClipTransform(
    scaleDelta: Float,
    panDeltaX: Float,
    panDeltaY: Float,
    rotateDelta: Float,
) {
    // Unlike most edits here, this runs on the calling thread and records no undo snapshot.
    val clip = _uiState.value.selectedClip ?: return
    pauseIfPlaying()
    // Example: scale 1.0 with delta 5 becomes 4.0 after clamping, and 0.5 with delta 0.3 gives
    // 0.15, which is clamped to 0.2.
    clip.clipScale = (clip.clipScale * scaleDelta).coerceIn(0.2f, 4.0f)
    // When there is no position yet, panning starts from (0.5, 0.5).
    val curPos = clip.clipPositionToZero ?: PointF(0.5f, 0.5f)
    clip.clipPositionToZero = PointF(curPos.x + panDeltaX, curPos.y + panDeltaY)
    // Rotation is accumulated without wrapping, unlike rotateClip's % 360.
    clip.clipRotate = clip.clipRotate + rotateDelta
    // 按 imageAnimationType 同步 A/B
    when (_uiState.value.imageAnimationType) {
        ImageAnimationType.START -> {
            clip.clipAScale = clip.clipScale
            clip.clipAPositionToZero = clip.clipPositionToZero
            clip.setAtoBAnimation()
        }
        ImageAnimationType.END -> {
            clip.clipBScale = clip.clipScale
            clip.clipBPositionToZero = clip.clipPositionToZero
            clip.setAtoBAnimation()
        }
        ImageAnimationType.NONE -> Unit
    }
}

/**
 * Resetting to NONE first stops later gestures in updateMainClipTransform from writing keyframes.
 */
internal fun VideoEditViewModel.closeImageAnimationPanel() {
    _uiState.update { it.copy(imageAnimationType = ImageAnimationType.NONE) }
    dismissClipPanel()
}

/**
 * Copies the clip's fields into the panel state without any SDK work; splitClip calls it after a
 * split to refresh the panel.
 */
fun VideoEditViewModel.selectClip(clip: YZPlayerClip) {
    _uiState.update {
        it.copy(
            selectedClip   = clip,
            panelSpeed      = clip.speed,
            panelVolume     = clip.volume,
            panelTrimIn     = clip.clipTrimin,
            panelTrimOut    = clip.clipTrimout,
            panelClipDuration   = clip.duration,
            // hasVolume：音量 > 0 表示有声
            panelAudioEnabled  = clip.volume > 0f,
            // reverse 状态依据 SDK 当前 clip 状态回显（Done → 已倒放）
            panelIsReversed   = (clip.reverseStatus === YZPlayerClipReverseStatus.Done),
            panelFadeIn     = clip.audioFadein,
            panelFadeOut    = clip.audioFadeout,
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Trim In / Out（clip.clipTrimin / clip.clipTrimout）
// ─────────────────────────────────────────────────────────────────────────────

/** 设置裁剪入点 */
fun VideoEditViewModel.setTrimIn(trimIn: Float) {
    // Trim setters record no undo and do not check the value against the other trim point.
    val clip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        clip.clipTrimin = trimIn
        withContext(Dispatchers.Main) {
            _uiState.update { it.copy(panelTrimIn = trimIn) }
        }
        refreshTimelineInternal()
    }
}

/** 设置裁剪出点 */
fun VideoEditViewModel.setTrimOut(trimOut: Float) {
    val clip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        clip.clipTrimout = trimOut
        withContext(Dispatchers.Main) {
            _uiState.update { it.copy(panelTrimOut = trimOut) }
        }
        refreshTimelineInternal()
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Reverse：需要输出目录，由调用方传入
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Reverse：
 *  - Done / Restore 状态 → `restoreReverseVideoClip()` 同步还原
 *  - 否则 → `reverseVideoClipWithOutputStr(path, cb)` 异步倒放，
 *    Working → 更新进度
 *    End → recordeEveryThingChangedWithType(ClipReverse) + refreshTimeline()
 *    Error → 提示错误
 */
fun VideoEditViewModel.reverseClip(outputDir: String) {
    val clip = _uiState.value.selectedClip ?: return
    // Done or Restore takes the synchronous restore path on the calling thread. Any other status
    // starts a new reverse.
    if (clip.reverseStatus === YZPlayerClipReverseStatus.Done ||
        clip.reverseStatus === YZPlayerClipReverseStatus.Restore) {
        // panelIsReversed becomes the opposite of the old state: Done gives false and Restore
        // gives true.
        val restoreSelected = clip.reverseStatus === YZPlayerClipReverseStatus.Done
        try {
            clip.restoreReverseVideoClip()
            _uiState.update {
                it.copy(
                    panelIsReversed       = !restoreSelected,
                    toastMessage     = resToString(R.string.reverse_success),
                )
            }
            // Uses refreshTimeline, not refreshTimelineInternal, because no sdkDispatcher
            // coroutine is running here.
            refreshTimeline()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "restoreReverseVideoClip error")
        }
        return
    }
    // 执行倒放
    val outPath = "$outputDir/reverse_${System.currentTimeMillis()}.mp4"
    // The output file name takes the current time in milliseconds, giving
    // outputDir/reverse_<millis>.mp4.
    _uiState.update { it.copy(isReversingClip = true, reverseProgress = 0f) }
    try {
        // The callback is registered before startReverseVideoClip, so progress from the start is
        // received.
        clip.reverseVideoClipWithOutputStr(outPath) { progress, status ->
            when (status) {
                YZPlayerClipProgressStatus.Working -> {
                    _uiState.update { it.copy(reverseProgress = progress.toFloat()) }
                }
                YZPlayerClipProgressStatus.End -> {
                    // The undo record is taken only once the reverse has finished.
                    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                        YZForwardAndUndoToolsType.ClipReverse, clip, playManager
                    )
                    _uiState.update { it.copy(
                        panelIsReversed          = true,
                        isReversingClip        = false,
                        reverseProgress       = 1f,
                    ) }
                    refreshTimeline()
                }
                // On Error the flag is cleared but reverseProgress keeps its last value.
                YZPlayerClipProgressStatus.Error -> {
                    _uiState.update {
                        it.copy(
                            isReversingClip = false,
                            toastMessage = "倒放处理失败，请重试",
                        )
                    }
                }
                else -> Unit
            }
        }
        clip.startReverseVideoClip()
    } catch (e: Exception) {
        // This only catches exceptions from registering or starting the reverse; errors reported
        // later arrive through the Error status.
        Timber.tag("VideoEdit").e(e, "reverseVideoClipWithOutputStr error")
        _uiState.update {
            it.copy(
                isReversingClip = false,
                toastMessage = "倒放失败：${e.message}",
            )
        }
    }
}

/** 取消倒放：重置进度状态，并在后台调 SDK cancelReverseVideoClip 停止编码。 */
fun VideoEditViewModel.cancelReverse() {
    // The UI state resets before the SDK cancel is launched, so the progress view closes at once.
    val clip = _uiState.value.selectedClip ?: return
    _uiState.update {
        it.copy(
            isReversingClip  = false,
            reverseProgress = 0f,
        )
    }
    // SDK 取消可能抛异常，捕获后只记日志
    scope.launch(sdkDispatcher) {
        // A cancel failure is only logged; the UI state was already reset.
        try { clip.cancelReverseVideoClip() }
        catch (e: Exception) { Timber.tag("VideoEdit").e(e, "cancelReverse error") }
    }
}
