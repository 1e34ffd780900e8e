/*
 * Holds two fixed composable lambdas for the speed panel as object fields, so each is created once
 * and shared by every caller.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable

/**
 * 倍速面板的固定示例内容。
 */
internal object `ComposableSingletons$SpeedPanelKt` {
    val lambda_1: @Composable () -> Unit = { composableSpeedPanelLambda1() }

    /**
     * The change callback ignores input, so the panel keeps showing the 2f passed here.
     */
    val lambda_2: @Composable () -> Unit = {
        SpeedPanel(
            speed = 2f,
            onSpeedChange = { },
            enabled = true,
        )
    }
}
