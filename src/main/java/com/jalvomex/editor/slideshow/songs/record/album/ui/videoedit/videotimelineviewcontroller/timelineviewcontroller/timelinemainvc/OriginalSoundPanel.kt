/*
 * Draws a one-row toolbar for a clip's original sound, with a back arrow at the start and, centred
 * to its right, a mute toggle and a volume readout. The panel holds no state of its own: the
 * caller passes isOn, volume and isSelected, and each tap only invokes onDismiss, onMute or
 * onVolume. The three previews show the on, muted and volume-selected looks at a 375dp width.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Because nothing is remembered here except interaction sources, the icon and number change only
 * when the caller updates its values and recomposes. Every clickable passes a null indication, so
 * taps show no ripple.
 */
@Composable
fun OriginalSoundPanel(
    isOn: Boolean,
    volume: Float,
    isSelected: Boolean = false,
    onMute: () -> Unit,
    onVolume: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With TopStart content alignment, the back arrow is placed by its own CenterStart align, and
    // the button row is drawn over the full box.
    Box(
        modifier = modifier.fillMaxWidth().height(L1ToolbarHeight).background(EditBgColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Back arrow (start-aligned)
        Box(modifier = Modifier.align(Alignment.CenterStart).offset(x = 20.dp).size(38.dp, 58.dp)
            .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss),
            contentAlignment = Alignment.Center) {
            // A null content description leaves this icon unlabelled for accessibility, and
            // Color.Unspecified keeps the drawable's own colours instead of tinting it.
            Icon(painterResource(R.drawable.btn_materialedit_back),
                null, Modifier.size(38.dp, 58.dp), tint = Color.Unspecified)
        }
        // The back arrow spans 20dp to 58dp (a 20dp offset plus its 38dp width), so a 58dp start
        // padding keeps the centred buttons clear of it.
        Row(Modifier.fillMaxSize().padding(start = 58.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Mute button
            Column(Modifier.clickable(remember { MutableInteractionSource() }, null, onClick = onMute),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                // isOn chooses between the on and off icons, while the description and label read
                // "mute" in both states.
                Icon(
                    painterResource(if (isOn) R.drawable.ic_clipedit_volumn_on else R.drawable.ic_clipedit_volumn_off),
                    stringResource(R.string.mute),
                    Modifier.size(38.dp),
                    tint = Color.Unspecified)
                Text(stringResource(R.string.mute), color = Color(0xFFEEEEEE), fontSize = 10.sp)
            }
            // This 35dp gap separates the mute and volume columns.
            Spacer(Modifier.width(35.dp))
            // Volume button
            Column(Modifier.clickable(remember { MutableInteractionSource() }, null, onClick = onVolume),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                Box(Modifier.height(38.dp), contentAlignment = Alignment.Center) {
                    // toInt truncates the scaled value, so a volume of 0.5 shows 50 and 0.257
                    // shows 25.
                    Text("${(volume * 100).toInt()}",
                        color = if (isSelected) Color(0xFF1092E4) else Color(0xFF919394),
                        fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }
                // When isSelected is true, the number and label both turn blue. Otherwise the
                // number is grey and the label is light.
                Text(stringResource(R.string.volume), color = if (isSelected) Color(0xFF1092E4) else Color(0xFFEEEEEE), fontSize = 10.sp)
            }
        }
    }
}

/**
 * The first preview has sound on at full volume, so it shows the on icon and 100.
 */
@Preview(showBackground = true, widthDp = 375)
@Composable
private fun OriginalSoundPanelPreview() { OriginalSoundPanel(isOn = true, volume = 1f, isSelected = false, onMute = {}, onVolume = {}, onDismiss = {}) }

/**
 * The second preview is muted at half volume, so it shows the off icon and 50.
 */
@Preview(showBackground = true, widthDp = 375)
@Composable
private fun OriginalSoundPanelMutedPreview() { OriginalSoundPanel(isOn = false, volume = 0.5f, isSelected = false, onMute = {}, onVolume = {}, onDismiss = {}) }

/**
 * The third preview is selected at 0.8, so it shows 80 and the label in blue.
 */
@Preview(showBackground = true, widthDp = 375)
@Composable
private fun OriginalSoundPanelVolumeSelectedPreview() { OriginalSoundPanel(isOn = true, volume = 0.8f, isSelected = true, onMute = {}, onVolume = {}, onDismiss = {}) }
