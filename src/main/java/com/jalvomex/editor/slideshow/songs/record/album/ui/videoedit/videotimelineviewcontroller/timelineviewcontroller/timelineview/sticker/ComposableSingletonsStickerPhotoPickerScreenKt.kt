/*
 * Holds one composable lambda that draws the photo picker layout from fixed in-memory data rather
 * than from any media query. The lambda builds one date section of eight photo items, then stacks
 * a navigation bar above the photo grid inside a full-size column painted with the picker
 * background colour. Every callback passed to the child composables is an empty lambda, so back
 * navigation, taps, long presses and refresh all do nothing here.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * StickerPhotoPickerScreen 的静态预览内容。
 */
object ComposableSingletonsStickerPhotoPickerScreenKt {
    /**
     * 相册页预览：
     * - NavBar：相册标题
     * - 照片网格：2026-03-15 日期分组，8 张图，URI 均为 EMPTY
     */
    @Suppress("unused")
    val lambda2: @Composable () -> Unit = @Composable {
        // This list is not wrapped in remember, so it is rebuilt on each recomposition; ids run 1
        // to 8 and stay distinct, while every item shares Uri.EMPTY, the same MIME type and a zero
        // last argument.
        val sections = listOf(
            PhotoSection(
                dateTitle = "2026-03-15",
                photos = listOf(
                    PhotoItem(1L, Uri.EMPTY, "image/jpeg", 0L),
                    PhotoItem(2L, Uri.EMPTY, "image/jpeg", 0L),
                    PhotoItem(3L, Uri.EMPTY, "image/jpeg", 0L),
                    PhotoItem(4L, Uri.EMPTY, "image/jpeg", 0L),
                    PhotoItem(5L, Uri.EMPTY, "image/jpeg", 0L),
                    PhotoItem(6L, Uri.EMPTY, "image/jpeg", 0L),
                    PhotoItem(7L, Uri.EMPTY, "image/jpeg", 0L),
                    PhotoItem(8L, Uri.EMPTY, "image/jpeg", 0L)
                )
            )
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PhotoPickerBgColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部导航栏
            val onNavigateBack = remember { { } }
            PhotoPickerNavBar(title = "相机胶卷", onNavigateBack = onNavigateBack)
            // 照片网格（日期分组）
            val onPhotoClick = remember { { photo: PhotoItem -> } }
            // Each handler is remembered, so the same instance reaches the grid across
            // recompositions; isLoading is fixed to false, so the grid is handed the static
            // section directly.
            val onPhotoLongClick = remember { { photo: PhotoItem -> } }
            val onRefresh = remember { { } }
            PhotoGridContent(
                sections = sections,
                isLoading = false,
                onPhotoClick = onPhotoClick,
                onPhotoLongClick = onPhotoLongClick,
                onRefresh = onRefresh
            )
        }
    }
}
