/*
 * Composes the app's root UI: MainScreen wrapped in FilmixTheme, with darkTheme always passed as a
 * constant true rather than read from the device.
 */
package com.jalvomex.editor.slideshow.songs.record.album

import androidx.compose.runtime.Composable
import com.jalvomex.editor.slideshow.songs.record.album.ui.main.MainScreen
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/** MainActivity's content: the main tabs in the app's dark theme. */
@Composable
fun AppRoot() {
    FilmixTheme(darkTheme = true) { MainScreen() }
}
