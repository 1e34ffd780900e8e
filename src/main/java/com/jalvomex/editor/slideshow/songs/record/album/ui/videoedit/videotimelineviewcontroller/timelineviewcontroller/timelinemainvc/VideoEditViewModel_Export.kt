/*
 * Extension functions on VideoEditViewModel run the export flow: the quality dialog, starting and
 * cancelling an export, and clearing one-shot UI messages. startExport marks _uiState as
 * exporting, then on sdkDispatcher saves the draft. If there is a custom cover, it inserts it on
 * Main as the first clip and builds YZExportData sized by computeExportVideoSize. It then hands
 * that to playManager. The flag isTrackSetCover records that a cover clip was inserted, so that
 * removeExportCover, which cancelExport calls, knows whether the first clip needs to come off.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.util.SizeF

import androidx.lifecycle.viewModelScope

import com.obsavel.libvideoeditorunity.YZBitMode
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.datamodel.YZExportData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/** VideoEditViewModel 扩展：导出相关方法 */
/**
 * 显示导出画质选择弹窗（播放中则先暂停）
 */
fun VideoEditViewModel.showExportDialog() {
    // isPlaying is cleared along with the pause so the UI state matches the player.
    if (_uiState.value.isPlaying) {
        playManager.playerManagerPause()
        _uiState.update { it.copy(isPlaying = false) }
    }
    _uiState.update { it.copy(showExportDialog = true) }
}

/**
 * 关闭导出画质选择弹窗
 */
fun VideoEditViewModel.dismissExportDialog() {
    _uiState.update { it.copy(showExportDialog = false) }
}

/**
 * 开始导出 MP4
 *
 * 流程：
 * 1. 关闭弹窗并标记为导出中
 * 2. 保存草稿
 * 3. 如有自定义封面 → 插入片头
 * 4. 根据分辨率设置创建 YZExportData
 * 5. 调用 playManager.startExportWithSettings()
 */
fun VideoEditViewModel.startExport(context: android.content.Context, resolution: ExportResolution, fps: Int = 30, outputPath: String) {
    currentOutputPath = outputPath

    // Progress is reset to zero before the work is launched, so an earlier export's progress is
    // not shown.
    _uiState.update {
        it.copy(
            showExportDialog = false,
            isExporting = true,
            exportProgress = 0f
        )
    }

    viewModelScope.launch(sdkDispatcher) {
        try {
            // 保存草稿
            saveDraft(context = context)

            // 自定义封面作为片头插入到第一个位置
            val customCover = _uiState.value.customCoverPath
            if (!customCover.isNullOrEmpty()) {
                // The track edit runs on Main, while the draft save and export setup stay on
                // sdkDispatcher.
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    val coverClip = YZPlayerClip().apply {
                        mediaType = YZPlayerClipMediaType.Photo
                        clipFilePath = customCover
                        minDuration = 0.15f
                    }
                    // Index 0 makes the cover the first clip; the flag is set only after the
                    // insert, so removeExportCover removes a clip only when one was really added.
                    playManager.insertClip(coverClip, 0)
                    isTrackSetCover = true
                }
            }

            // 创建导出设置
            val exportVideoSize = computeExportVideoSize(resolution)
            Timber.tag("VideoEdit").d("startExport: exportVideoSize=${exportVideoSize.width}x${exportVideoSize.height}")

            val exportSettings = YZExportData().apply {
                resolutionMode = resolution.sdkMode
                bitMode = YZBitMode.High
                framerate = fps
                filePath = outputPath
                videoSize = exportVideoSize
            }

            // 开始导出
            playManager.startExportWithSettings(exportSettings)
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "startExport error")
            // The error text stays in _uiState until consumeExportError clears it.
            withContext(kotlinx.coroutines.Dispatchers.Main) {
                _uiState.update {
                    it.copy(
                        isExporting = false,
                        exportProgress = 0f,
                        exportError = "导出失败：${e.message}"
                    )
                }
            }
        }
    }
}

/**
 * 取消导出操作
 */
fun VideoEditViewModel.cancelExport() {
    // The cover must come off while it is still the first clip, before the export is cancelled.
    removeExportCover()
    _uiState.update {
        it.copy(
            isExporting = false,
            exportProgress = 0f
        )
    }
    scope.launch(sdkDispatcher) {
        try {
            // Cancelling runs asynchronously after the UI is already reset, so a failure here is
            // only logged.
            playManager.cancelExportWorking()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "cancelExport error")
        }
    }
}

/** Once the export is over, takes off the track the cover clip that [startExport] put first. */
internal fun VideoEditViewModel.removeExportCover() {
    // Whatever clip is first gets removed; the flag is cleared even when the track is empty.
    if (isTrackSetCover) playManager.videoArray.firstOrNull()?.let { playManager.removeClip(it) }
    isTrackSetCover = false
}

/**
 * Each consume function nulls a one-shot value after the UI has shown it, so it is not shown
 * again.
 */
fun VideoEditViewModel.consumeToastMessage() {
    _uiState.update { it.copy(toastMessage = null) }
}

fun VideoEditViewModel.consumeExportError() {
    _uiState.update { it.copy(exportError = null) }
}

fun VideoEditViewModel.consumeExportedPath() {
    _uiState.update { it.copy(exportedFilePath = null) }
}

/**
 * 根据画布比例和目标最小边计算导出分辨率。
 * 画布宽高比 >= 1（横向）时最小边为高；< 1（纵向）时最小边为宽。
 * 另一边向下取整到 8 的倍数。
 */
fun VideoEditViewModel.computeExportVideoSize(resolution: ExportResolution): android.util.SizeF {
    val minCanvasSize = when (resolution) {
        ExportResolution.P480 -> 480
        ExportResolution.P720 -> 720
        ExportResolution.P1080 -> 1080
        ExportResolution.P4K -> 2160
    }
    // Example: a 1.5 aspect canvas at P1080 keeps height 1080, and the width is 1080 × 1.5 = 1620,
    // rounded down to 1616.
    val aspectRatio = canvasSizeF.width / canvasSizeF.height
    return if (aspectRatio >= 1f) {
        val h = minCanvasSize
        val w = (minCanvasSize * aspectRatio).toInt().roundTo8()
        android.util.SizeF(w.toFloat(), h.toFloat())
    } else {
        val w = minCanvasSize
        val h = (minCanvasSize / aspectRatio).toInt().roundTo8()
        android.util.SizeF(w.toFloat(), h.toFloat())
    }
}

/**
 * Integer division drops the remainder, so positive values round down, e.g. 1620 / 8 = 202, times
 * 8 gives 1616.
 */
private fun Int.roundTo8(): Int = (this / 8) * 8
