/*
 * Draws the editor's bottom tool bar: a back button on the left and a sideways-scrolling row of
 * tool cells whose entries depend on a BottomSetState. BottomSetView keeps the item list cached
 * per state and feeds each entry to BottomSetToolItemCell. buildItemsForType picks a fixed list
 * for the state's type and sets each item's selected and disabled flags from the state's fields. A
 * cell shows either an icon or a volume number above a one-line title. Taps go back out as the
 * item's mode through onItemClick, and disabled entries report nothing, while the back button
 * calls onBack directly.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Colors shared by the bar and its cells. A cell's label color is picked in this order: disabled
 * first, then selected, then the default.
 */
private val BottomSetBgColor             = Color(0xFF202020)
private val BottomSetDefaultTextColor    = Color(0xFFEEEEEE)
private val BottomSetSelectedColor       = Color(0xFF1092E4)
/**
 * Used twice in a cell, as the label color of a disabled item and as the tint over a disabled
 * item's icon, so disabled icons are recolored rather than drawn with their own colors.
 */
private val BottomSetDisabledColor       = Color(0x66EEEEEE)
/**
 * Used for the volume number and its label whenever the volume item is not selected, in place of
 * the default text color.
 */
private val VolumeDefaultNumColor        = Color(0xFF919394)  // 默认音量数字色

/**
 * 底部工具栏（根据素材类型动态显示）
 */
@Composable
fun BottomSetView(
    state: BottomSetState,
    onItemClick: (BottomSetMode) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember compares its key with equals, so the list is rebuilt only when a state not equal to
    // the previous one arrives. Any field read by buildItemsForType must therefore be part of that
    // equality, or its changes will not reach the bar.
    val items = remember(state) { buildItemsForType(state) }

    // Fixed 92dp strip. The back button sits at x 20dp and is 38dp wide, so it ends at 20 + 38 =
    // 58dp. That matches the row's 58dp start padding, and the first cell begins 4dp later because
    // of the row's content padding. Changing one of these numbers without the others makes the row
    // overlap the button or leaves a gap.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(92.dp)
            .background(BottomSetBgColor),
        contentAlignment = Alignment.TopStart
    ) {
        // 返回按钮
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = 20.dp, y = 6.dp)
                .size(38.dp, 58.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = onBack
                ),
            contentAlignment = Alignment.Center
        ) {
            // The icon is the same size as its clickable box, so the whole 38x58dp area responds
            // to taps. No ripple is shown because indication is null. Color.Unspecified draws the
            // drawable in its own colors.
            Icon(
                painter = painterResource(R.drawable.btn_materialedit_back),
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(38.dp, 58.dp),
                tint = Color.Unspecified
            )
        }

        // 工具图标行
        LazyRow(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 58.dp),
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // LazyRow keys must be unique within one list, and Compose rejects duplicates. Every
            // list built below uses each mode at most once, so adding a second item with an
            // existing mode to the same list would break this key. Disabled cells still receive
            // taps, but the check here drops them before onItemClick is called.
            items(items, key = { it.mode.name }) { item ->
                BottomSetToolItemCell(
                    item = item,
                    onClick = {
                        if (!item.isDisabled) onItemClick(item.mode)
                    }
                )
            }
        }
    }
}

/**
 * Draws one tool entry as a 60dp-wide column, full bar height and clickable over its whole area
 * without a ripple. A fixed 44dp box holds either the volume number or a 36dp icon, with a 2dp gap
 * and then a one-line title below. Colors come from the item's isDisabled and isSelected flags,
 * and volume entries use their own number color instead of the default text color.
 */
