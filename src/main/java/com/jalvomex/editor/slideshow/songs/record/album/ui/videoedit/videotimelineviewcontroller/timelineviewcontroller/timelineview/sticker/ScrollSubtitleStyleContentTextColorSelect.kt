/*
 * Adapts the scrolling subtitle's style values to ScrollSubtitleStylePanel for the style tab of
 * the picker panel. Every value and callback is forwarded, and the options this tab does not
 * expose are fixed in place.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem

/**
 * Nothing is remembered here, so a toggle, slider or choice reaches the caller only through its
 * callback, and new values come back only as fresh parameters.
 */
@Composable
internal fun ScrollSubtitleStyleContent(
    // Typography toggles
    isBold: Boolean,
    isItalic: Boolean,
    isShadow: Boolean,
    textAlign: EditTextAlignmentType?,
    alpha: Float,
    borderWidth: Float,
    // Colors
    colorItems: List<TextColorItem>,
    selectedTextColorId: Int?,
    selectedBorderColorId: Int?,
    onTextColorSelected: (TextColorItem) -> Unit,
    onBorderColorSelected: (TextColorItem) -> Unit,
    // Scroll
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
) {
    // The color palette is switched off and its click handler does nothing, so only the passed-in
    // color items can be picked. Content is start-aligned and full width, and the two color
    // callbacks are wrapped in lambdas that forward the same item unchanged.
    ScrollSubtitleStylePanel(
        horizontalAlignment = Alignment.Start,
        isBold = isBold,
        isItalic = isItalic,
        isShadow = isShadow,
        textAlign = textAlign,
        alpha = alpha,
        borderWidth = borderWidth,
        colorItems = colorItems,
        selectedTextColorId = selectedTextColorId,
        selectedBorderColorId = selectedBorderColorId,
        onTextColorSelected = { item -> onTextColorSelected(item) },
        onBorderColorSelected = { item -> onBorderColorSelected(item) },
        scrollSpeed = scrollSpeed,
        scrollDirection = scrollDirection,
        onBoldToggle = onBoldToggle,
        onItalicToggle = onItalicToggle,
        onShadowToggle = onShadowToggle,
        onAlignChanged = onAlignChanged,
        onAlphaChanged = onAlphaChanged,
        onBorderChanged = onBorderChanged,
        onSpeedChanged = onSpeedChanged,
        onScrollDirectionChanged = onScrollDirectionChanged,
        showColorPalette = false,
        onColorPaletteClick = {},
        modifier = Modifier.fillMaxWidth()
    )
}
