/*
 * Draws a full-screen dim layer with a centered rounded card holding a spinner and an optional
 * message, fading in and out as visible changes. The caller owns the visibility state, and the
 * composable keeps none of its own. Colors come from HUDColors: Overlay for the dim layer,
 * Background for the card, and Text for both the spinner and the message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Loading HUD overlay.
 *
 * Renders a dim layer with a rounded loading card (spinner + optional text)
 * when [visible] is true.
 *
 * @param visible   Whether the HUD is currently showing.
 * @param message   Optional loading message below the spinner.
 * @param modifier  Modifier applied to the outer container.
 */
@Composable
fun LoadingHUD(
    visible: Boolean,
    message: String? = null,
    modifier: Modifier = Modifier,
) {
    // While visible is false and the fade-out has finished, nothing is composed, so the dim layer
    // no longer draws or covers the screen.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The caller's modifier goes on the full-screen dim layer, not on the card, and
        // fillMaxSize is applied after it.
        Box(
            modifier = modifier.fillMaxSize().background(HUDColors.Overlay),
            contentAlignment = Alignment.Center,
        ) {
            // The card's width fits its content. Horizontal padding is 28dp with no message and
            // 36dp (28 + 8) with one, and vertical padding stays at 28dp.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(HUDColors.Background)
                    .padding(horizontal = 28.dp + if (message != null) 8.dp else 0.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(37.dp),
                    color = HUDColors.Text,
                    strokeWidth = 3.dp,
                )
                // Any non-null message counts as present, so an empty string still adds the 15dp
                // gap and the wider padding.
                if (message != null) {
                    Spacer(modifier = Modifier.height(15.dp))
                    Text(
                        text = message,
                        color = HUDColors.Text,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * The preview forces visible to true so that the card, with its message, shows in the design view.
 */
@Preview
@Composable
private fun PreviewLoadingHUD() {
    LoadingHUD(
        visible = true,
        message = "Checking for new version...",
    )
}
