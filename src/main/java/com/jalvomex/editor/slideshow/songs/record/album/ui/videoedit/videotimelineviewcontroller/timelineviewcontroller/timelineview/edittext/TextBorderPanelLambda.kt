/*
 * Shows a border-editing panel whose body switches between a color picker and a weight picker,
 * with a toolbar underneath. The tab is held in local state, and only the toolbar's tab callback
 * writes it, so that is how the panel moves between COLOR and WEIGHT.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * TextBorderTabType 상태를 보관하고 COLOR/WEIGHT 에 따라 콘텐츠를 전환한 뒤 하단 툴바를 표시.
 */
@Composable
internal fun TextBorderPanelLambda() {
    // The tab is remembered across recompositions and starts at COLOR, so the color content shows
    // first.
    val selectedTab = remember {
        mutableStateOf(TextBorderTabType.COLOR)
    }

    Column(
        modifier = Modifier
            .background(PanelBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Reading selectedTab.value here makes the Column recompose when the tab changes, which
        // swaps the content.
        when (selectedTab.value) {
            TextBorderTabType.COLOR -> {
                BorderColorContent(
                    null,
                    {
                    },
                )
            }

            TextBorderTabType.WEIGHT -> {
                BorderWeightContent(
                    0.15f,
                    { _ ->
                    },
                )
            }
        }

        // The toolbar gets the current tab, and its callback writes the chosen tab back to
        // selectedTab. The last callback does nothing.
        BorderToolbar(
            selectedTab.value,
            { tab ->
                selectedTab.value = tab
            },
            { },
        )
    }
}
