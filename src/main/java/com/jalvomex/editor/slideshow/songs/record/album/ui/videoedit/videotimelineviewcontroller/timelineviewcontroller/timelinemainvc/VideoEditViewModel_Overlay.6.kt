package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF
import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerMaskType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 选中overlay遮罩类型
 *
 * 记录undo；如果首次使用某个maskType，初始化默认编辑参数。
 */
fun VideoEditViewModel.selectOverlayMaskType(maskTypeValue: Int) {
    val currentOverlayClip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // An out-of-range index falls back to None instead of throwing.
            val maskType = YZPlayerClipStickerMaskType.values().getOrNull(maskTypeValue)
                ?: YZPlayerClipStickerMaskType.None

            // Record the undo snapshot before any field changes, so undoing restores the previous
            // mask state.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.OverlayCustomMask,
                currentOverlayClip, playManager
            )

            currentOverlayClip.overlayMaskType = maskType

            // 如果是首次使用某个maskType，初始化默认编辑参数
            if (maskTypeValue != 0 && !currentOverlayClip.customMaskkeyHadSet) {
                // Setting this flag first means the defaults are applied only once per clip, so
                // later picks of another type keep the user's edits.
                currentOverlayClip.customMaskkeyHadSet = true
                currentOverlayClip.overlayMaskScale = 1.0f
                currentOverlayClip.overlayMaskRectSize = SizeF(1.0f, 1.0f)
                currentOverlayClip.overlayMaskGradient = 0.0f
                currentOverlayClip.overlayMaskCenter = PointF(0.5f, 0.5f)
                currentOverlayClip.overlayMaskShowType = 1
            }
            // Index 0 means no mask, so the border is hidden.
            val showReplay = maskTypeValue != 0
            withContext(Dispatchers.Main) {
                // 更新UI：显示对应的editView
                _uiState.update { it.copy(overlayMaskType = maskTypeValue, showOverlayMaskBorder = showReplay) }
            }
            Timber.tag("VideoEdit").d("selectOverlayMaskType: $maskType")
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "selectOverlayMaskType error")
        }
    }
}

/**
 * 切换overlay遮罩反转状态
 */
fun VideoEditViewModel.toggleOverlayMaskInvert() {
    val currentOverlayClip = _uiState.value.currentOverlayClip ?: return
    // The new state comes from the UI flag rather than the clip. The UI flag flips even if writing
    // the clip throws.
    val newInverted = !_uiState.value.overlayMaskInverted
    try {
        // showType 1 为正常显示，0 为反转
        currentOverlayClip.overlayMaskShowType = if (newInverted) 0 else 1
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "toggleOverlayMaskInvert error")
    }
    _uiState.update { it.copy(overlayMaskInverted = newInverted) }
}

/**
 * 从clip读取遮罩类型并更新UI
 */
fun VideoEditViewModel.updateCustomMaskTypeChooseView(clip: YZPlayerClip) {
    val maskTypeIndex = try {
        // A null type maps to 0, the same as no mask.
        clip.overlayMaskType?.ordinal ?: 0
    } catch (e: Exception) { 0 }
    _uiState.update { it.copy(overlayMaskType = maskTypeIndex, showOverlayMaskBorder = (maskTypeIndex != 0)) }
}

/**
 * 记录overlay遮罩编辑操作（undo/redo）
 */
fun VideoEditViewModel.customMaskRecordeForwardAndUndoAction() {
    val currentOverlayClip = _uiState.value.currentOverlayClip
    // The overlay takes precedence over the selected clip, and the return keeps one action from
    // recording two undo entries.
    if (currentOverlayClip != null) {
        viewModelScope.launch(sdkDispatcher) {
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.OverlayCustomMask,
                currentOverlayClip, playManager
            )
        }
        return
    }
    val selectedClip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.VideoCustomMask,
            selectedClip, playManager
        )
    }
}

/**
 * 更新overlay遮罩边框显示状态
 *
 * 仅在当前编辑的是overlay且已设置遮罩时生效。
 *
 * @param second 当前播放时间（秒）
 */
fun VideoEditViewModel.updateCustomMaskBorderViewStatus(second: Float) {
    val currentOverlayClip = _uiState.value.currentOverlayClip ?: return
    if (!isOverlayTrackEdit()) return
    val hasMask = try {
        (currentOverlayClip.overlayMaskType?.ordinal ?: 0) != 0
    } catch (e: Exception) { false }
    // Without a mask, the border flag is left unchanged rather than cleared.
    if (!hasMask) return
    // Both ends are inclusive. With in 2.0 and out 5.0, a time of 5.0 still shows the border.
    val showBorder = second >= currentOverlayClip.clipInTrackIn
            && second <= currentOverlayClip.clipInTrackOut
    _uiState.update { it.copy(showOverlayMaskBorder = showBorder) }
}
