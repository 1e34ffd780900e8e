/*
 * Shows each string that a collected flow emits as a short toast on the given context.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

internal class ToastCollector(val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
