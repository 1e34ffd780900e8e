/*
 * Shows a full-screen modal dialog that collects an account name and a password and hands both to
 * the caller when the confirm button is tapped. TemporaryVipDialog holds the two text values in
 * remembered state, and each one is edited through the private TempVipInputField. The dialog never
 * hides itself: the close icon and the back key call onDismiss, and confirm calls onConfirm. The
 * caller must flip show to false to remove the dialog. The colour aliases at the top map theme
 * colours to the roles they play in this dialog.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientEnd
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientStart
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsProductItemBg
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ShareCellBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SubscribeCancelTextColor

/**
 * Theme colours are renamed to their roles here, so restyling the dialog only touches these
 * aliases.
 */
private val CardBgColor = ShareCellBgColor
private val FieldBgColor = PointsProductItemBg
/**
 * Translucent black drawn over the whole window behind the card.
 */
private val OverlayColor = Color.Black.copy(alpha = 0.4f)
private val HintColor = SubscribeCancelTextColor

/**
 * Shared corner radius for both input fields' backgrounds.
 */
private val FieldCorner = 14.dp

/**
 * Renders nothing unless show is true. The caller owns visibility and must clear show from
 * onConfirm or onDismiss, or the dialog stays up.
 */
@Composable
fun TemporaryVipDialog(
    show: Boolean,
    onConfirm: (account: String, password: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning before the remember calls drops their state whenever the dialog is hidden, so both
    // fields start empty each time show becomes true again.
    if (!show) return
    var account by remember { mutableStateOf("") }
    var pwd by remember { mutableStateOf("") }

    // Back-press still reaches onDismiss through onDismissRequest, but outside taps are ignored.
    // Turning off the platform width lets the backdrop Box fill the window while the card keeps
    // its own fixed width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        // Dim backdrop; tapping outside does not dismiss
        Box(
            Modifier
                .fillMaxSize()
                .background(OverlayColor),
            contentAlignment = Alignment.Center,
        ) {
            // The card is fixed at 315dp and centred by the parent Box. It is clipped before
            // background is applied, so the fill follows the rounded shape.
            Column(
                modifier = Modifier
                    .width(315.dp)
                    .clip(RoundedCornerShape(26.dp))
                    .background(CardBgColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Close X at top-right
                Box(
                    Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The icon aligns itself to TopEnd, which overrides the Box's TopStart
                    // default. Because clickable comes after padding and size, only the 20dp icon
                    // responds to taps, not its padding.
                    Image(
                        painter = painterResource(R.drawable.new_ic_dialog_close),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(end = 16.dp, top = 16.dp)
                            .size(20.dp)
                            .clickable { onDismiss() },
                    )
                }

                Spacer(Modifier.height(8.dp))

                // Title
                Text(
                    text = stringResource(R.string.temp_vip_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )

                // Vertical spacing values here and below set the card's layout. For example, 8 +
                // 26 + 16 + 14 + 24 + 30 = 118dp of spacers outside the content rows.
                Spacer(Modifier.height(26.dp))

                // Account field
                TempVipInputField(
                    value = account,
                    onValueChange = { account = it },
                    hint = stringResource(R.string.temp_vip_account_hint),
                    password = false,
                )

                Spacer(Modifier.height(16.dp))

                // Password field
                TempVipInputField(
                    value = pwd,
                    onValueChange = { pwd = it },
                    hint = stringResource(R.string.temp_vip_password_hint),
                    password = true,
                )

                // Gap between the password field and the note text beneath it.
                Spacer(Modifier.height(14.dp))

                // Tip text
                Text(
                    text = stringResource(R.string.temp_vip_note),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 25.dp),
                    color = HintColor,
                    fontSize = 11.sp,
                )

                // Space above the confirm button.
                Spacer(Modifier.height(24.dp))

                // Confirm button
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 25.dp)
                        .height(50.dp)
                        .clip(RoundedCornerShape(25.dp))
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    AiTemplateRetryGradientEnd,
                                    AiTemplateRetryGradientStart,
                                ),
                            ),
                        )
                        .clickable { onConfirm(account, pwd) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Label centred inside the 50dp-tall gradient pill.
                    Text(
                        text = stringResource(R.string.confirm),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // Bottom margin; the card's height comes only from its content, with no fixed
                // height.
                Spacer(Modifier.height(30.dp))
            }
        }
    }
}

/**
 * Single-line text field that draws its own rounded background and a placeholder, used for both
 * the account and the password. The parent owns the value, and this field only forwards edits
 * through onValueChange.
 */
@Composable
private fun TempVipInputField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    password: Boolean,
) {
    // Typed text and the hint share the 14sp size, so the placeholder lines up with the entered
    // text.
    val textStyle = TextStyle(color = Color.White, fontSize = 14.sp)
    // Masking changes only what is drawn; value and onValueChange still carry the raw characters.
    val visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None
    // The Password keyboard type asks the input method for a password-style keyboard; other fields
    // get a plain text keyboard.
    val keyboardOptions = KeyboardOptions(
        keyboardType = if (password) KeyboardType.Password else KeyboardType.Text,
    )
    // The 60dp end padding in the decoration keeps text clear of the right edge. Because
    // singleLine is set, long input scrolls sideways instead of wrapping.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 25.dp),
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(Color.White),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FieldCorner))
                    .background(FieldBgColor)
                    .padding(start = 16.dp, top = 16.dp, end = 60.dp, bottom = 16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Hint shown while the field is empty
                if (value.isEmpty()) {
                    // The placeholder is drawn only for an empty value. With
                    // PasswordVisualTransformation active, a non-empty password still hides it
                    // because the check uses the raw value.
                    Text(text = hint, color = HintColor, fontSize = 14.sp)
                }
                // Calling inner() after the hint places the editable text and cursor over the
                // placeholder in the same Box.
                inner()
            }
        },
    )
}

// ─── Preview ───────────────────────────────────────────────────────────────────
@Preview(showBackground = true)
@Composable
private fun PreviewTemporaryVipDialog() {
    // Preview passes show = true with no-op callbacks, so the dialog renders in the IDE without
    // any state holder.
    TemporaryVipDialog(
        show = true,
        onConfirm = { _, _ -> },
        onDismiss = {},
    )
}
