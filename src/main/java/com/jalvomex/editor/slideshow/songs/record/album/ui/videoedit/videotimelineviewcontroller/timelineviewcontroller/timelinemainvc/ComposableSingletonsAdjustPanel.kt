/*
 * Keeps composable lambdas for the adjust panel in one object: a white confirm icon and a sample
 * AdjustPanel call. Each lambda is built once, when the object first loads, and then shared by
 * every caller.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Each cast to Function2<Composer, Int, Unit> below cannot be checked at runtime because of type
 * erasure, so the unchecked-cast warning is suppressed.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$AdjustPanelKt` {
    // Confirm icon of the adjust panel
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-843109464, false, @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_edit_adjust_ok),
            contentDescription = "确认",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }) as Function2<Composer, Int, Unit>

    // Preview content of the adjust panel
    var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(846687373, false, @Composable {
        // Fixed sample arguments and five no-op lambdas let the panel draw while every interaction
        // does nothing.
        AdjustPanel(
            AdjustType.BRIGHTNESS,
            0.2f,
            emptyMap(),
            false,
            false,
            {},
            {},
            {},
            {},
            {}
        )
    }) as Function2<Composer, Int, Unit>
}
