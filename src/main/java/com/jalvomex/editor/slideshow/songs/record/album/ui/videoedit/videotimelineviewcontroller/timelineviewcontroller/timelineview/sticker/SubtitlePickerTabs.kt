/*
 * Building blocks of the two text pickers, the normal one and the scrolling-text one: tab bars,
 * the style, effects, fonts and animation tabs, and their cells. All of them are stateless except
 * the animation tab's segment choice. Values come in as parameters and every touch goes out
 * through a callback. The lists build their per-index item content once per composition through
 * factory functions (for example SubtitleStyleColorItemContent) and call it as content(this,
 * index) inside the lazy item scope. The scrolling picker reuses the normal picker's toggle row,
 * sliders and colour circles, so the two stay alike.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Image
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.EffectItemCell
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.FontItemCell
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.FontStoreButton
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleInAnimationItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleLoopAnimationItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleOutAnimationItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

// Colours and sizes of the text picker (normal and scrolling text).
internal val PanelBg = Color(0xFF282727)
/**
 * The scrolling picker's values alias the normal ones, so changing a normal value also changes the
 * scrolling picker.
 */
internal val Separator = Color(0x1AFFFFFF)
internal val PanelContentHeight = 200.dp
internal val ScrollPanelBg = PanelBg
internal val ScrollSeparator = Separator
internal val ScrollPanelContentHeight = 200.dp
/**
 * Marks the selected tab, toggle, colour ring, effect, animation and segment throughout both
 * pickers.
 */
private val SelectedBlue = Color(0xFF1092E4)

/** Label of a picker tab. */
@Composable
internal fun tabLabel(tab: SubtitlePickerTab): String = when (tab) {
    // Only the keyboard tab uses a string resource; the other tabs show fixed symbols, the same in
    // every language.
    SubtitlePickerTab.KEYBOARD -> stringResource(R.string.edit)
    SubtitlePickerTab.STYLE -> "Aa"
    SubtitlePickerTab.EFFECTS -> "FX"
    SubtitlePickerTab.FONTS -> "T"
    SubtitlePickerTab.ANIMATION -> "▶"
}

/**
 * Clickable comes before padding, so the whole padded area, not only the glyphs, takes the tap.
 */
@Composable
internal fun SubtitlePickerTabItem(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label,
        color = if (selected) SelectedBlue else Color.White,
        fontSize = 14.sp,
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 10.dp),
    )
}

/** Tabs of the text picker and the commit (done) button. */
@Composable
internal fun SubtitlePickerTabBar(
    tabs: List<SubtitlePickerTab>,
    selectedTab: SubtitlePickerTab,
    onTabSelected: (SubtitlePickerTab) -> Unit,
    onCommit: () -> Unit,
) {
    // Built once from the tab list, the selection and the callback, then invoked per index, so
    // each item only needs its position.
    val itemContent = SubtitlePickerTabBarItemContent(tabs, selectedTab, onTabSelected)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the tabs scroll in the remaining width, while the Done button keeps its
        // place at the end of the row.
        LazyRow(Modifier.weight(1f)) {
            items(tabs.size, contentType = SubtitlePickerTabBarContentType(tabs)) { itemContent(this, it) }
        }
        TextButton(onClick = onCommit) { Text(stringResource(R.string.done), color = Color.White) }
    }
}

/**
 * Layers from outside in: 4dp spacing, a 26dp box, a 2dp ring, a 3dp gap, then the colour fill.
 * The ring is transparent rather than absent when unselected, so a selection never changes the
 * circle's size. Clickable is applied after the paddings, so only the inner 20dp (26 − 2×3) fill
 * area takes the tap.
 */
@Composable
internal fun StyleColorCircle(color: Color, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.padding(horizontal = 4.dp).size(26.dp)
            .border(2.dp, if (isSelected) SelectedBlue else Color.Transparent, CircleShape)
            .padding(3.dp).background(color, CircleShape).clickable(onClick = onClick)
    )
}

