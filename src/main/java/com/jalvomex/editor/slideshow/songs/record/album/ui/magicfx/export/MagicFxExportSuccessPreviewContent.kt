/*
 * Renders ExportSuccessContent in a 360×720 dp frame on a dark background, for layout checks only.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * 仅供 Android Studio Preview 使用：空路径模拟「导出成功」状态。
 */
@Preview(
    name = "MagicFx Export · success",
    showBackground = true,
    backgroundColor = 0xFF0A0A0A,
    widthDp = 360,
    heightDp = 720
)
@Composable
private fun MagicFxExportSuccessPreview() {
    // 9f / 16f evaluates to 0.5625, and the empty lambdas make every action inert in the preview.
    ExportSuccessContent(
        videoPath = "",
        videoRatio = 9f / 16f,
        onRemake = {},
        onGoBackground = {},
        onShare = {},
    )
}
