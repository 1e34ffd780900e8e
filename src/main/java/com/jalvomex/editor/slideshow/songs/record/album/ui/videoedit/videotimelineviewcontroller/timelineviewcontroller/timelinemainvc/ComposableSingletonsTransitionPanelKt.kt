/*
 * Supplies two fixed composable lambdas for the transition panel. The first is a 24dp icon from
 * ic_main_interface_ok. The second is a full sample panel: an apply bar stacked above a row of
 * five transition items on TransitionPanelBg. Every callback in the sample is empty, so
 * interacting with it changes nothing.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object `ComposableSingletons$TransitionPanelKt` {
    /**
     * Color.Unspecified keeps the drawable's own colors instead of applying a tint.
     */
    val lambda_1: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_main_interface_ok),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified,
        )
    }

    /**
     * The None entry is built from a seed with isNone set, while ids 1 to 4 use empty thumbnail
     * URLs. Only ids 1 to 4 appear in downloadStates, all as Downloaded, so id 0 has no state
     * entry.
     */
    val lambda_2: @Composable () -> Unit = {
        val items = listOf(
            TransitionPanelItem(
                id = 0,
                label = "None",
                seed = "none",
                isNone = true,
                isLocked = true,
            ),
            TransitionPanelItem(id = 1, label = "Slide", thumbnailUrl = "", isLocked = false),
            TransitionPanelItem(id = 2, label = "Fade", thumbnailUrl = "", isLocked = false),
            TransitionPanelItem(id = 3, label = "Shutter", thumbnailUrl = "", isLocked = false),
            TransitionPanelItem(id = 4, label = "Black", thumbnailUrl = "", isLocked = false),
        )
        val downloadStates = mapOf(
            1 to TransitionItemDownloadState.Downloaded,
            2 to TransitionItemDownloadState.Downloaded,
            3 to TransitionItemDownloadState.Downloaded,
            4 to TransitionItemDownloadState.Downloaded,
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(TransitionPanelBg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TransitionApplyBar(
                applyToAll = false,
                onToggleApplyToAll = { },
                onConfirm = { },
            )
            // A fixed 48dp gap separates the apply bar from the item row.
            Spacer(Modifier.height(48.dp))
            // onItemAction is empty, so tapping any item triggers nothing here.
            TransitionDetailRow(
                items = items,
                downloadStates = downloadStates,
                transparentBackground = false,
                onItemAction = { },
            )
            // A 28dp spacer pads the bottom of the panel.
            Spacer(Modifier.height(28.dp))
        }
    }
}
