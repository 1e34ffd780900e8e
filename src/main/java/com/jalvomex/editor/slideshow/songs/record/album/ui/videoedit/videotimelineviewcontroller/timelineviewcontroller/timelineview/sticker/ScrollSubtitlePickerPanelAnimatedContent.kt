/*
 * Builds the bottom picker panel for a scrolling subtitle: a tab bar, a one-dp divider, then a
 * fixed-height area whose body depends on the selected tab. The selected tab lives in a
 * MutableState owned by the caller, so this composable both reads and writes it, and each write
 * recomposes the content area. Style and font values arrive as plain parameters and every user
 * action leaves through a callback. The panel keeps no state of its own beyond that shared tab.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

/**
 * Being an extension on AnimatedVisibilityScope, this can only be called inside an
 * animated-visibility content block. Style parameters go unchanged to ScrollSubtitleStyleContent
 * and font parameters to SubtitleFontsContent, so a change to either group only shows while its
 * tab is selected.
 */
@Composable
internal fun AnimatedVisibilityScope.ScrollSubtitlePickerPanelAnimatedContent(
    onKeyboardClick: () -> Unit,
    selectedTab: MutableState<ScrollSubtitleTab>,
    onCommit: () -> Unit,
    isBold: Boolean,
    isItalic: Boolean,
    isShadow: Boolean,
    textAlign: EditTextAlignmentType?,
    alpha: Float,
    borderWidth: Float,
    colorItems: List<TextColorItem>,
    selectedTextColorId: Int?,
    selectedBorderColorId: Int?,
    onTextColorSelected: (TextColorItem) -> Unit,
    onBorderColorSelected: (TextColorItem) -> Unit,
    scrollSpeed: Float,
    scrollDirection: EditTextScrollDirection,
    onBoldToggle: () -> Unit,
    onItalicToggle: () -> Unit,
    onShadowToggle: () -> Unit,
    onAlignChanged: (EditTextAlignmentType) -> Unit,
    onAlphaChanged: (Float) -> Unit,
    onBorderChanged: (Float) -> Unit,
    onSpeedChanged: (Float) -> Unit,
    onScrollDirectionChanged: (EditTextScrollDirection) -> Unit,
    fontItems: List<TextFontItem>,
    selectedFontId: Int?,
    onFontSelected: (TextFontItem) -> Unit,
    onFontStore: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ScrollPanelBg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The tab bar gets the tab value, not the state object, and hands each pick back here, so
        // this lambda decides what is stored. onCommit passes straight through.
        ScrollSubtitleTabBar(
            selectedTab = selectedTab.value,
            onTabSelected = { tab ->
                // The keyboard tab brings up the keyboard instead of switching the panel content
                if (tab == ScrollSubtitleTab.KEYBOARD) onKeyboardClick()
                else selectedTab.value = tab
            },
            onCommit = onCommit
        )
        Box(Modifier.fillMaxWidth().height(1.dp).background(ScrollSeparator))
        // The height comes from ScrollPanelContentHeight whatever the tab, so switching between
        // style and fonts keeps the panel the same size.
        Box(Modifier.fillMaxWidth().height(ScrollPanelContentHeight)) {
            // Reading selectedTab.value here ties this block to the state, so it recomposes when
            // the tab changes.
            when (selectedTab.value) {
                // The handler above never stores KEYBOARD, but if a caller sets it, the box stays
                // empty at full height.
                ScrollSubtitleTab.KEYBOARD -> Unit
                ScrollSubtitleTab.STYLE -> ScrollSubtitleStyleContent(
                    isBold = isBold,
                    isItalic = isItalic,
                    isShadow = isShadow,
                    textAlign = textAlign,
                    alpha = alpha,
                    borderWidth = borderWidth,
                    colorItems = colorItems,
                    selectedTextColorId = selectedTextColorId,
                    selectedBorderColorId = selectedBorderColorId,
                    onTextColorSelected = onTextColorSelected,
                    onBorderColorSelected = onBorderColorSelected,
                    scrollSpeed = scrollSpeed,
                    scrollDirection = scrollDirection,
                    onBoldToggle = onBoldToggle,
                    onItalicToggle = onItalicToggle,
                    onShadowToggle = onShadowToggle,
                    onAlignChanged = onAlignChanged,
                    onAlphaChanged = onAlphaChanged,
                    onBorderChanged = onBorderChanged,
                    onSpeedChanged = onSpeedChanged,
                    onScrollDirectionChanged = onScrollDirectionChanged
                )
                // The font list and selected id pass through as given, and onFontStore is handed
                // over under the name onStoreClick.
                ScrollSubtitleTab.FONTS -> SubtitleFontsContent(
                    fontItems = fontItems,
                    selectedFontId = selectedFontId,
                    onFontSelected = onFontSelected,
                    onStoreClick = onFontStore
                )
            }
        }
    }
}
