/*
 * These extension functions on VideoEditViewModel run the drawing panel. Colour, width, eraser,
 * undo and brush-preview calls update the UI state and copy the values onto drawingBoardState.
 * confirmDrawing turns the finished board into a sticker clip. It reads the stroke rectangle
 * before clearing the board. Then, on sdkDispatcher, it writes a PNG to the cache directory, adds
 * it through playManager, places it at the captured playback time, records an undo step and
 * refreshes the timeline, and selects the clip after leaving that dispatcher.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.util.SizeF
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

// ─── Drawing ───

/**
 * 提交绘画结果，并作为贴纸添加到时间线。
 */
fun VideoEditViewModel.confirmDrawing(context: Context) {
    val resultBitmap = drawingBoardState.saveAndGetResult()
    // A null result clears the board and closes the panel without adding a clip.
    if (resultBitmap == null) {
        drawingBoardState.clearAll()
        dismissToolPanel()
        return
    }

    // 基于笔触矩形计算贴纸尺寸（在 clearAll 前读取）
    val bw = drawingBoardState.boardSize.width.toFloat()
    val bh = drawingBoardState.boardSize.height.toFloat()
    val rect = drawingBoardState.getDrawingRect()
    // The position is the rectangle's centre divided by the board size on each axis. For example,
    // with board width 1000 and a rectangle at left 100 with width 200, x = 200/1000 = 0.2. A zero
    // board size falls back to the centre, 0.5.
    val stickerPosX = if (bw > 0f) (rect.left + rect.width() / 2f) / bw else 0.5f
    val stickerPosY = if (bh > 0f) (rect.top + rect.height() / 2f) / bh else 0.5f
    // Width and height are both divided by the board height. For example, a stroke width of 400 on
    // a board 2000 high gives 0.2.
    val stickerWidth = if (bh > 0f) rect.width() / bh else 0.3f
    val stickerHeight = if (bh > 0f) rect.height() / bh else 0.3f

    drawingBoardState.clearAll()
    _uiState.update { it.copy(navState = null, panelDrawingShowBrushPreview = false) }

    // 在启动协程前捕获当前播放时间
    val capturedCurrentTime = _uiState.value.currentTimeSec
    viewModelScope.launch {
        try {
            var addedClip: YZPlayerClip? = null
            withContext(sdkDispatcher) {
                val drawFile = File(context.cacheDir, "drawing_${System.currentTimeMillis()}.png")
                FileOutputStream(drawFile).use { out ->
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                // The bitmap is recycled once written, so it must not be used after this line.
                resultBitmap.recycle()

                val clip = playManager.addStickerWithPath(drawFile.absolutePath, YZPlayerClipMediaType.Drawing)
                if (clip == null) {
                    Timber.e("confirmDrawing: addStickerWithPath returned null, path=${drawFile.absolutePath}")
                    // Returning here leaves addedClip null, so no clip gets selected.
                    return@withContext
                }
                clip.clipPositionToZero = PointF(stickerPosX, stickerPosY)
                clip.clipSizeToZero = SizeF(stickerWidth, stickerHeight)
                val tlDuration = playManager.timelineDuration
                // The duration is up to 3 seconds, cut to the remaining timeline but never below
                // 0.5. With a timeline of 10 and a time of 8.5 it is 1.5; at 9.8 the 0.2 is raised
                // to 0.5.
                val clipDuration = minOf(3f, tlDuration - capturedCurrentTime).coerceAtLeast(0.5f)
                clip.clipInTrackIn = capturedCurrentTime
                clip.clipInTrackOut = capturedCurrentTime + clipDuration
                val trackIdx = findAvailableStickerSection(capturedCurrentTime, clipDuration)
                clip.indexPath = Pair(trackIdx, 0)
                // The undo step is recorded after timing and track are set, so it holds the final
                // placement.
                YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.DrawingAdd, clip, playManager)
                refreshTimelineInternal()
                playManager.playerSeek(capturedCurrentTime)
                addedClip = clip
            }
            addedClip?.let { selectStickerClip(it) }
        } catch (e: Exception) {
            Timber.e(e, "confirmDrawing error")
        }
    }
}

/**
 * 预设颜色选择（同时退出橡皮模式）。
 */
fun VideoEditViewModel.selectDrawingColor(color: Color) {
    // Picking a colour also clears the eraser flag in the UI state.
    _uiState.update { it.copy(panelDrawingPenColor = color, panelDrawingIsEraser = false) }
    drawingBoardState.lineColor = color
}

/**
 * 画笔宽度滑块。
 *
 * 仅当当前处于画笔模式时才应用到画板。
 */
fun VideoEditViewModel.setDrawingPenWidth(width: Float) {
    _uiState.update { it.copy(panelDrawingPenWidth = width) }
    if (!drawingBoardState.isEraser) {
        drawingBoardState.lineWidth = width
    }
}

/**
 * 橡皮宽度滑块。
 *
 * 同理，仅当当前处于橡皮模式时才应用新值。
 */
fun VideoEditViewModel.setDrawingEraserWidth(width: Float) {
    _uiState.update { it.copy(panelDrawingEraserWidth = width) }
    if (drawingBoardState.isEraser) {
        drawingBoardState.lineWidth = width
    }
}

/**
 * 切换到橡皮模式。
 */
fun VideoEditViewModel.toggleDrawingEraser() {
    val currentlyEraser = _uiState.value.panelDrawingIsEraser
    // Repeated toggles do nothing; in these functions only selectDrawingColor clears the flag.
    if (currentlyEraser) return // 已是橡皮模式
    _uiState.update {
        it.copy(
            panelDrawingIsEraser = true,
            // 切换到橡皮时颜色重置为透明
            panelDrawingPenColor = Color.Transparent
        )
    }
    drawingBoardState.activateEraser()
    // This reads the already-updated state and applies the stored eraser width.
    drawingBoardState.lineWidth = _uiState.value.panelDrawingEraserWidth
}

/**
 * 撤销单步绘画操作。
 */
fun VideoEditViewModel.drawingBackOff() {
    // The undo is passed to the board; the UI state is left unchanged.
    drawingBoardState.undo()
}

/**
 * 按下时在画布上显示笔刷预览指示器。
 */
fun VideoEditViewModel.showBrushPreview(size: Float) {
    _uiState.update {
        it.copy(
            panelDrawingShowBrushPreview = true,
            panelDrawingBrushPreviewSize = size
        )
    }
}

/**
 * 抬起或取消时隐藏笔刷预览指示器。
 */
fun VideoEditViewModel.hideBrushPreview() {
    // Only the flag is reset; the stored preview size stays for the next press.
    _uiState.update {
        it.copy(
            panelDrawingShowBrushPreview = false
        )
    }
}
