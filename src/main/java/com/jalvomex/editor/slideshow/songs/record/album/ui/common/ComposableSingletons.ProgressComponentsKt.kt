/*
 * Holds fixed composable lambdas that draw the progress sliders with set sample values and
 * do-nothing callbacks. Each one is built once, when the object is first used, and is cast to a
 * plain function taking a Composer and an Int. Two draw AudioSlider at the start and the end of a
 * 100-unit track. One draws AudioSliderWithThumb partway along, with a drawable thumb.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Cached composable lambdas for ProgressComponents.kt.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ProgressComponentsKt` {
    /**
     * Unlike the others, this one wraps a separate singleton's INSTANCE instead of an inline
     * lambda.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1220458285, false, `ComposableSingletons$ProgressComponentsKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

// ===== AudioSlider =====
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(1788260201, false, @Composable { val currentTime = 0L
        val totalTime = 100L
        val onSeekStart = { }
        // The Long times become Float before the call, so 0 of 100 puts the slider at its left
        // end; the empty callbacks make dragging do nothing.
        val onValueChange: (Float) -> Unit = { };AudioSlider(currentTime.toFloat(), totalTime.toFloat(), onValueChange, onSeekStart, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) }) as Function2<Composer, Int, Unit>

    /**
     * Same as lambda_2, but currentTime equals totalTime, so the track shows as full.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-1156692387, false, @Composable { val currentTime = 100L
        val totalTime = 100L
        val onSeekStart = { }
        val onValueChange: (Float) -> Unit = { };AudioSlider(currentTime.toFloat(), totalTime.toFloat(), onValueChange, onSeekStart, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) }) as Function2<Composer, Int, Unit>

// ===== CustomThumb =====
    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1808046547, false, @Composable { val currentTime = 75L
        val totalTime = 100L
        val onSeekStart = { }
        // 75 of 100 places the thumb three quarters along; 16.dp is passed next to the painter.
        val onValueChange: (Float) -> Unit = { };AudioSliderWithThumb(currentTime.toFloat(), totalTime.toFloat(), painterResource(R.drawable.ic_play_timepoints), 16.dp, onValueChange, onSeekStart, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) }) as Function2<Composer, Int, Unit>
}
