/*
 * Draws the btn_nav_back drawable as a white-tinted Icon with a null content description, so
 * accessibility services get no label for this icon.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.jalvomex.editor.slideshow.songs.record.album.R

/** White back-navigation icon. */
object ComposableSingletonsMagicFxUploadScreenKt7 {
    @Composable
    operator fun invoke() {
        Icon(
            painter = painterResource(id = R.drawable.btn_nav_back),
            contentDescription = null,
            tint = Color.White,
        )
    }
}
