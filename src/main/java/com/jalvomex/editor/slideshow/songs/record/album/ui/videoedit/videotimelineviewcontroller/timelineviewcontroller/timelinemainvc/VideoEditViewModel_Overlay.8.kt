package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 画中画视频倒放相关逻辑
 */

// ─── 画中画视频倒放 ────────────────────────────────────────────────────────────

/**
 * 画中画视频倒放
 * 开始倒放：异步生成文件，进度回调更新进度状态
 * 再次调用：在正放与倒放之间切换
 */
fun VideoEditViewModel.reversePipClip(outputDir: String) {
    val clip = _uiState.value.currentOverlayClip ?: return

    // 已倒放完成或已恢复 → 切换正放与倒放
    if (clip.reverseStatus == YZPlayerClipReverseStatus.Done ||
        clip.reverseStatus == YZPlayerClipReverseStatus.Restore
    ) {
        try {
            clip.restoreReverseVideoClip()
            // Read after restoreReverseVideoClip, so the flag reflects the state the toggle just
            // switched to: Done means the clip now plays reversed.
            val reverseFlag = clip.reverseStatus == YZPlayerClipReverseStatus.Done
            _uiState.update {
                it.copy(
                    reverseFlag = reverseFlag,
                    toast = resToString(R.string.reverse_success)
                )
            }
            refreshTimeline()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "reversePipClip restoreReverseVideoClip error")
        }
        // Return here so an already reversed clip only toggles and is never encoded again.
        return
    }

    // 开始倒放
    val outputFile = "$outputDir/reverse_pip_${System.currentTimeMillis()}.mp4"
    _uiState.update {
        // Progress is reset to 0 before starting, so a previous run's value is never shown.
        it.copy(isClipReversing = true, ClipReversingProgress = 0f)
    }
    try {
        clip.reverseVideoClipWithOutputStr(
            outputFile,
            { progress, status ->
                val progressF = progress.toFloat()
                Timber.tag("VideoEdit").d("reverse->status=$status,progress=$progressF")
                when (status) {
                    YZPlayerClipReverseStatus.Working -> {
                        _uiState.update { it.copy(ClipReversingProgress = progressF) }
                    }
                    YZPlayerClipReverseStatus.End -> {
                        // The undo step is recorded only on End, so failed or cancelled runs leave
                        // nothing to undo.
                        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                            YZForwardAndUndoToolsType.OverlayVideoReverse,
                            clip,
                            playManager
                        )
                        _uiState.update {
                            it.copy(
                                isClipReversing = false,
                                ClipReversingProgress = 1.0f,
                                reverseFlag = true
                            )
                        }
                        refreshTimeline()
                    }
                    YZPlayerClipReverseStatus.Error -> {
                        _uiState.update {
                            it.copy(
                                isClipReversing = false,
                                toast = "画中画倒放处理失败，请重试"
                            )
                        }
                    }
                    else -> {}
                }
            }
        )
        // 开始异步倒放
        clip.startReverseVideoClip()
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "reversePipClip error")
        // If the reverse fails to start, the reversing flag is cleared so the progress UI is not
        // left showing.
        _uiState.update {
            it.copy(
                isClipReversing = false,
                toast = "画中画倒放失败：${e.message}"
            )
        }
    }
}

/**
 * 取消画中画倒放
 * 如果有正在进行的倒放，取消它
 */
fun VideoEditViewModel.cancelPipReverse() {
    val clip = _uiState.value.currentOverlayClip ?: return
    // The UI state is reset at once, without waiting for the SDK cancel on sdkDispatcher to
    // finish.
    _uiState.update {
        it.copy(isClipReversing = false, ClipReversingProgress = 0f)
    }
    scope.launch(sdkDispatcher) {
        try {
            clip.cancelReverseVideoClip()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "cancelPipReverse error")
        }
    }
}

/**
 * 从片段读取蒙版参数，初始化蒙版边框状态
 */
fun VideoEditViewModel.initMaskBorderFromClip(clip: YZPlayerClip) {
    try {
        // When the clip has no mask values, a centred mask covering the whole clip (1 × 1) is
        // used.
        val center = clip.overlayMaskCenter ?: PointF(0.5f, 0.5f)
        val size   = clip.overlayMaskRectSize ?: SizeF(1f, 1f)
        val angle  = clip.overlayMaskRotation
        val radius = clip.overlayMaskGradient
        val gradus = size.width

        _uiState.update {
            it.copy(
                border_masCenterX   = center.x,
                border_masCenterY   = center.y,
                border_rotation     = gradus,
                border_midWidth     = size.width,
                border_midHeight    = size.height,
                border_midLength    = radius,
                midLeftWidth        = angle,
            )
        }
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "initMaskBorderFromClip error")
    }
}
