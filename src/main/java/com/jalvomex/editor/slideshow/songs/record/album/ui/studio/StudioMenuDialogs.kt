/*
 * Builds the studio's action menus in Compose: one popup anchored near a tapped item, several
 * bottom sheets offering share, rename, duplicate or delete actions, and a rename dialog. Most
 * public composables take a visible flag and return before composing anything when it is false, so
 * the caller owns that state and must clear it from onDismiss. The two Timeline menus have no flag
 * and draw their own scrim and sheet inline instead of using ModalBottomSheet. The menus share the
 * private MenuItemRow, MenuDivider and CancelButton builders and the NoFontPaddingStyle text
 * setting, so their rows look the same. Only the popup calls onDismiss after an action; the sheets
 * pass action callbacks straight through and leave closing to the caller.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.IosSystemBlueColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.IosSystemGrayColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.StudioMenuDeleteColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.StudioMenuDividerColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.StudioPopupBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.StudioSheetBgColor
import kotlin.ranges.coerceAtLeast

/**
 * Popup menu placed from an anchor point, with one row per AiMusicPopupFuncType entry; choosing
 * any row runs its callback and then onDismiss.
 */
@Composable
fun AiMusicMenuPopup(
    visible: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onReEdit: () -> Unit,
    onShare: () -> Unit,
    onRename: () -> Unit,
    onReport: () -> Unit,
    onDelete: () -> Unit
) {
    // Returning early emits no Popup at all, so hiding the menu depends entirely on the caller
    // setting visible to false.
    if (!visible) return

    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidth = with(density) { configuration.screenWidthDp.dp.roundToPx() }

    // Width scales with the screen in a 238:390 ratio; the Int product is divided by a Float, so
    // fractions are kept. Example: a 390dp screen gives 238dp, and a 360dp screen gives 85680 /
    // 390 ≈ 219.7dp.
    val popupWidth = (configuration.screenWidthDp * 238 / 390f).dp
    val popupWidthPx = with(density) { popupWidth.roundToPx() }
    // This is a fixed estimate used only for placement and is not measured from the rows. If rows
    // are added or their height changes, the real menu can end up taller or shorter than this.
    val popupHeightPx = with(density) { 260.dp.roundToPx() }

    // Place the menu above and to the left of the anchor, keeping a minimum margin from the screen edges
    val popupX = (offset.x - popupWidthPx)
        .coerceAtLeast(with(density) { 16.dp.roundToPx() })

    // Worked example at density 3 with offset (900, 1500) and a 238dp width (714px): x = 900 − 714
    // = 186, above the 48px floor; y = 1500 − 780 − 24 = 696, above the 150px floor. With offset.y
    // = 600, y becomes −204 and is raised to 150, so the menu then covers the anchor. Only lower
    // bounds are applied, on both axes.
    val popupY = (offset.y - popupHeightPx - with(density) { 8.dp.roundToPx() })
        .coerceAtLeast(with(density) { 50.dp.roundToPx() })

    // Popup offsets are measured from the position of the composable hosting this call, so offset
    // must be in that same coordinate space for the placement to line up. Because the popup is
    // focusable, back presses and outside taps arrive through onDismissRequest.
    Popup(
        offset = IntOffset(popupX, popupY),
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = true,
            dismissOnClickOutside = true
        )
    ) {
        Column(
            modifier = Modifier
                .width(popupWidth)
                .clip(RoundedCornerShape(15.dp))
                .background(StudioPopupBgColor)
                .padding(vertical = 10.dp)
        ) {
            // Row order, icon, label, colour and whether a divider follows all come from the
            // enum's declaration order, so reordering the entries reorders the menu.
            AiMusicPopupFuncType.entries.forEach { type ->
                PopupMenuItem(
                    iconRes = type.iconRes,
                    text = stringResource(type.textRes),
                    color = type.textColor,
                    onClick = {
                        when (type) {
                            // Each entry maps to exactly one callback, so a new entry needs its
                            // own branch here. The action runs before onDismiss, while the popup
                            // is still composed.
                            AiMusicPopupFuncType.Save -> onSave()
                            AiMusicPopupFuncType.ReEdit -> onReEdit()
                            AiMusicPopupFuncType.Share -> onShare()
                            AiMusicPopupFuncType.Rename -> onRename()
                            AiMusicPopupFuncType.Report -> onReport()
                            AiMusicPopupFuncType.Delete -> onDelete()
                        }
                        onDismiss()
                    }
                )
                // The divider is drawn after the row, so a flagged entry is separated from the
                // entry that follows it.
                if (type.hasDivider) {
                    PopupMenuDivider()
                }
            }
        }
    }
}

/**
 * A fixed 40dp row. Clickable is applied before the horizontal padding, so the tap area and ripple
 * cover the full width.
 */
