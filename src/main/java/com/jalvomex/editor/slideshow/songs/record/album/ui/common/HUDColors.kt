/*
 * Fixed Compose color palette for HUD dialogs, plus the translucent white fill for round nav-bar
 * buttons.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.ui.graphics.Color

object HUDColors {
    /**
     * ARGB literal: alpha 0xE6 (230/255, about 90%) over black.
     */
    val Background = Color(0xE6000000)
    val Overlay = Color.Transparent
    val Text = Color.White
    /**
     * White at 80% alpha, dimmer than Text.
     */
    val SecondaryText = Color.White.copy(alpha = 0.8f)
    val ConfirmButton = Color(0xFFFF5D38)
    val CancelButton = Color(0xFF3A3A3C)
}

/** Background of the round nav-bar buttons (back, close). */
val navButtonBgColor = Color(0x33FFFFFF)