@Composable
internal fun BottomSetToolItemCell(item: BottomSetItem, onClick: () -> Unit) {
    // Disabled is checked first, so an item that is both selected and disabled shows the disabled
    // color. For example, MUSIC's fade item is selected when the fade panel is open, yet turns
    // disabled when fadeEnabled is false. The label is then drawn in the disabled color.
    val textColor = when {
        item.isDisabled  -> BottomSetDisabledColor
        item.isSelected  -> BottomSetSelectedColor
        else             -> BottomSetDefaultTextColor
    }
    // Each cell remembers its own MutableInteractionSource, so cells do not share press state. The
    // onClick passed in already ignores taps on disabled items.
    Column(
        modifier = Modifier
            .width(60.dp)
            .fillMaxHeight()
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 44dp box keeps the title at the same height whether the cell shows a number or an
        // icon, so titles line up across the row.
        Box(
            modifier = Modifier.size(44.dp),
            contentAlignment = Alignment.Center
        ) {
            // Volume entries replace the icon with volumeText. The number's color depends only on
            // isSelected and ignores isDisabled. Turning off font padding keeps the 22sp bold
            // digits centered in the 44dp box instead of pushed down by extra font spacing.
            if (item.showVolumeNumber) {
                // 音量数字显示（大号粗体）
                Text(
                    text = item.volumeText,
                    color = if (item.isSelected) BottomSetSelectedColor else VolumeDefaultNumColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = androidx.compose.ui.text.font.FontFamily.Default,
                    style = androidx.compose.ui.text.TextStyle(
                        platformStyle = androidx.compose.ui.text.PlatformTextStyle(
                            includeFontPadding = false
                        )
                    )
                )
            } else {
                // The icon is chosen by isSelected. Entries built with the same drawable in both
                // slots look the same either way, so for them selection shows only through the
                // label color. Tint is applied only when disabled; otherwise Color.Unspecified
                // keeps the drawable's own colors.
                Icon(
                    painter = painterResource(if (item.isSelected) item.selectIconRes else item.iconRes),
                    contentDescription = stringResource(item.titleRes),
                    modifier = Modifier.size(36.dp),
                    tint = if (item.isDisabled) BottomSetDisabledColor else Color.Unspecified
                )
            }
        }
        Spacer(modifier = Modifier.height(2.dp))
        // The same string serves as the label here and as the icon's contentDescription above, so
        // changing titleRes changes both.
        val title = stringResource(item.titleRes)
        // 音量项：标签色与数字保持一致
        val labelColor = if (item.showVolumeNumber && item.isSelected) {
            BottomSetSelectedColor
        } else if (item.showVolumeNumber) {
            VolumeDefaultNumColor
        } else {
            // Only non-volume items fall through to textColor, so a volume item's label never
            // takes the disabled color even if the item were disabled.
            textColor
        }
        // One line with no font padding, inside a cell fixed at 60dp wide. A title longer than the
        // cell is cut off at the cell edge rather than wrapping or widening the cell.
        Text(
            text = title,
            color = labelColor,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = androidx.compose.ui.text.TextStyle(
                platformStyle = androidx.compose.ui.text.PlatformTextStyle(
                    includeFontPadding = false
                )
            )
        )
    }
}

// ===== 各类型按钮集合 =====

