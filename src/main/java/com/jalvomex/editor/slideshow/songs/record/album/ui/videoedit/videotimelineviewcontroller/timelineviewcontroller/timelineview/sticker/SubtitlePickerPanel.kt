/*
 * A sliding wrapper around the shared text picker content. It first builds the tab list from what
 * is being edited and which callbacks exist. It keeps the selected tab in local state and then
 * maps its many flat parameters onto SubtitlePickerContent. The tab selection is the only state it
 * owns. Everything else comes from the caller and goes back out through the callbacks. Colour
 * selection ids are passed as null, and the store buttons and animation duration changes are given
 * empty lambdas, so those controls report nothing from this panel.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

/**
 * Text picker of a text (slides in while [show]): keyboard, style, effects and fonts tabs
 * ([SubtitlePickerContent]), and the animation tab when [onAnimationSelected] is given. Every control only reports to its callback; the state comes back
 * through the parameters.
 */
@Composable
fun SubtitlePickerPanel(
    show: Boolean,
    isEditingSticker: Boolean,
    isEditingText: Boolean,
    showIsBold: Boolean,
    showIsItalic: Boolean,
    showIsShadow: Boolean,
    isShowAlignText: EditTextAlignmentType,
    alphaText: Float,
    borderWidthText: Float,
    effectList: List<TextEffectItem>,
    effectId: Int?,
    fontList: List<TextFontItem>,
    fontId: Int?,
    onClickTypeKeyboard: () -> Unit,
    onChangeBold: () -> Unit,
    onChangeItalic: () -> Unit,
    onChangeShadown: () -> Unit,
    onChangeAlignText: (EditTextAlignmentType) -> Unit,
    onChangeAlphaText: (Float) -> Unit,
    onChangeBorderText: (Float) -> Unit,
    onChangeTextColorText: (TextColorItem) -> Unit,
    textColorList: List<TextColorItem>,
    onChangeBorderColorText: (TextColorItem) -> Unit,
    clickFont: (TextFontItem) -> Unit,
    clickTextEffectTab: (TextEffectItem) -> Unit,
    closeShowTextColorAnimation: () -> Unit,
    clickDismissSetting: () -> Unit,
    animationInId: Int? = null,
    animationOutId: Int? = null,
    animationLoopId: Int? = null,
    animationInDuration: Float = 0f,
    animationOutDuration: Float = 0f,
    animationLoopDuration: Float = 0f,
    clipDuration: Float = 0f,
    onAnimationSelected: ((SubtitleAnimationItem, SubtitleAnimationSegment) -> Unit)? = null,
) {
    // Keyboard first while a text is being edited; effects only for a text (not a sticker).
    val tabs = buildList {
        // Added only while a text is being edited, so a sticker edit never shows the keyboard tab.
        if (isEditingText) add(SubtitlePickerTab.KEYBOARD)
        add(SubtitlePickerTab.STYLE)
        // For example, editing a sticker with onAnimationSelected given yields STYLE, FONTS,
        // ANIMATION.
        if (!isEditingSticker) add(SubtitlePickerTab.EFFECTS)
        add(SubtitlePickerTab.FONTS)
        // The animation tab exists only when the caller can take the choice, so the no-op passed
        // further down is never reachable from a visible tab.
        if (onAnimationSelected != null) add(SubtitlePickerTab.ANIMATION)
    }
    // Starts on STYLE even when KEYBOARD is listed first. Being remembered without a key, it keeps
    // the user's tab across recompositions of this panel.
    val selectedTab = remember { mutableStateOf(SubtitlePickerTab.STYLE) }
    // Slides by the content's full height, so the picker enters from below and leaves downward.
    AnimatedVisibility(visible = show, enter = slideInVertically { it }, exit = slideOutVertically { it }) {
        // Done runs closeShowTextColorAnimation before clickDismissSetting, in that order.
        SubtitlePickerContent(
            tabs = tabs,
            onKeyboardClick = onClickTypeKeyboard,
            selectedTabState = selectedTab,
            onCommit = { closeShowTextColorAnimation(); clickDismissSetting() },
            isBold = showIsBold, isItalic = showIsItalic, isShadow = showIsShadow,
            textAlign = isShowAlignText,
            alpha = alphaText, borderWidth = borderWidthText,
            colorItems = textColorList,
            selectedTextColorId = null, selectedBorderColorId = null,
            onTextColorSelected = onChangeTextColorText,
            onBorderColorSelected = onChangeBorderColorText,
            onBoldToggle = onChangeBold, onItalicToggle = onChangeItalic, onShadowToggle = onChangeShadown,
            onAlignChanged = onChangeAlignText,
            onAlphaChanged = onChangeAlphaText, onBorderChanged = onChangeBorderText,
            onColorClick = {},
            effectItems = effectList, selectedEffectId = effectId, onEffectSelected = clickTextEffectTab, onEffectStore = {},
            fontItems = fontList, selectedFontId = fontId, onFontSelected = clickFont, onFontStore = {},
            animationInId = animationInId, animationOutId = animationOutId, animationLoopId = animationLoopId,
            animationInDuration = animationInDuration, animationOutDuration = animationOutDuration,
            animationLoopDuration = animationLoopDuration,
            clipDuration = clipDuration,
            onAnimationSelected = onAnimationSelected ?: { _, _ -> },
            onAnimDurationChanged = { _, _ -> },
            onAnimDurationChangeEnd = {},
        )
    }
}
