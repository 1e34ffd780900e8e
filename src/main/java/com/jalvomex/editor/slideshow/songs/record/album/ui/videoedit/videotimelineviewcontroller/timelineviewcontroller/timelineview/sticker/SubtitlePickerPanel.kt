package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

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
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

/**
 * Text style panel of a text (shown while [show]): keyboard, bold, italic, shadow and alignment
 * toggles, opacity and border sliders, text and border colours, fonts and effects. Every control
 * only reports to its callback; the state comes back through the parameters.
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
) {
    if (!show) return
    val on = Color(0xFF1092E4)
    Column(Modifier.fillMaxWidth().background(Color(0xFF282727)).padding(8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (isEditingText) TextButton(onClick = onClickTypeKeyboard) { Text(stringResource(R.string.edit), color = Color.White) }
            TextButton(onClick = onChangeBold) { Text("B", color = if (showIsBold) on else Color.White) }
            TextButton(onClick = onChangeItalic) { Text("I", color = if (showIsItalic) on else Color.White) }
            TextButton(onClick = onChangeShadown) { Text("S", color = if (showIsShadow) on else Color.White) }
            TextButton(onClick = {
                val all = EditTextAlignmentType.entries
                onChangeAlignText(all[(all.indexOf(isShowAlignText) + 1) % all.size])
            }) { Text(isShowAlignText.name, color = Color.White, fontSize = 11.sp) }
            Box(Modifier.weight(1f))
            TextButton(onClick = { closeShowTextColorAnimation(); clickDismissSetting() }) {
                Text(stringResource(R.string.done), color = Color.White)
            }
        }
        Slider(value = alphaText.coerceIn(0f, 1f), onValueChange = onChangeAlphaText)
        Slider(value = borderWidthText.coerceIn(0f, 5f), onValueChange = onChangeBorderText, valueRange = 0f..5f)
        ColorRow(textColorList, onChangeTextColorText)
        if (!isEditingSticker) ColorRow(textColorList, onChangeBorderColorText)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(fontList) { font ->
                Text(font.fontName, color = if (font.id == fontId) on else Color.White, fontSize = 12.sp,
                    modifier = Modifier.clickable { clickFont(font) }.padding(4.dp))
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(effectList) { effect ->
                Text(effect.title, color = if (effect.id == effectId) on else Color.White, fontSize = 12.sp,
                    modifier = Modifier
                        .background(effect.bgArgb?.let { Color(it) } ?: Color.Transparent)
                        .clickable { clickTextEffectTab(effect) }.padding(4.dp))
            }
        }
    }
}

@Composable
private fun ColorRow(colors: List<TextColorItem>, onPick: (TextColorItem) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(vertical = 4.dp)) {
        items(colors) { item ->
            Box(Modifier.size(22.dp).background(item.color, CircleShape).border(1.dp, Color.Gray, CircleShape).clickable { onPick(item) })
        }
    }
}