private fun buildItemsForType(state: BottomSetState): List<BottomSetItem> {
    // Scales the state's volume by 100 and truncates toward zero. For example, 0.75 gives "75",
    // 0.999 gives 99.9 and so "99", and 1.5 gives "150". It is computed for every type, even those
    // whose list has no volume item.
    val volumeText = (state.volumeValue * 100).toInt().toString()
    // 音量按钮只有在音量面板(VOLUME/VOLUME_FOR_MUSIC)打开时才高亮，VIDEO_BLEND 打开时不高亮
    val volumeSelected = state.activePanelMode == BottomSetMode.VOLUME_FOR_MUSIC ||
            state.activePanelMode == BottomSetMode.VOLUME
    // This when is an expression with no else branch, so adding a new BottomSetType constant makes
    // it fail to compile until that type gets a list here. The order of each list is the
    // left-to-right order of the cells.
    return when (state.type) {

        // The repeat item uses the same drawable in both slots, picked by musicRepeatOn, so its
        // look follows that flag and not any panel. Split is disabled when cutEnabled is false.
        // Fade can be selected and disabled at the same moment.
        BottomSetType.MUSIC -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_music_music, R.drawable.ic_music_music, R.string.add_music),
            BottomSetItem(BottomSetMode.VOLUME_FOR_MUSIC, R.drawable.ic_clipedit_volumn_on, R.drawable.ic_clipedit_volumn_on, R.string.volume, volumeSelected, false, true, volumeText),
            BottomSetItem(BottomSetMode.TRIM, R.drawable.ic_clipedit_trim, R.drawable.ic_clipedit_trim, R.string.trim),
            BottomSetItem(BottomSetMode.CUT, R.drawable.ic_clipedit_cut, R.drawable.ic_clipedit_cut, R.string.split, isDisabled = !state.cutEnabled),
            BottomSetItem(BottomSetMode.REPLACE, R.drawable.ic_overlay_replace, R.drawable.ic_overlay_replace, R.string.exchange),
            BottomSetItem(BottomSetMode.FADE_IN_OUT, R.drawable.ic_music_fade, R.drawable.ic_music_fade, R.string.fade, state.activePanelMode == BottomSetMode.FADE_IN_OUT, !state.fadeEnabled),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete),
            BottomSetItem(BottomSetMode.REPEAT,
                iconRes = if (state.musicRepeatOn) R.drawable.ic_music_cycle else R.drawable.ic_music_cycle_off,
                selectIconRes = if (state.musicRepeatOn) R.drawable.ic_music_cycle else R.drawable.ic_music_cycle_off,
                titleRes = R.string.repeat)
        )

        // The same volume, trim and fade entries as MUSIC, but fade comes before split, and there
        // is no replace or repeat. Copy here is disabled when copyEnabled is false.
        BottomSetType.AUDIO -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_music_dub, R.drawable.ic_music_dub, R.string.add_record),
            BottomSetItem(BottomSetMode.VOLUME_FOR_MUSIC, R.drawable.ic_clipedit_volumn_on, R.drawable.ic_clipedit_volumn_on, R.string.volume, volumeSelected, false, true, volumeText),
            BottomSetItem(BottomSetMode.TRIM, R.drawable.ic_clipedit_trim, R.drawable.ic_clipedit_trim, R.string.trim),
            BottomSetItem(BottomSetMode.FADE_IN_OUT, R.drawable.ic_music_fade, R.drawable.ic_music_fade, R.string.fade, state.activePanelMode == BottomSetMode.FADE_IN_OUT, !state.fadeEnabled),
            BottomSetItem(BottomSetMode.CUT, R.drawable.ic_clipedit_cut, R.drawable.ic_clipedit_cut, R.string.split, isDisabled = !state.cutEnabled),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy, isDisabled = !state.copyEnabled)
        )

        // Fade here is only ever disabled and is never marked selected, so opening its panel does
        // not highlight it. Copy is not gated by copyEnabled, and there are no trim or split
        // entries.
        BottomSetType.SOUND -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_music_effect, R.drawable.ic_music_effect, R.string.add_effects),
            BottomSetItem(BottomSetMode.VOLUME_FOR_MUSIC, R.drawable.ic_clipedit_volumn_on, R.drawable.ic_clipedit_volumn_on, R.string.volume, volumeSelected, false, true, volumeText),
            BottomSetItem(BottomSetMode.FADE_IN_OUT, R.drawable.ic_music_fade, R.drawable.ic_music_fade, R.string.fade, isDisabled = !state.fadeEnabled),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete),
            BottomSetItem(BottomSetMode.REPLACE, R.drawable.ic_overlay_replace, R.drawable.ic_overlay_replace, R.string.exchange),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy)
        )

        // The first item has different drawables for its two states, and its selection comes from
        // audioSwitchOn rather than activePanelMode, so its icon swaps with that switch. The
        // second is the shared volume entry.
        BottomSetType.VIDEO_CLIP -> listOf(
            BottomSetItem(BottomSetMode.VOLUME_FOR_VIDEO_ORIGINAL_ON, R.drawable.ic_clipedit_volumn_off, R.drawable.ic_clipedit_volumn_on, R.string.mute, state.audioSwitchOn),
            BottomSetItem(BottomSetMode.VOLUME_FOR_MUSIC, R.drawable.ic_clipedit_volumn_on, R.drawable.ic_clipedit_volumn_on, R.string.volume, volumeSelected, false, true, volumeText)
        )

        // Both text types share one list. Edit, color, opacity and border are highlighted when
        // their own panel is the active one. Bold, italic and shadow take both their icon and
        // their selection from the state's style flags, so they show the current style whatever
        // panel is open. The align icon comes from alignIconFor.
        BottomSetType.TEXT, BottomSetType.TEXT_BORDER -> listOf(
            BottomSetItem(BottomSetMode.EDIT, R.drawable.ic_main_text_addtext_keyboard, R.drawable.ic_main_text_addtext_keyboard, R.string.edit, state.activePanelMode == BottomSetMode.EDIT),
            BottomSetItem(BottomSetMode.TEXT_COLOR,
                iconRes = R.drawable.ic_main_text_addtext_color_unselect,
                selectIconRes = R.drawable.ic_main_text_addtext_color_select,
                titleRes = R.string.color,
                isSelected = state.activePanelMode == BottomSetMode.TEXT_COLOR),
            BottomSetItem(BottomSetMode.TEXT_ALPHA,
                iconRes = R.drawable.ic_main_text_toumingdu_unselect,
                selectIconRes = R.drawable.ic_main_text_toumingdu_select,
                titleRes = R.string.opacity,
                isSelected = state.activePanelMode == BottomSetMode.TEXT_ALPHA),
            BottomSetItem(BottomSetMode.TEXT_BORDER,
                iconRes = R.drawable.ic_main_text_biankuang_unselect,
                selectIconRes = R.drawable.ic_main_text_biankuang_unselect,
                titleRes = R.string.border,
                isSelected = state.activePanelMode == BottomSetMode.TEXT_BORDER),
            BottomSetItem(BottomSetMode.TEXT_ALIGN,
                iconRes = alignIconFor(state.textAlignment, false),
                selectIconRes = alignIconFor(state.textAlignment, true),
                titleRes = R.string.align),
            BottomSetItem(BottomSetMode.TEXT_BOLD,
                iconRes = if (state.textBold) R.drawable.ic_main_text_bold_select else R.drawable.ic_main_text_bold_unselect,
                selectIconRes = if (state.textBold) R.drawable.ic_main_text_bold_select else R.drawable.ic_main_text_bold_unselect,
                titleRes = R.string.bold,
                isSelected = state.textBold),
            BottomSetItem(BottomSetMode.TEXT_INCLINE,
                iconRes = if (state.textItalic) R.drawable.ic_main_text_italic_select else R.drawable.ic_main_text_italic_unselect,
                selectIconRes = if (state.textItalic) R.drawable.ic_main_text_italic_select else R.drawable.ic_main_text_italic_unselect,
                titleRes = R.string.italic,
                isSelected = state.textItalic),
            BottomSetItem(BottomSetMode.TEXT_SHADE,
                iconRes = if (state.textShadow) R.drawable.ic_main_text_yinyung_select else R.drawable.ic_main_text_yinyung_unselect,
                selectIconRes = if (state.textShadow) R.drawable.ic_main_text_yinyung_select else R.drawable.ic_main_text_yinyung_unselect,
                titleRes = R.string.shadow,
                isSelected = state.textShadow),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete)
        )

        // Blend, mask and adjust are highlighted from activePanelMode. The last item uses the
        // SWITCH_VIDEO mode. The volume rule above keeps volume unhighlighted while the blend
        // panel is open, and this list has no volume entry anyway.
        BottomSetType.OVERLAY_IMAGE -> listOf(
            BottomSetItem(BottomSetMode.VIDEO_BLEND, R.drawable.ic_clipedit_blend, R.drawable.ic_clipedit_blend, R.string.blend, state.activePanelMode == BottomSetMode.VIDEO_BLEND),
            BottomSetItem(BottomSetMode.VIDEO_COVER, R.drawable.ic_clipedit_mask, R.drawable.ic_clipedit_mask, R.string.mask, state.activePanelMode == BottomSetMode.VIDEO_COVER),
            BottomSetItem(BottomSetMode.DELET_ADJUST, R.drawable.ic_clipedit_adjust, R.drawable.ic_clipedit_adjust, R.string.adjust, state.activePanelMode == BottomSetMode.DELET_ADJUST),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete),
            BottomSetItem(BottomSetMode.SWITCH_VIDEO, R.drawable.ic_clipedit_tooverlay, R.drawable.ic_clipedit_tooverlay, R.string.main_track)
        )

        // Matches the text list, with two differences. Edit is passed no selection flag, so it is
        // never highlighted from the active panel. Speed and direction are added after it, and the
        // direction item shows the same icon in both slots, chosen by directionIconFor from
        // textDirection.
        BottomSetType.SCROLL_TEXT -> listOf(
            BottomSetItem(BottomSetMode.EDIT, R.drawable.ic_main_text_addtext_keyboard, R.drawable.ic_main_text_addtext_keyboard, R.string.edit),
            BottomSetItem(BottomSetMode.TEXT_SPEED, R.drawable.ic_clipedit_speed, R.drawable.ic_clipedit_speed, R.string.speed, state.activePanelMode == BottomSetMode.TEXT_SPEED),
            BottomSetItem(BottomSetMode.TEXT_DIRECTION, iconRes = directionIconFor(state.textDirection), selectIconRes = directionIconFor(state.textDirection), titleRes = R.string.direction),
            BottomSetItem(BottomSetMode.TEXT_COLOR,
                iconRes = R.drawable.ic_main_text_addtext_color_unselect,
                selectIconRes = R.drawable.ic_main_text_addtext_color_select,
                titleRes = R.string.color,
                isSelected = state.activePanelMode == BottomSetMode.TEXT_COLOR),
            BottomSetItem(BottomSetMode.TEXT_ALPHA,
                iconRes = R.drawable.ic_main_text_toumingdu_unselect,
                selectIconRes = R.drawable.ic_main_text_toumingdu_select,
                titleRes = R.string.opacity,
                isSelected = state.activePanelMode == BottomSetMode.TEXT_ALPHA),
            BottomSetItem(BottomSetMode.TEXT_BORDER,
                iconRes = R.drawable.ic_main_text_biankuang_unselect,
                selectIconRes = R.drawable.ic_main_text_biankuang_unselect,
                titleRes = R.string.border,
                isSelected = state.activePanelMode == BottomSetMode.TEXT_BORDER),
            BottomSetItem(BottomSetMode.TEXT_ALIGN,
                iconRes = alignIconFor(state.textAlignment, false),
                selectIconRes = alignIconFor(state.textAlignment, true),
                titleRes = R.string.align),
            BottomSetItem(BottomSetMode.TEXT_BOLD,
                iconRes = if (state.textBold) R.drawable.ic_main_text_bold_select else R.drawable.ic_main_text_bold_unselect,
                selectIconRes = if (state.textBold) R.drawable.ic_main_text_bold_select else R.drawable.ic_main_text_bold_unselect,
                titleRes = R.string.bold,
                isSelected = state.textBold),
            BottomSetItem(BottomSetMode.TEXT_INCLINE,
                iconRes = if (state.textItalic) R.drawable.ic_main_text_italic_select else R.drawable.ic_main_text_italic_unselect,
                selectIconRes = if (state.textItalic) R.drawable.ic_main_text_italic_select else R.drawable.ic_main_text_italic_unselect,
                titleRes = R.string.italic,
                isSelected = state.textItalic),
            BottomSetItem(BottomSetMode.TEXT_SHADE,
                iconRes = if (state.textShadow) R.drawable.ic_main_text_yinyung_select else R.drawable.ic_main_text_yinyung_unselect,
                selectIconRes = if (state.textShadow) R.drawable.ic_main_text_yinyung_select else R.drawable.ic_main_text_yinyung_unselect,
                titleRes = R.string.shadow,
                isSelected = state.textShadow),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete)
        )

        // Four plain entries: add, replace, copy and delete. No selection or disabled flag is
        // passed to any of them.
        BottomSetType.STICKER -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_overlay_sticker, R.drawable.ic_overlay_sticker, R.string.add_sticker),
            BottomSetItem(BottomSetMode.REPLACE, R.drawable.ic_overlay_replace, R.drawable.ic_overlay_replace, R.string.exchange),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete)
        )

        // The volume entry uses the VOLUME mode rather than VOLUME_FOR_MUSIC, and volumeSelected
        // covers both modes. Replace is highlighted from fxReplaceSelected instead of
        // activePanelMode.
        BottomSetType.FX -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_overlay_effects, R.drawable.ic_overlay_effects, R.string.add_fx),
            BottomSetItem(BottomSetMode.VOLUME, R.drawable.ic_clipedit_volumn_on, R.drawable.ic_clipedit_volumn_on, R.string.volume, volumeSelected, false, true, volumeText),
            BottomSetItem(BottomSetMode.REPLACE, R.drawable.ic_overlay_replace, R.drawable.ic_overlay_replace, R.string.exchange, state.fxReplaceSelected),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete)
        )

        // Add, copy and delete only, with no flags from the state.
        BottomSetType.MOSAIC -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_overlay_mosaic, R.drawable.ic_overlay_mosaic, R.string.add_mosaic),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete)
        )

        // The same three entries as MOSAIC, using the graffiti icon and its title for add.
        BottomSetType.DRAWING -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_overlay_graffiti, R.drawable.ic_overlay_graffiti, R.string.add_graffiti),
            BottomSetItem(BottomSetMode.COPY, R.drawable.ic_clipedit_copy, R.drawable.ic_clipedit_copy, R.string.copy),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete)
        )

        // A single add entry. Copy and delete from DRAWING are left out.
        BottomSetType.DRAWING_EMPTY -> listOf(
            BottomSetItem(BottomSetMode.ADD, R.drawable.ic_overlay_graffiti, R.drawable.ic_overlay_graffiti, R.string.add_graffiti)
        )

        // The longest list. Split is gated by cutEnabled, and speed has a separate selected
        // drawable and is highlighted while its panel is open. Volume uses the VOLUME mode, and
        // blend, mask and adjust follow activePanelMode the same way as in OVERLAY_IMAGE.
        BottomSetType.OVERLAY_VIDEO -> listOf(
            BottomSetItem(BottomSetMode.VIDEO_BLEND, R.drawable.ic_clipedit_blend, R.drawable.ic_clipedit_blend, R.string.blend, state.activePanelMode == BottomSetMode.VIDEO_BLEND),
            BottomSetItem(BottomSetMode.VIDEO_COVER, R.drawable.ic_clipedit_mask, R.drawable.ic_clipedit_mask, R.string.mask, state.activePanelMode == BottomSetMode.VIDEO_COVER),
            BottomSetItem(BottomSetMode.CUT, R.drawable.ic_clipedit_cut, R.drawable.ic_clipedit_cut, R.string.split, isDisabled = !state.cutEnabled),
            BottomSetItem(BottomSetMode.SPEED, iconRes = R.drawable.ic_clipedit_speed, selectIconRes = R.drawable.ic_speed_select, titleRes = R.string.speed, isSelected = state.activePanelMode == BottomSetMode.SPEED),
            BottomSetItem(BottomSetMode.VOLUME, R.drawable.ic_clipedit_volumn_on, R.drawable.ic_clipedit_volumn_on, R.string.volume, volumeSelected, false, true, volumeText),
            BottomSetItem(BottomSetMode.DELET_ADJUST, R.drawable.ic_clipedit_adjust, R.drawable.ic_clipedit_adjust, R.string.adjust, state.activePanelMode == BottomSetMode.DELET_ADJUST),
            BottomSetItem(BottomSetMode.REVERSE, R.drawable.ic_clipedit_reverse_timeline, R.drawable.ic_clipedit_reverse_timeline, R.string.reverse),
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete),
            BottomSetItem(BottomSetMode.SWITCH_VIDEO, R.drawable.ic_clipedit_tooverlay, R.drawable.ic_clipedit_tooverlay, R.string.main_track)
        )

        // Only delete is offered in this mode.
        BottomSetType.LIVE_MODE -> listOf(
            BottomSetItem(BottomSetMode.DELETE, R.drawable.ic_clipedit_del, R.drawable.ic_clipedit_del, R.string.delete)
        )
    }
}

