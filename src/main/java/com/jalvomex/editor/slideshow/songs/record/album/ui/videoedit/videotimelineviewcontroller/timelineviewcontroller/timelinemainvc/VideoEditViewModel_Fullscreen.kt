/*
 * Extension functions on VideoEditViewModel that move the player's output between a fullscreen
 * AmLiveWindow and the normal one. Each surface switch fetches the TimelineContext from
 * playManager by reflection and calls connectWindow on sdkDispatcher. enterFullscreen only
 * publishes the aspect ratio to the UI state; attachFullscreenSurface is a separate call.
 * exitFullscreen pauses, reconnects the normal window, then seeks.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import hl.productor.aveditor.AmLiveWindow
import hl.productor.aveditor.TimelineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Only the UI state changes here; the surface stays on its current window until
 * attachFullscreenSurface runs.
 */
fun VideoEditViewModel.enterFullscreen() {
    _uiState.update {
        it.copy(
            // Cập nhật ratio của playManager cho fullscreen player
            previewAspectRatio = getPlayManagerAspectRatio(),
        )
    }
}

/** Lấy TimelineContext qua reflection */
fun VideoEditViewModel.getTimelineContext(): TimelineContext? {
    // getDeclaredField searches only playManager's runtime class, not its superclasses. A missing
    // or inaccessible field is logged and gives null. A value of another type also gives null
    // through as?, but without a log.
    return try {
        val field = playManager.javaClass.getDeclaredField("timelineContext")
        field.isAccessible = true
        field.get(playManager) as? TimelineContext
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "getTimelineContext: reflection failed")
        null
    }
}

/**
 * Kết nối timeline với fullscreen window.
 */
fun VideoEditViewModel.attachFullscreenSurface(liveWindow: AmLiveWindow)
 {
    // Fire-and-forget, so the caller cannot tell when the window is connected. A null context logs
    // an error and leaves the current window attached.
    viewModelScope.launch(sdkDispatcher) {
        val ctx = getTimelineContext()
        if (ctx == null) {
            Timber.tag("VideoEdit").e("attachFullscreenSurface: timelineContext is null")
            return@launch
        }
        ctx.connectWindow(liveWindow)
        timber.log.Timber.tag("VideoEdit").d("attachFullscreenSurface: connectWindow done")

    }
}

/**
 * Connect lại normal window rồi seek về thời điểm hiện tại.
 */
fun VideoEditViewModel.exitFullscreen(): Job {
    // Pause nếu đang play
    pauseIfPlaying()
    // The pause runs on the caller's thread before the coroutine starts. The returned Job lets
    // callers wait until the normal window is back and the seek has been issued. A missing
    // normalLiveWindow or context ends the job silently, with no seek.
    return viewModelScope.launch(sdkDispatcher) {
        val normalWindow = normalLiveWindow ?: return@launch
        val ctx = getTimelineContext() ?: return@launch
        ctx.connectWindow(normalWindow)
        timber.log.Timber.tag("VideoEdit").d("exitFullscreen: connectWindow restored to normalLiveWindow")
        // currentTimeSec is read when the coroutine runs, after the window switch. The seek then
        // targets the newly connected window.
        val seekTime = _uiState.value.currentTimeSec
        playManager.playerSeek(seekTime)
        timber.log.Timber.tag("VideoEdit").d("exitFullscreen: seekTo $seekTime after connectWindow")
    }
}

/**
 * Reconnect normal window.
 */
fun VideoEditViewModel.reattachNormalSurface() {
    // Same reconnect as exitFullscreen, but with no pause and no seek.
    viewModelScope.launch(sdkDispatcher) {
        val normalWindow = normalLiveWindow ?: return@launch
        val ctx = getTimelineContext() ?: return@launch
        ctx.connectWindow(normalWindow)
        timber.log.Timber.tag("VideoEdit").d("reattachNormalSurface: connectWindow restored to normalLiveWindow")

    }
}

/**
 * Returns width divided by height for the current proportion, for example Sixteen gives 16/9 ≈
 * 1.778.
 */
fun VideoEditViewModel.getPlayManagerAspectRatio(): Float {
    return when (playManager.proportionType) {
        YZPlayManagerProportionType.One            -> 1f / 1f
        YZPlayManagerProportionType.Sixteen        -> 16f / 9f
        YZPlayManagerProportionType.Four           -> 4f / 3f
        YZPlayManagerProportionType.Three          -> 3f / 4f
        YZPlayManagerProportionType.FourFive       -> 4f / 5f
        YZPlayManagerProportionType.TwoOne         -> 2f / 1f
        YZPlayManagerProportionType.OneTwo         -> 1f / 2f
        YZPlayManagerProportionType.ThreeTwo       -> 3f / 2f
        YZPlayManagerProportionType.TwoThree       -> 2f / 3f
        YZPlayManagerProportionType.SixteenFiveNine -> 16f / 9f
        YZPlayManagerProportionType.NineSixteenFive -> 9f / 16f
        // 5.5/5.5 is 1, the same as One.
        YZPlayManagerProportionType.FivePointFive  -> 5.5f / 5.5f
        YZPlayManagerProportionType.SixSeven       -> 6f / 7f
        YZPlayManagerProportionType.TwentyOneNine  -> 21f / 9f
        // These four share the portrait 9:16 value, about 0.5625.
        YZPlayManagerProportionType.FullScreen,
        YZPlayManagerProportionType.FullScreenCenter,
        YZPlayManagerProportionType.Nine,
        YZPlayManagerProportionType.None          -> 9f / 16f
    }
}
