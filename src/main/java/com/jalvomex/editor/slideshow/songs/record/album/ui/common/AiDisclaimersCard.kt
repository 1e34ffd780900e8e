/*
 * Draws a modal disclaimer over the whole screen: a dimmed scrim that dismisses on tap, and a
 * centred card with a title, body text and a gradient confirm button. Only the confirm path writes
 * to SPUtil; dismissing stores nothing, so the card can be asked for again.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientEnd
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientStart
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SettingItemBgColor

/**
 * The AI disclaimer shown before the first AI upload. Confirming records the agreement
 * (SPUtil.alreadyAgreeDisclaimers), so AiDisclaimersCardController stops asking; a tap outside dismisses.
 */
@Composable
fun AiDisclaimersCard(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The scrim fills the screen at 60% black. Its click has no ripple (indication null) and calls
    // onDismiss, so a tap anywhere outside the card closes it.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f))
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // The card's own click handler does nothing but consume the tap. This stops taps on the
        // card or its text from falling through to the scrim and dismissing it.
        Column(
            Modifier.padding(horizontal = 32.dp).clip(RoundedCornerShape(20.dp)).background(SettingItemBgColor)
                .clickable(remember { MutableInteractionSource() }, indication = null, onClick = {}).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.hp780), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.hp339), color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
            Box(
                Modifier.fillMaxWidth().height(46.dp).clip(RoundedCornerShape(23.dp))
                    .background(Brush.horizontalGradient(listOf(AiTemplateRetryGradientStart, AiTemplateRetryGradientEnd)))
                    .clickable {
                        // The flag is written before onConfirm runs, so whatever onConfirm does
                        // next already sees the agreement stored.
                        SPUtil.alreadyAgreeDisclaimers = true
                        onConfirm()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(stringResource(R.string.hp396), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
