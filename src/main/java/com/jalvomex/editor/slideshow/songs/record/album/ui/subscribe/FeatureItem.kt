/*
 * Pairs a text template with placeholder-to-value pairs and a highlight color; displayText
 * substitutes the values, while highlightValues keeps only non-empty ones.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsAccentCyan

data class FeatureItem(
    val template: String,
    val values: Map<String, String> = emptyMap(),
    val highlightColor: Color = PointsAccentCyan
) {
    val displayText: String
        get() {
            var result = template
            // Every occurrence is replaced, e.g. "Get %n points" with {"%n": "50"} gives "Get 50
            // points".
            values.forEach { (placeholder, value) ->
                result = result.replace(placeholder, value)
            }
            return result
        }

    val highlightValues: List<String>
        get() = values.values.filter { it.isNotEmpty() }
}
