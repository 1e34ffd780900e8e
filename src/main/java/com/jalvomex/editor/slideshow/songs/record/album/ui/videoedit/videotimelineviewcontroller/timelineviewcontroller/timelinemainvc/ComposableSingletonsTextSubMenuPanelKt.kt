/*
 * Exposes one shared composable lambda that renders TextSubMenuPanel with its four entry points
 * left unwired, so it only draws the toolbar.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.runtime.Composable

/**
 * 文本二级工具条的固定示例内容，所有点击回调均为空操作。
 */
internal object `ComposableSingletons$TextSubMenuPanelKt` {
    val lambda_1: @Composable () -> Unit = {
        TextSubMenuPanel(
            onKeyboardClick = { },
            onStyleClick = { },
            onAnimationClick = { },
            onKaraokeClick = { },
        )
    }
}