/** Bold / italic / shadow / alignment toggles of a text. */
@Composable
private fun StyleToggleRow(
    isBold: Boolean, isItalic: Boolean, isShadow: Boolean, textAlign: EditTextAlignmentType?,
    onBoldToggle: () -> Unit, onItalicToggle: () -> Unit, onShadowToggle: () -> Unit,
    onAlignChanged: (EditTextAlignmentType) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBoldToggle) { Text("B", color = if (isBold) SelectedBlue else Color.White) }
        TextButton(onClick = onItalicToggle) { Text("I", color = if (isItalic) SelectedBlue else Color.White) }
        TextButton(onClick = onShadowToggle) { Text("S", color = if (isShadow) SelectedBlue else Color.White) }
        // Each press steps to the next alignment entry and wraps from the last to the first. A
        // null alignment gives index −1, so the first press picks entry 0, the one the label
        // already shows for null.
        TextButton(onClick = {
            val all = EditTextAlignmentType.entries
            onAlignChanged(all[((textAlign?.let(all::indexOf) ?: -1) + 1) % all.size])
        }) { Text(textAlign?.name ?: EditTextAlignmentType.entries.first().name, color = Color.White, fontSize = 11.sp) }
    }
}

@Composable
private fun LabeledSlider(label: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 12.dp)) {
        Text(label, color = Color.White, fontSize = 12.sp, modifier = Modifier.width(56.dp))
        // The shown value is clamped into the range, so a border width of 7 on the 0..5 slider
        // sits at 5. The callback still gets only values the slider produces inside the range.
        Slider(value = value.coerceIn(range.start, range.endInclusive), onValueChange = onChange, valueRange = range, modifier = Modifier.weight(1f))
    }
}

/** Style tab: toggles, opacity, border width, text colour and border colour. */
@Composable
internal fun SubtitleStyleContent(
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
) {
    // Picking a text colour calls onColorClick before onTextColorSelected. A border colour reports
    // only its own callback.
    val textColors = SubtitleStyleColorItemContent(colorItems, selectedTextColorId) { onColorClick(); onTextColorSelected(it) }
    val borderColors = SubtitleStyleBorderColorItemContent(colorItems, selectedBorderColorId, onBorderColorSelected)
    Column {
        StyleToggleRow(isBold, isItalic, isShadow, textAlign, onBoldToggle, onItalicToggle, onShadowToggle, onAlignChanged)
        // Opacity runs 0 to 1; the border slider below runs 0 to 5.
        LabeledSlider(stringResource(R.string.opacity), alpha, 0f..1f, onAlphaChanged)
        LabeledSlider(stringResource(R.string.border), borderWidth, 0f..5f, onBorderChanged)
        LazyRow(Modifier.padding(vertical = 4.dp)) {
            // The key factory takes (index, item) and yields a string such as "t" + index + id.
            // The let adapts it into the index-to-key lambda that items expects.
            items(colorItems.size, key = SubtitleStyleColorKey({ i, item -> "t$i${item.id}" }, colorItems).let { k -> { i: Int -> k(i) } },
                contentType = SubtitleStyleColorContentType(colorItems)) { textColors(this, it) }
        }
        // The border colours repeat the same colour list in a second row, with their own "b" key
        // prefix and selection id.
        LazyRow(Modifier.padding(vertical = 4.dp)) {
            items(colorItems.size, key = SubtitleStyleBorderColorKey({ i, item -> "b$i${item.id}" }, colorItems).let { k -> { i: Int -> k(i) } },
                contentType = SubtitleStyleBorderColorContentType(colorItems)) { borderColors(this, it) }
        }
    }
}

/**
 * Wraps the shared effect cell with 4dp spacing for this grid.
 */
@Composable
internal fun SubtitleEffectCell(item: TextEffectItem, isSelected: Boolean, onClick: () -> Unit) =
    EffectItemCell(item, isSelected, Modifier.padding(4.dp), onClick)

/** Effects tab: the effect grid and the store button. */
@Composable
internal fun SubtitleEffectsContent(
    effectItems: List<TextEffectItem>,
    selectedEffectId: Int?,
    onEffectSelected: (TextEffectItem) -> Unit,
    onEffectStore: () -> Unit,
) {
    // The More (store) button sits above a five-column grid. The grid items carry no key, so cells
    // are matched by position when the list changes.
    val cell = SubtitleEffectItemContent(effectItems, selectedEffectId, onEffectSelected)
    Column {
        TextButton(onClick = onEffectStore) { Text(stringResource(R.string.more), color = Color.White) }
        LazyVerticalGrid(GridCells.Fixed(5)) { items(effectItems.size) { cell(this, it) } }
    }
}

/**
 * Wraps the shared font cell with 4dp spacing for this grid.
 */
@Composable
internal fun SubtitleFontCell(item: TextFontItem, isSelected: Boolean, onClick: () -> Unit) =
    FontItemCell(item, isSelected, Modifier.padding(4.dp), onClick)

