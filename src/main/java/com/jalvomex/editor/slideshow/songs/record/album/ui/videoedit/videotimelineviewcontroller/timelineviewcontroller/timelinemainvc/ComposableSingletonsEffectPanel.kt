/*
 * Holds one sample lambda for EffectPanel, created once when the object loads and then reused.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$EffectPanelKt` {
    // Preview content of the effect panel
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-1986628966, false, @Composable {
        // An empty list, a null argument and two no-op callbacks let the panel draw with no data,
        // and fillMaxSize lets it fill its parent.
        EffectPanel(
            emptyList(),
            null,
            {},
            {},
            Modifier.fillMaxSize()
        )
    }) as Function2<Composer, Int, Unit>
}
