/*
 * Manages FX effect clips for the video editor by copying bundled effect assets into the cache,
 * adding or replacing an FX clip in the player, sizing type-2 effects, and recording undo steps.
 * openFxPicker shows the picker, and each selectEffect call swaps the player clip on
 * sdkDispatcher, then mirrors the clip's span and geometry into _uiState on Main. confirmEffect
 * records the add or replace for undo and ends the picking session. hadAddFxClip carries the clip
 * across repeated taps in one session, and fxPickerWasReplace, set on the first tap, decides which
 * undo type is recorded.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.graphics.PointF
import android.util.SizeF
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each pair is an asset folder under fx/ and its label; the list order becomes the picker order.
 */
private val localFxConfigs = listOf(
    "fireworks_stick_love" to "Fireworks stick Love",
    "love_petals" to "Love Petals",
)

internal fun VideoEditViewModel.selectEffect(item: FxEffectItem) {
    val s = _uiState.value
    // A clip already added in this session wins over the sticker being replaced, so repeated taps
    // keep swapping one slot instead of stacking clips.
    val oldClip = s.hadAddFxClip ?: s.replacingStickerClip
    // Only the first tap of a session sets the flag; later taps see hadAddFxClip set and leave it
    // alone.
    if (s.hadAddFxClip == null) fxPickerWasReplace = s.replacingStickerClip != null
    // Time and aspect are read now because the coroutine below runs later, when state may have
    // changed.
    val t = s.currentTimeSec
    val canvasAspect = s.canvasAspectRatio

    _uiState.update { state ->
        state.copy(
            fxEffectItems = state.fxEffectItems.map { it.copy(isSelected = it.fxPath == item.fxPath) },
            selectedFxPath = item.fxPath,
        )
    }

    viewModelScope.launch(sdkDispatcher) {
        val clip: YZPlayerClip
        // The replacement keeps the old clip's timeline span and indexPath, so the new effect
        // takes the same slot and row.
        if (oldClip != null) {
            val keepIn = oldClip.clipInTrackIn
            val keepOut = oldClip.clipInTrackOut
            playManager.removeClip(oldClip)
            clip = playManager.addFXClipWithFilePath(item.fxPath)
            clip.clipInTrackIn = keepIn
            clip.clipInTrackOut = keepOut
            clip.indexPath = oldClip.indexPath
            val isType2 = clip.fxLocalData?.type == 2
            if (isType2) initFxType2Position(clip, canvasAspect)
            // When the clip has no normalized geometry, the overlay falls back to a centered box a
            // quarter of the canvas in each direction.
            val posX = clip.clipPositionToZero?.x ?: 0.5f
            val posY = clip.clipPositionToZero?.y ?: 0.5f
            val stickerW = clip.clipSizeToZero?.width ?: 0.25f
            val stickerH = clip.clipSizeToZero?.height ?: 0.25f
            withContext(Dispatchers.Main) {
                _uiState.update { s0 ->
                    s0.copy(
                        hadAddFxClip = clip,
                        replacingStickerClip = null,
                        currentStickerClip = if (isType2) clip else null,
                        stickerClipType = StickerBorderType.FX,
                        activeClipBottomSetType = BottomSetType.FX,
                        panelVolume = try { clip.volume } catch (_: Exception) { 1f },
                        stickerClipCx = posX,
                        stickerClipCy = posY,
                        stickerClipW = stickerW,
                        stickerClipH = stickerH,
                    )
                }
            }
        } else {
            clip = playManager.addFXClipWithFilePath(item.fxPath)
            // The duration in milliseconds comes from fxData, then fxLocalData, then 3000,
            // skipping zero or negative values; for example fxData 0 and local 2000 give 2000,
            // which is 2.0 s.
            val duration = clip.fxData?.duration
                ?.takeIf { it > 0 }
                ?: clip.fxLocalData?.duration
                    ?.takeIf { it > 0 }
                ?: 3000
            val durationSec = duration / 1000f
            val insertIn = t
            // The end is capped at the timeline end, so with t = 9 s, 3 s duration and a 10 s
            // timeline the clip spans 9 to 10.
            val insertOut = (durationSec + t).coerceAtMost(playManager.timelineDuration)
            clip.clipInTrackIn = insertIn
            clip.clipInTrackOut = insertOut
            // Picks a row of fxArray that is free over [insertIn, insertOut], and that row becomes
            // the first element of indexPath.
            val emptySectionIndex = findAvailableSectionIn(
                playManager.fxArray, insertIn, insertOut - insertIn
            )
            clip.indexPath = Pair(emptySectionIndex, 0)
            val isType2 = clip.fxLocalData?.type == 2
            if (isType2) initFxType2Position(clip, canvasAspect)
            val posX = clip.clipPositionToZero?.x ?: 0.5f
            val posY = clip.clipPositionToZero?.y ?: 0.5f
            val stickerW = clip.clipSizeToZero?.width ?: 0.25f
            val stickerH = clip.clipSizeToZero?.height ?: 0.25f
            playManager.playerSeek(t)
            withContext(Dispatchers.Main) {
                val timelineDuration = playManager.timelineDuration
                // Guarded so an empty timeline gives progress 0 instead of dividing by zero.
                val progress = if (timelineDuration > 0f) t / timelineDuration else 0f
                _uiState.update { s0 ->
                    s0.copy(
                        playerProgress = progress,
                        currentTimeSec = t,
                        currentTimeStr = formatTime(t),
                        panelVolume = try { clip.volume } catch (_: Exception) { 1f },
                        hadAddFxClip = clip,
                        currentStickerClip = if (isType2) clip else null,
                        stickerClipType = StickerBorderType.FX,
                        activeClipBottomSetType = BottomSetType.FX,
                        stickerClipCx = posX,
                        stickerClipCy = posY,
                        stickerClipW = stickerW,
                        stickerClipH = stickerH,
                    )
                }
            }
        }
        // Rebuilds the timeline only after the clip's span and index are set, so the new clip is
        // drawn in its slot.
        refreshTimelineInternal()
        withContext(Dispatchers.Main) {
            _uiState.update { state -> state.copy(isPlaying = true, isTimelineReady = true) }
        }
        // Playback restarts from the clip's start, taking the type-2 clip first, else
        // hadAddFxClip; a start of 0 skips the seek.
        val seekTo = _uiState.value.let { s0 ->
            (s0.currentStickerClip ?: s0.hadAddFxClip)?.clipInTrackIn ?: 0f
        }
        if (seekTo > 0f) playManager.playerSeek(seekTo)
        playManager.playerManagerPlay()
    }
}

