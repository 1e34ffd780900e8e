/*
 * Collects flow indices and plays one clock-tick haptic per change, recording the last played
 * index in shared Compose state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that triggers haptic feedback when a new, in-range tick index is emitted.
 */
internal class HapticTickCollector(
    private val tickCount: Int,
    private val view: View,
    private val lastHapticIndex: MutableIntState
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With tickCount 5, emitting 3 twice fires once; 5 or -1 is ignored and leaves the stored
        // index unchanged.
        if (value != lastHapticIndex.intValue && value in 0 until tickCount) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            lastHapticIndex.intValue = value
        }
    }
}
