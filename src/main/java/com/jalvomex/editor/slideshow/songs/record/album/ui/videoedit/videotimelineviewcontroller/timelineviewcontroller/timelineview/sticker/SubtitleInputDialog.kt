/*
 * A bottom bar for typing a text clip's text. It holds a Cancel button, a single text field and a
 * Done button. The field keeps its own copy of the text. The caller only hears about it through
 * onConfirm, from either the keyboard's Done action or the Done button, or through onDismiss,
 * which carries no text.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/** Bottom text input bar for a text clip: the field starts at [initialText]; done confirms it. */
@Composable
fun SubtitleInputDialog(
    initialText: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on initialText: a new initial text replaces what was typed, while recompositions with
    // the same initial text keep the user's edits.
    var text by remember(initialText) { mutableStateOf(initialText) }
    Row(modifier.fillMaxWidth().background(Color(0xFF282727)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Cancel reports nothing typed; the caller gets only onDismiss.
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel), color = Color.White) }
        // Weight 1f gives the field all the width left between the two buttons.
        TextField(
            value = text,
            onValueChange = { text = it },
            placeholder = { Text(stringResource(R.string.please_input_message)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onConfirm(text) }),
            modifier = Modifier.weight(1f),
        )
        // Same action as the keyboard's Done: the current text is passed as is, including an empty
        // string.
        TextButton(onClick = { onConfirm(text) }) { Text(stringResource(R.string.done), color = Color.White) }
    }
}
