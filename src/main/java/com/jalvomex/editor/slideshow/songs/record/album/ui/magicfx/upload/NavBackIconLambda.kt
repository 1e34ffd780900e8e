/*
 * Draws the back-navigation drawable as a white icon with a null content description, so
 * accessibility services read no label.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.jalvomex.editor.slideshow.songs.record.album.R

@Composable
private fun NavBackIconLambda() {
    Icon(painterResource(R.drawable.btn_nav_back), null, tint = Color.White)
}