/**
 * Width is the scale clamped to 0.1–0.95, and height follows from the aspect, so for scale 0.5,
 * base 400×200 and aspect 0.5625 the result is w 0.5, h 0.140625, clipInfoWidth 540 and
 * clipInfoHeight 270.
 */
internal fun VideoEditViewModel.initFxType2Position(clip: YZPlayerClip, videoAspect: Float) {
    val scale = clip.fxLocalData?.scale?.takeIf { it > 0f } ?: 0.5f
    val baseW = clip.fxLocalData?.width?.takeIf { it > 0f } ?: 1f
    val baseH = clip.fxLocalData?.height?.takeIf { it > 0f } ?: 1f

    // 绝对缩放：保持效果原始宽高比，不随 canvas 比例拉伸/压缩。
    // h 同比例派生：videoAspect * scale * baseH / baseW
    val w = scale.coerceIn(0.1f, 0.95f)
    val h = (videoAspect * scale * baseH / baseW).coerceIn(0.1f, 0.95f)

    // Type-2 effects always start centered on the canvas.
    clip.clipPositionToZero = PointF(0.5f, 0.5f)
    clip.clipSizeToZero = SizeF(w, h)

    // Pixel size is taken against a 1080-wide reference, and height keeps the base aspect ratio.
    clip.clipInfoWidth = 1080f * scale
    clip.clipInfoHeight = clip.clipInfoWidth * baseH / baseW
}

/** 点击 + 按钮：打开 FX 效果选择列表。 */
internal fun VideoEditViewModel.openFxPicker() {
    // Only shows the panel; its items come from loadFxEffectItems.
    _uiState.update {
        it.copy(
            showFxPickerPanel = true,
        )
    }
}

/** 点「确定」：关闭列表，清除效果选中态。 */
internal fun VideoEditViewModel.confirmEffect() {
    val fxClip = (_uiState.value).hadAddFxClip
    // 记录 undo/redo：新增 或 替换
    if (fxClip != null) {
        // fxPickerWasReplace, set on the first tap in selectEffect, picks the undo type.
        val opType = if (fxPickerWasReplace) YZForwardAndUndoToolsType.FxEffectReplace
                     else                    YZForwardAndUndoToolsType.FxEffectAdd
        // fxClip is captured before the state update below clears hadAddFxClip.
        viewModelScope.launch(sdkDispatcher) {
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                opType, fxClip, playManager
            ) { it.recordeMediaObj = fxClip }
        }
        // Reset so the next session counts as an add unless its first tap finds a sticker being
        // replaced.
        fxPickerWasReplace = false
    }
    // Clearing hadAddFxClip ends the session, so the next selection adds a new clip rather than
    // replacing this one.
    _uiState.update {
        it.copy(
            selectedClip = null,
            showFxPickerPanel = false,
            fxEffectItems = it.fxEffectItems.map { item -> item.copy(isSelected = false) },
            selectedFxPath = null,
            hadAddFxClip = null,
        )
    }
}

/** 从内置 assets 加载 FX 效果列表，并展示在每个素材圆角下方的标签上。 */
internal fun VideoEditViewModel.loadFxEffectItems(context: Context) {
    // Asset copying is file I/O, so it runs on Dispatchers.IO.
    viewModelScope.launch(Dispatchers.IO) {
        val items = localFxConfigs.map { (dirName, label) ->
            val dir = File(context.cacheDir, "fx/$dirName").also { it.mkdirs() }
            // If the asset listing is null, nothing is copied, but the item is still built for the
            // empty folder.
            context.assets.list("fx/$dirName")?.forEach { file ->
                val out = File(dir, file)
                // Existing files are kept, so each asset is copied only once across loads.
                if (!out.exists()) {
                    context.assets.open("fx/$dirName/$file").use { i ->
                        FileOutputStream(out).use { o -> i.copyTo(o) }
                    }
                }
            }
            // The folder path becomes fxPath, which selectEffect passes to addFXClipWithFilePath,
            // and the icon is expected as icon.png inside it.
            FxEffectItem(label, dir.absolutePath, localIconPath = "${dir.absolutePath}/icon.png", isLocal = true, isDownloaded = true)
        }
        // The whole list is replaced, so any previous isSelected flags are dropped.
        _uiState.update { it.copy(fxEffectItems = items) }
    }
}
