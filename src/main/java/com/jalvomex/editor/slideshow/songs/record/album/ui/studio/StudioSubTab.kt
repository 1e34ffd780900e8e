/*
 * Defines the studio screen's sub-tabs, each mapped to a localized label; the getter calls
 * stringResource, so it can only be read inside a composable.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.jalvomex.editor.slideshow.songs.record.album.R

enum class StudioSubTab {
    AI_VIDEO,
    AI_MUSIC,
    MY_VIDEO,
    TIMELINE_DRAFT;

    val displayName: String
        @Composable
        get() = when (this) {
            AI_VIDEO -> stringResource(R.string.hp305)
            AI_MUSIC -> stringResource(R.string.fp283)
            MY_VIDEO -> stringResource(R.string.fp615)
            TIMELINE_DRAFT -> stringResource(R.string.fp614)
        }
}
