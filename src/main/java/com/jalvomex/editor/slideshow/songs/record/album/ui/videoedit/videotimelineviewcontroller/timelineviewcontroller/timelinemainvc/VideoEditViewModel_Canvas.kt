/*
 * Extension functions on VideoEditViewModel that change the canvas background of one clip and the
 * canvas aspect ratio of the whole project. Each background setter follows the same order. It
 * picks a clip and records an undo snapshot before changing anything. It then mutates the clip on
 * sdkDispatcher and seeks to the current time so the preview redraws. Next it switches to Main to
 * copy the new values into _uiState, and finally refreshes the timeline back on sdkDispatcher.
 * setCanvasRatio follows the same order, but it resizes the player window using computeCanvasSize,
 * whose results are rounded to even numbers by roundToEven.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.util.SizeF
import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 设置画布Tab
 */
fun VideoEditViewModel.setCanvasTab(tab: CanvasTab) {
    // Touches only UI state; nothing reaches the SDK or the undo history.
    _uiState.update { it.copy(panelCanvasTab = tab) }
}

/**
 * 设置画布背景颜色
 */
fun VideoEditViewModel.setCanvasBgColor(colorLong: Long) {
    Timber.tag("VideoEdit").d("setCanvasBgColor->color=$colorLong")
    // Uses the selected clip, otherwise the first clip in videoArray; with no selection and no
    // clips the call silently does nothing.
    val clip = _uiState.value.selectedClip ?: playManager.videoArray?.firstOrNull() ?: return
    viewModelScope.launch(sdkDispatcher) {
        // The snapshot is taken before the clip is mutated, so undo restores the previous
        // background; moving it after the assignments would record the new state instead.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.Background, clip, playManager)
        clip.clipBKType = YZPlayClipBKType.Color
        // toInt() keeps only the low 32 bits of the Long, which hold the packed color the clip
        // stores.
        clip.bkColor = colorLong.toInt()
        // Seeking to the unchanged current time makes the player render the frame again with the
        // new background.
        playManager.playerSeek(playManager.currentTime)
        // UI state is updated on Main; once withContext returns, execution is back on
        // sdkDispatcher for the timeline refresh.
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(
                    panelBgType = YZPlayClipBKType.Color,
                    panelBgColorLong = colorLong
                )
            }
        }
        refreshTimelineInternal()
    }
}

/**
 * 设置画布背景模糊
 */
fun VideoEditViewModel.setCanvasBgBlur(blurValue: Int) {
    Timber.tag("VideoEdit").d("setCanvasBgBlur->blur=$blurValue")
    val clip = _uiState.value.selectedClip ?: playManager.videoArray?.firstOrNull() ?: return
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.Background, clip, playManager)
        clip.clipBKType = YZPlayClipBKType.Blur
        clip.bKBlurValue = blurValue
        // The blur flag is set together with the Blur type; clearCanvasBg is the one that resets
        // it to false.
        clip.bKClipBlurflag = true
        playManager.playerSeek(playManager.currentTime)
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(
                    panelBgType = YZPlayClipBKType.Blur,
                    panelBgBlurValue = blurValue
                )
            }
        }
        refreshTimelineInternal()
    }
}

/**
 * 设置画布背景图片
 */
fun VideoEditViewModel.setCanvasBgImage(imagePath: String) {
    Timber.tag("VideoEdit").d("setCanvasBgImage->imagePath=$imagePath")
    val clip = _uiState.value.selectedClip ?: playManager.videoArray?.firstOrNull() ?: return
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.Background, clip, playManager)
        clip.clipBKType = YZPlayClipBKType.Image
        clip.bKImageFilePath = imagePath
        // A newly chosen image always starts at blur 3, and the same 3 is mirrored into
        // panelBgImageBlurValue.
        clip.bKImageBlurValue = 3
        playManager.playerSeek(playManager.currentTime)
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(
                    panelBgType = YZPlayClipBKType.Image,
                    panelBgImagePath = imagePath,
                    panelBgImageBlurValue = 3
                )
            }
        }
        refreshTimelineInternal()
    }
}

/**
 * 设置画布背景图片模糊
 */
fun VideoEditViewModel.setCanvasBgImageBlur(blurValue: Int) {
    Timber.tag("VideoEdit").d("setCanvasBgImageBlur->blur=$blurValue")
    val clip = _uiState.value.selectedClip ?: playManager.videoArray?.firstOrNull() ?: return
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.Background, clip, playManager)
        // Only the blur amount changes; clipBKType is left as is, so this assumes an Image
        // background is already set.
        clip.bKImageBlurValue = blurValue
        playManager.playerSeek(playManager.currentTime)
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(panelBgImageBlurValue = blurValue)
            }
        }
        refreshTimelineInternal()
    }
}