/** Fonts tab: the store button, then the font grid. */
@Composable
internal fun SubtitleFontsContent(
    fontItems: List<TextFontItem>,
    selectedFontId: Int?,
    onFontSelected: (TextFontItem) -> Unit,
    onStoreClick: () -> Unit,
) {
    // The store button comes first, then a three-column grid keyed by font id, so a cell keeps its
    // identity when fonts are inserted or reordered.
    val cell = SubtitleFontItemContent(fontItems, selectedFontId, onFontSelected)
    Column {
        FontStoreButton(onClick = onStoreClick)
        LazyVerticalGrid(GridCells.Fixed(3)) {
            items(fontItems.size, key = SubtitleFontKeyOf({ it.id }, fontItems),
                contentType = SubtitleFontContentTypeOf(SubtitleFontNoKey, fontItems)) { cell(this, it) }
        }
    }
}

/**
 * The image has no content description. The 2dp square ring is transparent when unselected, so the
 * icon's size is the same either way. The click area is the 48dp box, not the outer 4dp spacing.
 */
@Composable
internal fun AnimationIconCell(item: SubtitleAnimationItem, isSelected: Boolean, onClick: () -> Unit) {
    Image(
        painterResource(item.iconResId), null,
        Modifier.padding(4.dp).size(48.dp)
            .border(2.dp, if (isSelected) SelectedBlue else Color.Transparent)
            .clickable(onClick = onClick),
    )
}

/** Animation tab: in / out / loop animations and the duration of the chosen segment. */
@Composable
internal fun SubtitleAnimationContent(
    animationInId: Int?, animationOutId: Int?, animationLoopId: Int?,
    animationInDuration: Float, animationOutDuration: Float, animationLoopDuration: Float,
    clipDuration: Float,
    onAnimationSelected: (SubtitleAnimationItem, SubtitleAnimationSegment) -> Unit,
    onAnimDurationChanged: (Float, SubtitleAnimationSegment) -> Unit,
    onAnimDurationChangeEnd: (SubtitleAnimationSegment) -> Unit,
) {
    // The segment being browsed is local to this tab and starts at IN. The caller only learns a
    // segment through the callbacks that carry it.
    val segment = remember { mutableStateOf(SubtitleAnimationSegment.IN) }
    // One switch picks the icon list, the chosen id and the duration for the segment. Icons,
    // highlight and slider therefore always refer to the same segment.
    val (items, selectedId, duration) = when (segment.value) {
        SubtitleAnimationSegment.IN -> Triple(SubtitleInAnimationItems, animationInId, animationInDuration)
        SubtitleAnimationSegment.OUT -> Triple(SubtitleOutAnimationItems, animationOutId, animationOutDuration)
        SubtitleAnimationSegment.LOOP -> Triple(SubtitleLoopAnimationItems, animationLoopId, animationLoopDuration)
    }
    Column {
        // Segment buttons are listed in enum order; the one being browsed is shown in blue.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            SubtitleAnimationSegment.entries.forEach { s ->
                TextButton(onClick = { segment.value = s }) { Text(s.name, color = if (s == segment.value) SelectedBlue else Color.White) }
            }
        }
        LazyRow {
            items(items.size) { i ->
                val item = items[i]
                // LOOP icons build their click through a separate helper that is not given the
                // segment. IN and OUT icons pass the current segment along with the item.
                val click = if (segment.value == SubtitleAnimationSegment.LOOP) SubtitleLoopAnimationClick(onAnimationSelected, item)
                else SubtitleBasicAnimationClick(onAnimationSelected, item, segment)
                // An icon is marked when its animationId equals the segment's chosen id, so a null
                // id marks none.
                AnimationIconCell(item, item.animationId == selectedId, click)
            }
        }
        // The duration row appears only once the segment has an animation and the clip has a
        // positive duration.
        if (selectedId != null && clipDuration > 0f) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 12.dp)) {
                // Shows one decimal, for example a duration of 0.5 reads "0.5s".
                Text("%.1fs".format(duration), color = Color.White, fontSize = 12.sp, modifier = Modifier.width(48.dp))
                // The range's upper end is at least 0.2, so it never collapses: a 0.15 s clip
                // gives a 0.1..0.2 range with the value capped at 0.15, and a 3 s clip with a
                // stored 5 s duration shows the thumb at 3. Live changes and the final release
                // both carry the segment being browsed.
                Slider(
                    value = duration.coerceIn(0.1f, clipDuration.coerceAtLeast(0.1f)),
                    onValueChange = { onAnimDurationChanged(it, segment.value) },
                    onValueChangeFinished = { onAnimDurationChangeEnd(segment.value) },
                    valueRange = 0.1f..clipDuration.coerceAtLeast(0.2f),
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// ── Scrolling text picker ──────────────────────────────────────────────────

@Composable
internal fun ScrollSubtitleTabBar(
    selectedTab: ScrollSubtitleTab,
    onTabSelected: (ScrollSubtitleTab) -> Unit,
    onCommit: () -> Unit,
) {
    // Unlike the normal tab bar, every scrolling tab is always shown, in enum order, in a plain
    // row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        ScrollSubtitleTab.entries.forEach { tab ->
            val label = when (tab) {
                ScrollSubtitleTab.KEYBOARD -> stringResource(R.string.edit)
                ScrollSubtitleTab.STYLE -> "Aa"
                ScrollSubtitleTab.FONTS -> "T"
            }
            SubtitlePickerTabItem(label, tab == selectedTab) { onTabSelected(tab) }
        }
        // The weighted spacer pushes Done to the right edge whatever the tab labels' widths.
        Box(Modifier.weight(1f))
        TextButton(onClick = onCommit) { Text(stringResource(R.string.done), color = Color.White) }
    }
}

