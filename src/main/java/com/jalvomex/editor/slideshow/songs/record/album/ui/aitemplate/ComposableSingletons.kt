/*
 * Holds composable lambdas as stored values, so each one is created once and reused rather than
 * rebuilt. Some draw fixed parts of the AI template screen, such as a list footer message and a
 * white icon. Others render the whole screen or a single card from sample data, with click
 * handlers that do nothing.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object ComposableSingletons {
    object AiTemplateScreenKt {
        /**
         * Empty content: a box slot given this lambda draws nothing.
         */
        val lambda_1: @Composable BoxScope.() -> Unit = {
        }

        /**
         * Footer item for a lazy list. It shows centered, 60% opaque white text, padded 24dp above
         * and below.
         */
        val lambda_2: @Composable LazyItemScope.() -> Unit = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.fp529),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )

                // Adds 120dp of blank space under the message, so the item's height grows by that
                // amount.
                Spacer(modifier = Modifier.height(120.dp))
            }
        }

        /**
         * A 20dp, white-tinted icon. Accessibility services read "Scroll to top" as its
         * description.
         */
        val lambda_3: @Composable () -> Unit = {
            Icon(painterResource(id = R.drawable.inspiration_ic_up), "Scroll to top", modifier = Modifier.size(20.dp), tint = Color.White)
        }

        /**
         * Builds AiTemplateViewModel directly with no arguments and passes it to the screen.
         */
        val lambda_4: @Composable () -> Unit = {
            AiTemplateScreen(viewModel = AiTemplateViewModel())
        }

        /**
         * Shows the FRAMES tool card with an empty click handler, so a tap does nothing.
         */
        val lambda_5: @Composable () -> Unit = {
            val type = AiTemplateToolType.FRAMES
            ToolCard(type = type, onToolClick = {})
        }

        /**
         * Sample unlocked material with placeholder id and title, drawn as a card that ignores
         * clicks.
         */
        val lambda_6: @Composable () -> Unit = {
            val model = MaterialModel(
                id = "1",
                title = "Style Name",
                isUnlocked = true
            )
            MaterialCard(material = model, onMaterialClick = {})
        }
    }
}
