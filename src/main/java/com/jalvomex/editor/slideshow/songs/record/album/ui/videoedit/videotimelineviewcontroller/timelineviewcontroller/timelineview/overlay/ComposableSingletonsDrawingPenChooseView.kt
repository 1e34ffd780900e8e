/*
 * Holds five composable lambdas stored as vals. Two draw 24 dp icons from drawable resources. The
 * other three render DrawingPenChooseView or DrawingColorSection with the list from
 * buildDefaultDrawingColors().
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object `ComposableSingletons$DrawingPenChooseViewKt` {
    /**
     * Color.Unspecified leaves the drawable's own colors as they are instead of tinting it.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_main_interface_close),
            contentDescription = "关闭",
            modifier = Modifier.size(24.dp),
            tint = androidx.compose.ui.graphics.Color.Unspecified
        )
    }

    internal val `lambda-2`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_main_interface_ok),
            contentDescription = "确认",
            modifier = Modifier.size(24.dp),
            tint = androidx.compose.ui.graphics.Color.Unspecified
        )
    }

    /**
     * Stroke mode is off and the eraser is not selected; strokeSize 11f is passed as given.
     */
    internal val `lambda-3`: @Composable () -> Unit = {
        kotlin.run { DrawingPenChooseView(colorList = buildDefaultDrawingColors(), strokeSize = 11f, isEraseSelected = false, isStrokeMode = false) }
    }

    /**
     * Each color is copied with isSelected = false, so no color is marked while isEraseSelected is
     * true; eraserSize is 15f.
     */
    internal val `lambda-4`: @Composable () -> Unit = {
        kotlin.run { DrawingPenChooseView(colorList = buildDefaultDrawingColors().map { color -> color.copy(isSelected = false) }, eraserSize = 15f, isEraseSelected = true, isStrokeMode = true) }
    }

    /**
     * remember keeps both no-op callbacks as the same instances across recompositions; false goes
     * in as the second positional argument.
     */
    internal val `lambda-5`: @Composable () -> Unit = {
        val colors = buildDefaultDrawingColors()
        val onColorSelected = remember<(Color) -> Unit> { { } }
        val onAddColorClick = remember<() -> Unit> { { } }
        kotlin.run { DrawingColorSection(colors, false, onColorSelected, onAddColorClick) }
    }
}