/**
 * Keeps the scrolling picker's circles identical to the normal picker's.
 */
@Composable
internal fun ScrollStyleColorCircle(color: Color, selected: Boolean, onClick: () -> Unit) = StyleColorCircle(color, selected, onClick)

/** Style of a scrolling text: the text style plus scroll speed and direction. */
@Composable
internal fun ScrollSubtitleStylePanel(
    horizontalAlignment: Alignment.Horizontal,
    isBold: Boolean, isItalic: Boolean, isShadow: Boolean,
    textAlign: EditTextAlignmentType?,
    alpha: Float, borderWidth: Float,
    colorItems: List<TextColorItem>,
    selectedTextColorId: Int?, selectedBorderColorId: Int?,
    onTextColorSelected: (TextColorItem) -> Unit,
    onBorderColorSelected: (TextColorItem) -> Unit,
    scrollSpeed: Float,
    scrollDirection: EditTextScrollDirection,
    onBoldToggle: () -> Unit, onItalicToggle: () -> Unit, onShadowToggle: () -> Unit,
    onAlignChanged: (EditTextAlignmentType) -> Unit,
    onAlphaChanged: (Float) -> Unit, onBorderChanged: (Float) -> Unit,
    onSpeedChanged: (Float) -> Unit,
    onScrollDirectionChanged: (EditTextScrollDirection) -> Unit,
    showColorPalette: Boolean,
    onColorPaletteClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller chooses the horizontal alignment of every row below.
    Column(modifier, horizontalAlignment = horizontalAlignment) {
        StyleToggleRow(isBold, isItalic, isShadow, textAlign, onBoldToggle, onItalicToggle, onShadowToggle, onAlignChanged)
        Row {
            // One button per scroll direction in enum order; the current direction is shown in
            // blue.
            EditTextScrollDirection.entries.forEach { d ->
                TextButton(onClick = { onScrollDirectionChanged(d) }) { Text(d.name, color = if (d == scrollDirection) SelectedBlue else Color.White, fontSize = 12.sp) }
            }
        }
        // Scroll speed shares the 0..1 range and clamping of the opacity slider.
        LabeledSlider(stringResource(R.string.speed), scrollSpeed, 0f..1f, onSpeedChanged)
        LabeledSlider(stringResource(R.string.opacity), alpha, 0f..1f, onAlphaChanged)
        LabeledSlider(stringResource(R.string.border), borderWidth, 0f..5f, onBorderChanged)
        // The "+" palette button shows only when the caller asks for it and reports only the
        // click.
        if (showColorPalette) TextButton(onClick = onColorPaletteClick) { Text("+", color = Color.White) }
        // The text colour row and the border colour row below use the same list with separate
        // selections, and their items carry no keys.
        LazyRow { items(colorItems.size) { i -> ScrollStyleColorCircle(colorItems[i].color, colorItems[i].id == selectedTextColorId) { onTextColorSelected(colorItems[i]) } } }
        LazyRow { items(colorItems.size) { i -> ScrollStyleColorCircle(colorItems[i].color, colorItems[i].id == selectedBorderColorId) { onBorderColorSelected(colorItems[i]) } } }
    }
}
