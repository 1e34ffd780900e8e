/*
 * Opens the points purchase screen from the upload activity once for each Unit the collected flow
 * emits.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsPurchaseActivity

import kotlinx.coroutines.flow.FlowCollector

internal class PointsPurchaseCollector(
    private val activity: MagicFxUploadActivity
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        PointsPurchaseActivity.startActivity(activity)
    }
}
