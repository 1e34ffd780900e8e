package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

import androidx.compose.ui.tooling.preview.Preview

/** The preview setting of the AI upload components: dark background. */
@Preview(showBackground = true, backgroundColor = 0xFF000000)
annotation class UiPreview