/**
 * Maps the current alignment to the align tool's icon, so the button shows the alignment in
 * effect. With no else branch, a new alignment constant must get an entry here before the code
 * compiles.
 */
private fun alignIconFor(alignment: EditTextAlignmentType, selected: Boolean): Int = when (alignment) {
    EditTextAlignmentType.LEFT   -> R.drawable.ic_main_text_addtext_edit_unselect
    EditTextAlignmentType.CENTER -> R.drawable.ic_main_text_addtext_juzhong_unselect
    EditTextAlignmentType.RIGHT  -> R.drawable.ic_main_text_addtext_youduiqi_unselect
}

/**
 * Maps each of the four scroll directions to its own icon. The scroll-text list uses the result
 * for both icon slots, so the direction icon does not change when the item is selected.
 */
private fun directionIconFor(direction: EditTextScrollDirection): Int = when (direction) {
    EditTextScrollDirection.LTR -> R.drawable.ic_main_text_addtext_direction_ltr
    EditTextScrollDirection.RTL -> R.drawable.ic_main_text_addtext_direction_rtl
    EditTextScrollDirection.UTD -> R.drawable.ic_main_text_addtext_direction_utd
    EditTextScrollDirection.DTU -> R.drawable.ic_main_text_addtext_direction_dtu
}

// ===== Preview =====

@Preview(name = "BottomSet MUSIC")
@Composable
private fun PreviewBottomSetViewMusic() {
    FilmixTheme {
    }
}

@Preview(name = "BottomSet TEXT")
@Composable
private fun PreviewBottomSetViewText() {
    FilmixTheme {
    }
}

@Preview(name = "BottomSet OVERLAY_VIDEO")
@Composable
private fun PreviewBottomSetViewOverlayVideo() {
    FilmixTheme {
    }
}

@Preview(name = "BottomSet VIDEO_CLIP")
@Composable
private fun PreviewBottomSetViewVideoClip() {
    FilmixTheme {
    }
}
