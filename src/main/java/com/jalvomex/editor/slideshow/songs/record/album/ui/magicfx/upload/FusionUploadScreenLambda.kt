/*
 * Lays out a fixed, non-interactive fusion upload screen. A full-screen black Box stacks three
 * children: the upload section, a top back-button bar and a bottom start button. Later children
 * draw over earlier ones. Every callback is an empty lambda and the state never changes, so
 * nothing here reacts to input.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.AiFunctionType

@Composable
private fun FusionUploadScreenLambda() {
    // Uploading is fixed at false; the state is rebuilt on each recomposition and never updated.
    val state = MagicFxUploadUiState(isUploading = false)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        FusionEffectUploadSection(
            state = state,
            fontFxType = AiFunctionType.FUSION,
            uploadHeight = 328.dp,
            toolbarTitle = "Fusion FX",
            onUploadAction = {},
            onBackOrActionItem = {},
            onItemClick = {},
            onItemRemove = {},
        )
        // This 56dp top bar is drawn after the section, so the back button sits above it,
        // left-centred inside 12dp side padding.
        Box(
            Modifier.align(Alignment.TopCenter).fillMaxWidth().height(56.dp).padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            IconButton(onClick = {}) {
                Icon(painterResource(R.drawable.btn_nav_back), null, tint = Color.White)
            }
        }
        // Pinned bottom-centre with 34dp side and 28dp bottom insets, and shown disabled.
        StartButton(
            enabled = false,
            price = "10",
            isLegacyToolbarStyle = true,
            onClick = {},
            modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 34.dp, vertical = 28.dp),
        )
    }

}