/**
 * 清除画布背景
 */
fun VideoEditViewModel.clearCanvasBg() {
    Timber.tag("VideoEdit").d("clearCanvasBg")
    val clip = _uiState.value.selectedClip ?: playManager.videoArray?.firstOrNull() ?: return
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.Background, clip, playManager)
        clip.clipBKType = YZPlayClipBKType.None
        // Only the type and blur flag are reset on the clip; its stored color, blur value and
        // image path stay, while the panel fields for blur and image are cleared.
        clip.bKClipBlurflag = false
        playManager.playerSeek(playManager.currentTime)
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(
                    panelBgType = YZPlayClipBKType.None,
                    panelBgBlurValue = 0,
                    panelBgImagePath = ""
                )
            }
        }
        refreshTimelineInternal()
    }
}

/**
 * 设置画布比例
 */
fun VideoEditViewModel.setCanvasRatio(type: YZPlayManagerProportionType) {
    Timber.tag("VideoEdit").d("setCanvasRatio->type=$type")
    viewModelScope.launch(sdkDispatcher) {
        // Canvas changes are recorded against playManager itself, since the ratio belongs to the
        // project rather than to one clip.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.Canvas, playManager, playManager)
        playManager.proportionType = type
        val (width, height) = computeCanvasSize(type)
        Timber.tag("VideoEdit").d("setCanvasRatio: size=${width}x$height")
        // canvasSizeF keeps the computed size on the view model alongside the player's window size
        // set on the next line.
        canvasSizeF = SizeF(width.toFloat(), height.toFloat())
        playManager.changeWindowSize(SizeF(width.toFloat(), height.toFloat()))
        // After the window resize the preview view, if one exists, is handed back to the player.
        normalLiveWindow?.let { playManager.setPrepareView(it) }
        playManager.playerSeek(playManager.currentTime)
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(
                    panelCanvasProportionType = type,
                    canvasAspectRatio = width.toFloat() / height.toFloat()
                )
            }
        }
    }
}

/**
 * 计算画布尺寸
 */
fun VideoEditViewModel.computeCanvasSize(type: YZPlayManagerProportionType): Pair<Int, Int> {
    val baseSize = 1080
    // Any proportion type not listed falls back to 9:16, the same as Nine.
    val ratio = when (type) {
        YZPlayManagerProportionType.Sixteen -> 16f / 9f            // 1.7778 → 1920x1080
        YZPlayManagerProportionType.Nine -> 9f / 16f               // 0.5625 → 1080x1920
        YZPlayManagerProportionType.Four -> 4f / 3f                // 1.3333 → 1440x1080
        YZPlayManagerProportionType.Three -> 3f / 4f               // 0.75 → 1080x1440
        // 正方比例
        YZPlayManagerProportionType.One -> 1f                      // 1.0 → 1080x1080
        YZPlayManagerProportionType.FourFive -> 0.8f               // 0.8 → 1080x1350
        YZPlayManagerProportionType.TwoOne -> 2f / 1f              // 2.0 → 2160x1080
        YZPlayManagerProportionType.OneTwo -> 1f / 2f              // 0.5 → 1080x2160
        YZPlayManagerProportionType.ThreeTwo -> 3f / 2f            // 1.5 → 1620x1080
        YZPlayManagerProportionType.TwoThree -> 2f / 3f            // 0.6667 → 1080x1620
        // 原始比例：不修改
        YZPlayManagerProportionType.None -> return Pair(originalCanvasSizeF.width.toInt(), originalCanvasSizeF.height.toInt())
        else -> 9f / 16f
    }
    // The shorter side is always 1080; for example Four gives 4/3 × 1080 = 1440 wide by 1080 high,
    // and Three gives 1080 wide by 1080 / 0.75 = 1440 high.
    if (ratio >= 1f) {
        // 宽 >= 高：baseSize 作为高度，宽度 = 比例 × 高度
        val w = roundToEven((ratio * baseSize).toInt())
        val h = baseSize
        return Pair(w, h)
    } else {
        // 高 > 宽：baseSize 作为宽度，高度 = 宽度 / 比例
        val w = baseSize
        val h = roundToEven((baseSize / ratio).toInt())
        return Pair(w, h)
    }
}

/** 奇数向上取为偶数（视频编码要求偶数尺寸） */
private fun roundToEven(value: Int): Int {
    // Odd values go up by one and even values are returned unchanged; for example, if a float
    // product truncates to 1349, the result is 1350.
    return if (value % 2 == 0) value else value + 1
}
