/*
 * A themed Material 3 alert dialog with confirm and cancel buttons, controlled entirely by the
 * caller through isShown and the two callbacks.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Confirm/cancel dialog shown while isShown; back or a tap outside counts as cancel. */
@Composable
fun CommonAlertDialog(
    isShown: Boolean,
    title: String,
    message: String,
    confirmText: String,
    cancelText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Returning early drops the dialog from composition. The dialog never hides itself, so
    // onConfirm and onCancel must set isShown to false to close it.
    if (!isShown) return
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText, color = HUDColors.ConfirmButton) } },
        dismissButton = { TextButton(onClick = onCancel) { Text(cancelText, color = Color.White) } },
        containerColor = HUDColors.CancelButton,
        titleContentColor = Color.White,
        textContentColor = HUDColors.SecondaryText,
    )
}
