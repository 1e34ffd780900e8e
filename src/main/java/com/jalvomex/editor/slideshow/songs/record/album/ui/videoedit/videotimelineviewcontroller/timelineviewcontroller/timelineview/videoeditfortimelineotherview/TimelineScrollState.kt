package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import kotlin.math.roundToInt

/**
 * The shared scroll model for the timeline. One single pixel offset [value] drives every track
 * at once, so all rows scroll together from a single gesture.
 *
 * It implements [ScrollableState], so it plugs straight into `Modifier.scrollable(...)` (drag +
 * fling are handled by the modifier, which calls [scroll] / [dispatchRawDelta] and reads
 * [canScrollForward] / [canScrollBackward]). [value] / [maxValue] are backed by Compose state.
 * [TimelineTrackContainer] shifts content off [value] in its layout pass, so a change triggers
 * re-placement only.
 */
class TimelineScrollState(initial: Int = 0) : ScrollableState {

    /**
     * Only the offset is saved, so a restored state starts with maxValue at Int.MAX_VALUE and a
     * zero remainder until updateMaxValue runs again.
     */
    companion object {
        /** Lets [rememberSaveable] keep the timeline scroll position across config changes. */
        val Saver: Saver<TimelineScrollState, Int> = Saver(
            save = { it.value },
            restore = { TimelineScrollState(it) },
        )
    }

    /** Current content scroll offset along the timeline axis, in pixels. Backed by Compose state. */
    var value: Int by mutableIntStateOf(initial)
        private set

    /** Upper bound for [value]. Backed by Compose state. */
    var maxValue: Int by mutableIntStateOf(Int.MAX_VALUE)
        private set

    // Sub-pixel remainder carried between scroll deltas so slow drags don't accumulate truncation.
    private var accumulator: Float = 0f

    // Functional delegate for the ScrollableState contract (gesture + fling live in the modifier).
    private val scrollableState = ScrollableState { delta ->
        val desired = value + delta + accumulator
        // The carried remainder is clamped along with the delta, so it can never push the offset
        // below 0 or past maxValue.
        val coerced = desired.coerceIn(0f, maxValue.toFloat())
        val atBound = desired == coerced
        val consumed = coerced - value
        // Example: value 10, delta 0.4 and remainder 0.3 give consumed 0.7, so value becomes 11
        // and the remainder -0.3.
        val rounded = consumed.roundToInt()
        value += rounded
        // When clamped, coerced is a whole bound, so consumed rounds exactly and the remainder
        // resets to zero.
        accumulator = consumed - rounded
        // Within bounds the whole delta counts as consumed; when clamped, only the clamped part.
        if (atBound) delta else consumed
    }

    override suspend fun scroll(scrollPriority: MutatePriority, block: suspend ScrollScope.() -> Unit) =
        scrollableState.scroll(scrollPriority, block)

    override fun dispatchRawDelta(delta: Float): Float = scrollableState.dispatchRawDelta(delta)

    override val isScrollInProgress: Boolean get() = scrollableState.isScrollInProgress

    override val canScrollForward: Boolean get() = value < maxValue

    override val canScrollBackward: Boolean get() = value > 0

    /** Snap the offset to [px], clamped to `[0, maxValue]`, by scrolling the delta. */
    suspend fun scrollTo(px: Int): Float =
        scrollBy((px - value).toFloat())

    /** Animate the offset to [px] by animating the remaining delta. */
    suspend fun animateScrollTo(px: Int, animationSpec: AnimationSpec<Float> = SpringSpec()) {
        animateScrollBy((px - value).toFloat(), animationSpec)
    }

    /**
     * Set [maxValue] to [newMax] (never below 0) and clamp the current offset in, so the
     * timeline is never left scrolled past its end.
     */
    fun updateMaxValue(newMax: Int) {
        maxValue = newMax.coerceAtLeast(0)
        // This writes value directly rather than through the delegate, so the sub-pixel remainder
        // is left unchanged.
        if (value > maxValue) value = maxValue
    }
}
