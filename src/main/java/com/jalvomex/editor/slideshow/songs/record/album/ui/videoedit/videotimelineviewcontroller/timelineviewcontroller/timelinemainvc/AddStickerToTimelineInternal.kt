/*
 * Adds a picked sticker image to the video timeline at the current playhead. It gets a file path
 * for the image, asks the view model whether a 3-second sticker fits at that second, and asks the
 * play manager to create the clip. The new clip is then sized, centered and timed, and either
 * takes the place of a sticker being replaced or goes into a free section. After that an undo
 * record is made, the timeline is refreshed and the player seeks to the playhead. The created clip
 * is handed back through the ref object, which is not written when the check fails or the manager
 * returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.graphics.PointF
import android.util.Log

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerPickerItem
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Suspends because toast and replacement-state updates switch to the main dispatcher; callers read
 * the result from addedStickerClip.element afterwards.
 */
internal suspend fun addStickerToTimelineInternal(item: StickerPickerItem, context: Context, model: VideoEditViewModel, addedStickerClip: Ref.ObjectRef<YZPlayerClip?>) {
    // Asset stickers are copied to the cache dir so the SDK gets a real file path
    val imagePath = if (item.isAsset) {
        // Slashes become underscores so a nested asset maps to one flat cache file, e.g.
        // "stickers/a.png" becomes "stickers_a.png".
        val file = java.io.File(context.cacheDir, item.imagePath.replace("/", "_"))
        // A file already extracted earlier is reused without copying again.
        if (!file.exists()) {
            context.assets.open(item.imagePath).use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
        }
        android.util.Log.d("VideoEdit", "addStickerToTimeline: asset extracted → ${file.absolutePath} exists=${file.exists()} size=${file.length()}")
        file.absolutePath
    } else {
        val file = java.io.File(item.imagePath)
        android.util.Log.d("VideoEdit", "addStickerToTimeline: file path=${item.imagePath} exists=${file.exists()} size=${file.length()}")
        item.imagePath
    }

    val positionSec = model._uiState.value.currentTimeSec
    val defaultDuration = 3f

    // When the check fails, only a toast is set and nothing is added to the timeline.
    if (!model.isCanAddStickerAtSecond(positionSec, defaultDuration)) {
        withContext(Dispatchers.Main) {
            model._uiState.update { it.copy(toastMessage = R.string.duration_is_too_short_to_add.resToString()) }
        }
        return
    }

    val before = model.playManager.stickerArray.size
    Timber.tag("VideoEdit").d("addStickerToTimeline: stickerArray.size BEFORE=$before")
    // Try addStickerWithPath with explicit sticker type
    val newClip = model.playManager.addStickerWithPath(imagePath, YZPlayerClipMediaType.Sticker)
    if (newClip != null) {
        android.util.Log.d("VideoEdit", "addStickerToTimeline: stickerArray.size AFTER=${model.playManager.stickerArray.size} SDK default clipInTrackIn=${newClip.clipInTrackIn} clipInTrackOut=${newClip.clipInTrackOut}")
        newClip.stickerType = if (item.isGif) YZPlayerClipStickerType.GIF else YZPlayerClipStickerType.Normal
        val cy = 0.5f; val cx = 0.5f; newClip.clipPositionToZero = PointF(cx, cy)
        newClip.clipScale = 0.3f

        val timelineDuration = model.playManager.timelineDuration
        // Duration is capped by the time left after the playhead but kept at least 0.5 s. With a
        // 10 s timeline at 8.5 s it is min(3, 1.5) = 1.5; at 9.8 s the 0.2 s left is raised to
        // 0.5, so the out point passes the timeline end.
        val stickerDuration = defaultDuration.coerceAtMost(timelineDuration - positionSec).coerceAtLeast(0.5f)
        newClip.clipInTrackIn = positionSec
        newClip.clipInTrackOut = positionSec + stickerDuration

        // Check if replacing existing sticker
        val replacing = model._uiState.value.replacingStickerClip
        // The old clip's timing, position, scale and indexPath overwrite the defaults just set.
        // The old clip is then removed, and the replacement state is cleared so the next add is a
        // plain add.
        if (replacing != null) {
            newClip.clipInTrackIn = replacing.clipInTrackIn
            newClip.clipInTrackOut = replacing.clipInTrackOut
            newClip.clipPositionToZero = replacing.clipPositionToZero
            newClip.clipScale = replacing.clipScale
            newClip.indexPath = replacing.indexPath
            model.playManager.removeClip(replacing)
            withContext(Dispatchers.Main) { model._uiState.update { it.copy(replacingStickerClip = null) } }
        } else {
            // Put the sticker into a section that is free for its time range
            val section = model.findAvailableStickerSection(positionSec, stickerDuration)
            // The sticker goes in row 0 of the chosen section.
            newClip.indexPath = Pair(section, 0)
            Timber.tag("VideoEdit").d("addStickerToTimeline: indexPath set section=${section}")
        }

        // Diagnostic: log the sticker properties that were set
        android.util.Log.d("VideoEdit", "addStickerToTimeline: SET → type=${newClip.stickerType} clipInTrackIn=${positionSec} clipInTrackOut=${positionSec + stickerDuration} clipScale=${newClip.clipScale} clipPositionToZero=${newClip.clipPositionToZero} timelineDur=${timelineDuration}")

        // Recorded only after every clip property is final, with the new clip stored as the
        // record's media object.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayAdd, newClip, model.playManager) { it.recordeMediaObj = newClip }
        model.refreshTimelineInternal()
        // Seeks to the playhead even when a replacement kept the old clip's start time.
        model.playManager.playerSeek(positionSec)
        android.util.Log.d("VideoEdit", "addStickerToTimeline: playerSeek($positionSec) called")
        addedStickerClip.element = newClip
    } else {
        android.util.Log.e("VideoEdit", "addStickerToTimeline: SDK addStickerWithPath returned null! path=$imagePath")
    }
}
