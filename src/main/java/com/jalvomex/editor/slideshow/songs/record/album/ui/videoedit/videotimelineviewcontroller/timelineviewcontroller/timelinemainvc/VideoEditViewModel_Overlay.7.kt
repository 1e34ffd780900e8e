package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.math.abs

fun VideoEditViewModel.openOverlaySpeedPanel() {
    if (_uiState.value.showOverlaySpeedPanel) {
        // Toggle off: close the panel
        _uiState.update { it.copy(showOverlaySpeedPanel = false) }
        return
    }

    val activeOverlay = _uiState.value.currentOverlayClip
    // With no overlay selected the panel opens at speed 1.0 and no undo record is taken.
    val currentRealSpeed = activeOverlay?.speed ?: 1.0f
    
    if (activeOverlay != null) {
        activeOverlay.recordVideoSpeed = activeOverlay.speed // Backup for restore
        viewModelScope.launch(sdkDispatcher) {
             YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayVideoSpeed, activeOverlay, playManager)
        }
    }

    _uiState.update { 
        it.copy(
            showOverlaySpeedPanel = true, 
            originalOverlaySpeed = currentRealSpeed,
            panelOverlaySpeed = currentRealSpeed
        ) 
    }
}

fun VideoEditViewModel.setOverlayClipSpeed(newSpeed: Float) {
    // Without a selected overlay this does nothing.
    val activeOverlay = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        val sourceDuration = activeOverlay.sourceDuration
        // Track duration shrinks as speed grows: a 10-unit source at speed 2.0 spans 5 units.
        val newDuration = sourceDuration / newSpeed
        
        activeOverlay.recordVideoSpeed = newSpeed
        activeOverlay.speed = newSpeed
        // Keep the track start and move the track end to match the new duration
        activeOverlay.clipInTrackOut = activeOverlay.clipInTrackIn + newDuration
        
        Timber.tag("VideoEdit").d("[PIP_SPEED] setOverlayClipSpeed: newSpeed=$newSpeed | sourceDur=$sourceDuration -> newDur=$newDuration")
        
        // Update the panel speed in UI state (always on Main)
        withContext(Dispatchers.Main) {
             _uiState.update { it.copy(panelOverlaySpeed = newSpeed) }
        }
        
        // Runs after the clip fields and panel speed are updated, so the timeline sees the new
        // track end.
        refreshTimelineInternal()
    }
}

/**
 * Closes without restoring, so the speed chosen in the panel is kept; cancel is the path that
 * restores.
 */
fun VideoEditViewModel.dismissOverlaySpeedPanel() {
     _uiState.update { 
        it.copy(
            showOverlaySpeedPanel = false
        ) 
    }
}

fun VideoEditViewModel.cancelOverlaySpeedPanel() {
    // Restore speed & Check if changed
    val restoreSpeed = _uiState.value.originalOverlaySpeed
    // Float speeds can differ by rounding, so only a gap above 0.001 counts as a change worth
    // restoring.
    if (abs(restoreSpeed - _uiState.value.panelOverlaySpeed) > 0.001f) {
         // The restore runs asynchronously on sdkDispatcher, so the panel may close before the
         // clip gets its original speed back.
         setOverlayClipSpeed(restoreSpeed)
    }
    
    _uiState.update { it.copy(showOverlaySpeedPanel = false) }
}

/**
 * Opens the Adjust panel and auto-selects Brightness
 */
fun VideoEditViewModel.openOverlayAdjustPanel() {
    val clip = _uiState.value.currentOverlayClip ?: return
    
    // Read initial values from the clip
    val initialValues = AdjustType.entries.associateWith { type ->
        type.getClipValue(clip).toFloat()
    }
    
    val defaultType = AdjustType.BRIGHTNESS
    val defaultValue = initialValues[defaultType] ?: 0f
    
    // Record undo state
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.OverlayVideoAdjust, 
            clip, 
            playManager
        )
    }
    
    _uiState.update { 
        it.copy(
            isShowOverlayAdjustPanel = true, 
            overlayAdjustType = defaultType,
            panelOverlayAdjustValue = defaultValue,
            originalOverlayAdjustValues = initialValues
        ) 
    }
}
