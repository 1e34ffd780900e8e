/*
 * Handles generation events from a flow: a success calls the export navigation callback, and an
 * error shows a short toast.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import android.content.Context
import android.widget.Toast
import com.jalvomex.editor.slideshow.songs.record.album.R
import kotlinx.coroutines.flow.FlowCollector

internal class NavigationEventCollector(
    private val onNavigateToExport: () -> Unit,
    private val context: Context,
) : FlowCollector<TextToVideoGenEvent> {
    override suspend fun emit(value: TextToVideoGenEvent) {
        when (value) {
            is TextToVideoGenEvent.Success -> onNavigateToExport()
            is TextToVideoGenEvent.Error -> {
                // A netWorkStatus of exactly 3 picks the hp583 message, and every other value,
                // such as 0 or 5, falls back to hp287.
                val msgRes = if (value.netWorkStatus == 3) {
                    R.string.hp583
                } else {
                    R.string.hp287
                }
                Toast.makeText(context, context.getString(msgRes), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
