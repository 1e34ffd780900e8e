/*
 * Holds four fixed composable lambdas. Each builds one BottomSetState for a different
 * BottomSetType and renders BottomSetView with it. Every callback passed is an empty lambda, so
 * these lambdas ignore the mode and music-value changes the view reports.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

import androidx.compose.runtime.Composable

internal object ComposableSingletonsBottomSetView {
    /**
     * The music case sets musicValue to 0.8f and shows the fade option.
     */
    internal val lambda1: @Composable (() -> Unit) = {
        val state = BottomSetState(type = BottomSetType.MUSIC, musicValue = 0.8f, isFadeVisible = true)
        BottomSetView(musicBottomSetState = state, onBottomSetModeChange  = {}, onMusicValueChange = {})
    }

    /**
     * The text case sets no musicValue; it selects text color mode, text style and center
     * alignment instead.
     */
    internal val lambda2: @Composable (() -> Unit) = {
        val state = BottomSetState(type = BottomSetType.TEXT, bottomSetModeState = BottomSetMode.TEXT_COLOR, isTextStyleSelected =true, textAlignmentTypeState = EditTextAlignmentType.CENTER)
        BottomSetView(musicBottomSetState = state, onBottomSetModeChange  = {}, onMusicValueChange = {})
    }

    internal val lambda3: @Composable (() -> Unit) = {
        val state = BottomSetState(type = BottomSetType.OVERLAY_VIDEO, musicValue = 0.65f)
        BottomSetView(musicBottomSetState = state, onBottomSetModeChange  = {}, onMusicValueChange = {})
    }

    /**
     * The video clip case sets musicValue to its 1.0f maximum and shows the action button.
     */
    internal val lambda4: @Composable (() -> Unit) = {
        val state = BottomSetState(type = BottomSetType.VIDEO_CLIP, musicValue = 1.0f, isActionButtonVisible = true)
        BottomSetView(musicBottomSetState = state, onBottomSetModeChange  = {}, onMusicValueChange = {})
    }
}
