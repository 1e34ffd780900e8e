package com.jalvomex.editor.slideshow.songs.record.album.ui.main

import androidx.compose.runtime.Composable

/**
 * Slot table cache for Compose lambdas
 */
object ComposableSingletonsMainScreenKt {
    // Cached lambda for MainScreen
    internal val lambda_1: @Composable () -> Unit = {
        MainScreen(MainViewModel())
    }

    // Cached lambda for MainNavBar
    internal val lambda_2: @Composable () -> Unit = {
        MainNavBar(
            MainTab.HOME,
            true,
            {}
        )
    }
}