@Composable
private fun PopupMenuItem(
    iconRes: Int,
    text: String,
    color: Color = ColorWhite,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An Unspecified tint keeps the drawable's own colours. The row label doubles as the
        // accessibility description.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = text,
            modifier = Modifier.size(28.dp),
            tint = Color.Unspecified
        )
        Spacer(modifier = Modifier.width(8.dp))
        // A 1em line height combined with NoFontPaddingStyle makes the text box as tall as the
        // font size, so vertical centring within the 40dp row is exact.
        Text(
            text = text,
            color = color,
            fontSize = 17.sp,
            style = TextStyle(
                lineHeight = 1.em,
                lineHeightStyle = NoFontPaddingStyle
            )
        )
    }
}

@Composable
private fun PopupMenuDivider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth(),
        color = StudioMenuDividerColor
    )
}

/**
 * Full-width sheet listing six actions in a fixed order, with the onDelete row drawn in the delete
 * colour. None of the action rows dismisses the sheet.
 */
@Composable
fun AiMusicMenuDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onReEdit: () -> Unit,
    onShare: () -> Unit,
    onRename: () -> Unit,
    onReport: () -> Unit,
    onDelete: () -> Unit
) {
    if (!visible) return

    // skipPartiallyExpanded opens the sheet fully in one step. The state is only remembered while
    // visible is true, so each opening starts from a fresh state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = StudioSheetBgColor,
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(vertical = 8.dp)
        ) {
            MenuItemRow(text = stringResource(R.string.save), onClick = onSave)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp596), onClick = onReEdit)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp604), onClick = onShare)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.fp601), onClick = onRename)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.reports), onClick = onReport)
            MenuDivider()
            // Only this row, the one wired to onDelete, overrides the default white text.
            MenuItemRow(text = stringResource(R.string.hp601), color = StudioMenuDeleteColor, onClick = onDelete)
            Spacer(modifier = Modifier.height(8.dp))
            CancelButton(onClick = onDismiss)
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * The same sheet layout as AiMusicMenuDialog, reduced to three actions plus Cancel.
 */
@Composable
fun ExportedVideoMenuDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit
) {
    if (!visible) return

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = StudioSheetBgColor,
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(vertical = 8.dp)
        ) {
            MenuItemRow(text = stringResource(R.string.hp604), onClick = onShare)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.fp601), onClick = onRename)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp601), color = StudioMenuDeleteColor, onClick = onDelete)
            Spacer(modifier = Modifier.height(8.dp))
            CancelButton(onClick = onDismiss)
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * The same sheet layout with rename, duplicate and delete actions; onDuplicate is reached only
 * through this dialog and TimelineDraftMenuDialog.
 */
@Composable
fun DraftVideoMenuDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit
) {
    if (!visible) return

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = StudioSheetBgColor,
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(vertical = 8.dp)
        ) {
            MenuItemRow(text = stringResource(R.string.fp601), onClick = onRename)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp600), onClick = onDuplicate)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp601), color = StudioMenuDeleteColor, onClick = onDelete)
            Spacer(modifier = Modifier.height(8.dp))
            CancelButton(onClick = onDismiss)
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * A controlled text dialog: the field displays currentTitle and reports each edit through
 * onTitleChange, so typed characters appear only if the caller feeds them back as currentTitle.
 */
@Composable
fun RenameDialog(
    visible: Boolean,
    currentTitle: String,
    newTitle: String = "",
    onTitleChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    if (!visible) return

    // Save is enabled when the field text differs from newTitle and contains non-whitespace.
    // Examples: "Trip" vs "Trip" gives false, "Trip 2" vs "Trip" gives true, "   " gives false.
    // With newTitle left at its default empty string, any non-blank text enables Save.
    val canConfirm = currentTitle != newTitle && currentTitle.isNotBlank()

    // The card has a fixed 270dp width rather than following the screen width.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(270.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(StudioPopupBgColor)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 20.dp, bottom = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.fp601),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        lineHeight = 1.em,
                        lineHeightStyle = NoFontPaddingStyle
                    )
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
            ) {
                // singleLine prevents newlines from being typed. The field keeps no text state of
                // its own beyond what currentTitle supplies.
                BasicTextField(
                    value = currentTitle,
                    onValueChange = onTitleChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(5.dp))
                        .background(StudioSheetBgColor)
                        .border(0.5.dp, StudioMenuDividerColor, RoundedCornerShape(5.dp))
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    textStyle = TextStyle(color = Color.White, fontSize = 17.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(IosSystemBlueColor),
                    decorationBox = { innerTextField ->
                        Box {
                            // The hint is drawn first inside the Box, so innerTextField and its
                            // cursor render on top of it. The hint disappears as soon as the text
                            // is non-empty, including when it contains only spaces.
                            if (currentTitle.isEmpty()) {
                                Text(
                                    text = "Enter the title",
                                    color = Color.Gray,
                                    fontSize = 17.sp
                                )
                            }
                            innerTextField()
                        }
                    }
                )
            }

            // A 0.5dp hairline separating the input area from the button row.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(StudioMenuDividerColor)
            )

            // Two equal-weight halves with a hairline between them, so the Cancel and Save buttons
            // always split the 270dp width evenly.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.cancel),
                        color = IosSystemBlueColor,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        style = TextStyle(
                            lineHeight = 1.em,
                            lineHeightStyle = NoFontPaddingStyle
                        )
                    )
                }

                Box(
                    modifier = Modifier
                        .width(0.5.dp)
                        .fillMaxHeight()
                        .background(StudioMenuDividerColor)
                )

                // When canConfirm is false, taps are ignored and the label turns gray. onConfirm
                // does not close the dialog by itself.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(enabled = canConfirm, onClick = onConfirm),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.save_button),
                        color = if (canConfirm) IosSystemBlueColor else IosSystemGrayColor,
                        fontSize = 17.sp,
                        style = TextStyle(
                            lineHeight = 1.em,
                            lineHeightStyle = NoFontPaddingStyle
                        )
                    )
                }
            }
        }
    }
}

