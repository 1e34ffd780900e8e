/*
 * Holds one composable lambda, built once when the object loads. It draws DurationPanel with a
 * fixed 3.0f value, a false flag and four no-op callbacks, which gives a static sample of the
 * panel.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$DurationPanelKt` {
    // Preview content of the duration panel
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(29747693, false, @Composable {
        DurationPanel(
            3.0f,
            false,
            {},
            {},
            {},
            {}
        )
    }) as Function2<Composer, Int, Unit>
}
