/*
 * Builds the border panel as a composable lambda run in an animated visibility scope: a column
 * with the active sub-tab's content above a toolbar. The active tab lives in the shared activeTab
 * state. The toolbar writes the chosen tab back into that state, and the content above switches
 * with a fade. The colour tab starts from defaultColor and the weight tab from defaultWidth, and
 * each change goes straight to its callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Shared background for both the sub-tab content and the toolbar below it.
 */
private val PanelBgColor = Color(0xFF161719)

/**
 * Content of the text border panel.
 *
 * Has two sub-tabs (Color | Weight): the active sub-tab's content is shown above a toolbar
 * with the sub-tab labels and a back button.
 */
class TextBorderPanelContent(
    private val onBack: () -> Unit,
    private val activeTab: MutableState<TextBorderTabType>,
    private val defaultColor: Color,
    private val onColorSelected: (Color) -> Unit,
    private val defaultWidth: Float,
    private val onWidthChanged: (Float) -> Unit
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Reading the state through a delegate makes this composable recompose whenever another
        // tab is chosen.
        val tab by activeTab
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(PanelBgColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tab content
            AnimatedContent(
                targetState = tab,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "BorderTabContent"
            ) { currentTab ->
                when (currentTab) {
                    TextBorderTabType.COLOR -> {
                        // Colour sub-tab: picks reach the caller through onColorSelected, and no
                        // colour is kept in this class.
                        BorderColorContent(
                            borderColor = defaultColor,
                            onColorSelected = onColorSelected
                        )
                    }

                    TextBorderTabType.WEIGHT -> {
                        // Weight sub-tab: the width starts at defaultWidth, and each change goes
                        // to onWidthChanged.
                        BorderWeightContent(
                            borderWeight = defaultWidth,
                            onBorderWeightChanged = onWidthChanged
                        )
                    }

                    null -> {}
                }
            }

            // Toolbar: two sub-tab labels + back button
            BorderToolbar(
                activeTab = tab,
                onTabSelected = { activeTab.value = it },
                onBack = onBack
            )
        }
    }
}