/**
 * Shared sheet row. Clickable comes before the padding, so the 16dp vertical padding is part of
 * the touch target.
 */
@Composable
private fun MenuItemRow(
    text: String,
    color: Color = ColorWhite,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(
                lineHeight = 1.em,
                lineHeightStyle = NoFontPaddingStyle
            )
        )
    }
}

/**
 * The first padding insets the rounded card by 8dp on each side, before clip and background are
 * applied. The vertical padding comes after clickable, so the whole card, not just the text,
 * responds to taps.
 */
@Composable
private fun CancelButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(StudioPopupBgColor)
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.cancel),
            color = IosSystemBlueColor,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            style = TextStyle(
                lineHeight = 1.em,
                lineHeightStyle = NoFontPaddingStyle
            )
        )
    }
}

@Composable
private fun MenuDivider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth(),
        color = StudioMenuDividerColor
    )
}

/**
 * An inline overlay with no visible flag: it shows whenever it is composed, and it must sit in a
 * parent that lets fillMaxSize cover the screen.
 */
@Composable
fun TimelineExportedMenuDialog(
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit
) {
    // Separate interaction sources with a null indication let the scrim and the sheet take clicks
    // without drawing any ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val sheetInteractionSource = remember { MutableInteractionSource() }

    // Tapping anywhere on the dimmed area outside the sheet calls onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ScrimColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onDismiss
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The empty click handler consumes taps on the sheet's gaps and padding, so they do not
        // fall through to the scrim and dismiss the menu.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                .background(StudioSheetBgColor)
                .clickable(
                    interactionSource = sheetInteractionSource,
                    indication = null,
                    onClick = { }
                )
                .padding(vertical = 8.dp)
        ) {
            MenuItemRow(text = stringResource(R.string.hp604), onClick = onShare)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.fp601), onClick = onRename)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp601), color = StudioMenuDeleteColor, onClick = onDelete)
            Spacer(modifier = Modifier.height(8.dp))
            CancelButton(onClick = onDismiss)
            Spacer(modifier = Modifier.height(8.dp))
            // A zero-size spacer that only adds navigation-bar inset padding, reserving that
            // height below the Cancel button.
            Spacer(modifier = Modifier.navigationBarsPadding())
        }
    }
}

/**
 * The same inline overlay as TimelineExportedMenuDialog, with rename, duplicate and delete
 * actions.
 */
@Composable
fun TimelineDraftMenuDialog(
    onDismiss: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val sheetInteractionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ScrimColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onDismiss
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                .background(StudioSheetBgColor)
                .clickable(
                    interactionSource = sheetInteractionSource,
                    indication = null,
                    onClick = { }
                )
                .padding(vertical = 8.dp)
        ) {
            MenuItemRow(text = stringResource(R.string.fp601), onClick = onRename)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp600), onClick = onDuplicate)
            MenuDivider()
            MenuItemRow(text = stringResource(R.string.hp601), color = StudioMenuDeleteColor, onClick = onDelete)
            Spacer(modifier = Modifier.height(8.dp))
            CancelButton(onClick = onDismiss)
            Spacer(modifier = Modifier.height(8.dp))
            Spacer(modifier = Modifier.navigationBarsPadding())
        }
    }
}

/**
 * Centres glyphs within the line box and trims the extra space above the first line and below the
 * last, so 1em-high text takes exactly its font size.
 */
private val NoFontPaddingStyle = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Center,
    trim = LineHeightStyle.Trim.Both
)

/**
 * 50% black, dimming whatever lies behind the inline Timeline menus.
 */
private val ScrimColor = Color.Black.copy(alpha = 0.5f)
