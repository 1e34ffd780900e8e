/*
 * Composable row content that shows the given string as a single text.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class MagicFxUploadTextButtonContent(
    private val pointsTypeInvalidRetry: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The row scope is unused, and the text always gets the same fixed color whatever string
        // is passed.
        Text(
            text = pointsTypeInvalidRetry,
            color = Color(0xFF00D4FF)
        )
    }
}
