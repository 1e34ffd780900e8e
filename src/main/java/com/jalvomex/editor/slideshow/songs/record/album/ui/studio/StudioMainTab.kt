/*
 * Defines the two top-level studio tabs. Each has a localized label and a fixed, ordered pair of
 * sub-tabs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.jalvomex.editor.slideshow.songs.record.album.R

// ==================== Tab ====================

enum class StudioMainTab {
    AI_WORKS,
    VIDEO_EDITOR;

    val displayName: String
        /**
         * The getter calls stringResource, so displayName can only be read inside a composable.
         */
        @Composable get() = when (this) {
            AI_WORKS -> stringResource(R.string.hp773)
            VIDEO_EDITOR -> stringResource(R.string.hp774)
        }

    /**
     * The list order is the display order. AI works shows video then music, and the editor shows
     * my videos then timeline drafts.
     */
    val subTabs: List<StudioSubTab>
        get() = when (this) {
            AI_WORKS -> listOf(StudioSubTab.AI_VIDEO, StudioSubTab.AI_MUSIC)
            VIDEO_EDITOR -> listOf(StudioSubTab.MY_VIDEO, StudioSubTab.TIMELINE_DRAFT)
        }
}
