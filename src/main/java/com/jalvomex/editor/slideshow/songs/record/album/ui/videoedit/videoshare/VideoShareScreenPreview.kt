/*
 * Renders the share screen for the IDE preview. The view model is constructed directly and
 * initialised with an empty path, and both callbacks do nothing.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

@Preview(showBackground = true)
@Composable
fun VideoShareScreenPreview() {
    FilmixTheme {
        val viewModel = VideoShareViewModel().apply { init("") }
        VideoShareScreen(
            viewModel = viewModel,
            onBack = {},
            onOpenVideoPlayer = {}
        )
    }
}
