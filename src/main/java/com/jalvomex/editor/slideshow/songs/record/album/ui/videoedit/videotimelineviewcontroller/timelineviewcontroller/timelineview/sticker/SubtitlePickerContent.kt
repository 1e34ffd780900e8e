/*
 * Builds the subtitle editing panel as a composable extension on AnimatedVisibilityScope: a tab
 * bar on top, a 1dp divider, then a fixed-height box that shows one tab's panel. The current tab
 * lives in a MutableState owned by the host. Every tap goes through one remembered handler, which
 * either writes that state or calls back to the host. All style, effect, font and animation values
 * and callbacks are passed straight through to the matching panel. Apart from that handler, the
 * composable keeps no state of its own.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

/**
 * Hosts the tab bar at the top + the matching content panel below.
 * Lives inside the host screen's AnimatedVisibility block.
 *
 * @param selectedTabState current tab; nothing is rendered in the content
 *   area while it is [SubtitlePickerTab.KEYBOARD].
 * @param onKeyboardClick fired when the user taps the keyboard tab instead of
 *   switching the selected tab.
 */
@Composable
internal fun AnimatedVisibilityScope.SubtitlePickerContent(
    tabs: List<SubtitlePickerTab>,
    onKeyboardClick: () -> Unit,
    selectedTabState: MutableState<SubtitlePickerTab>,
    onCommit: () -> Unit,
    // Style tab state
    isBold: Boolean, isItalic: Boolean, isShadow: Boolean,
    textAlign: EditTextAlignmentType,
    alpha: Float, borderWidth: Float,
    colorItems: List<TextColorItem>,
    selectedTextColorId: Int?, selectedBorderColorId: Int?,
    onTextColorSelected: (TextColorItem) -> Unit,
    onBorderColorSelected: (TextColorItem) -> Unit,
    onBoldToggle: () -> Unit, onItalicToggle: () -> Unit, onShadowToggle: () -> Unit,
    onAlignChanged: (EditTextAlignmentType) -> Unit,
    onAlphaChanged: (Float) -> Unit, onBorderChanged: (Float) -> Unit,
    onColorClick: () -> Unit,
    // Effects tab
    effectItems: List<TextEffectItem>,
    selectedEffectId: Int?,
    onEffectSelected: (TextEffectItem) -> Unit,
    onEffectStore: () -> Unit,
    // Fonts tab
    fontItems: List<TextFontItem>,
    selectedFontId: Int?,
    onFontSelected: (TextFontItem) -> Unit,
    onFontStore: () -> Unit,
    // Animation tab
    animationInId: Int?, animationOutId: Int?, animationLoopId: Int?,
    animationInDuration: Float, animationOutDuration: Float, animationLoopDuration: Float,
    clipDuration: Float,
    onAnimationSelected: (SubtitleAnimationItem, SubtitleAnimationSegment) -> Unit,
    onAnimDurationChanged: (Float, SubtitleAnimationSegment) -> Unit,
    onAnimDurationChangeEnd: (SubtitleAnimationSegment) -> Unit,
) {
    // The delegate reads and writes selectedTabState.value, so a change made here or by the host
    // recomposes this function and swaps the panel below.
    var selectedTab by selectedTabState
    // The keyboard tab doesn't become the selected tab; it only notifies the host.
    val onTabSelected: (SubtitlePickerTab) -> Unit = remember(onKeyboardClick, selectedTabState) {
        { newTab: SubtitlePickerTab ->
            if (newTab == SubtitlePickerTab.KEYBOARD) {
                // selectedTab is left unchanged, so the content box keeps showing whichever panel
                // was active before the tap.
                onKeyboardClick()
            } else {
                // remember is keyed on selectedTabState, so if the host passes a different state
                // object the lambda is rebuilt; otherwise this write would still go to the old
                // state.
                selectedTab = newTab
            }
            // Keeps the lambda's result Unit in both branches, matching its declared type.
            Unit
        }
    }

    // Children stack top-down in this order: tab bar, divider, content box, all full width on the
    // PanelBg background.
    Column(
        Modifier
            .fillMaxWidth()
            .background(PanelBg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bar gets onTabSelected rather than the raw state, so every tab tap passes the
        // keyboard check above; onCommit is forwarded unchanged.
        SubtitlePickerTabBar(
            tabs,
            selectedTab,
            onTabSelected,
            onCommit
        )

        // 1dp divider under the tab row.
        Box(Modifier.fillMaxWidth().height(1.dp).background(Separator))

        // The fixed PanelContentHeight keeps the panel the same height on every tab, even when the
        // box is empty.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(PanelContentHeight),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the branch for the current tab is composed, so switching tabs drops anything
            // remembered inside the previous panel; values held by the host are kept.
            when (selectedTab) {
                SubtitlePickerTab.KEYBOARD -> Unit // nothing to show for the keyboard tab
                // Arguments are positional, and several neighbours share a type (three Booleans,
                // two Floats, two Int? ids, two colour callbacks), so a swapped pair would still
                // compile; the order must follow SubtitleStyleContent's parameters.
                SubtitlePickerTab.STYLE -> SubtitleStyleContent(
                    isBold, isItalic, isShadow,
                    textAlign, alpha, borderWidth,
                    colorItems,
                    selectedTextColorId,
                    selectedBorderColorId,
                    onTextColorSelected,
                    onBorderColorSelected,
                    onBoldToggle, onItalicToggle,
                    onShadowToggle, onAlignChanged,
                    onAlphaChanged, onBorderChanged,
                    onColorClick
                )
                // The list, the nullable selected id and both callbacks are forwarded as given,
                // with no filtering or checking here.
                SubtitlePickerTab.EFFECTS -> SubtitleEffectsContent(
                    effectItems,
                    selectedEffectId,
                    onEffectSelected,
                    onEffectStore
                )
                // Same shape as the effects panel: item list, nullable selected id, selection
                // callback and store callback.
                SubtitlePickerTab.FONTS -> SubtitleFontsContent(
                    fontItems,
                    selectedFontId,
                    onFontSelected,
                    onFontStore
                )
                // Ids and durations go in in, out, loop order, followed by clipDuration; all are
                // positional Floats or Int?s, so order matters. Each callback carries a
                // SubtitleAnimationSegment, so one set of handlers serves all three segments.
                SubtitlePickerTab.ANIMATION -> SubtitleAnimationContent(
                    animationInId, animationOutId, animationLoopId,
                    animationInDuration, animationOutDuration,
                    animationLoopDuration,
                    clipDuration,
                    onAnimationSelected,
                    onAnimDurationChanged,
                    onAnimDurationChangeEnd
                )
            }
        }
    }
}
