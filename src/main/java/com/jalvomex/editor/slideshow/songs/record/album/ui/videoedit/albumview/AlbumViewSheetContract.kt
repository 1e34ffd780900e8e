/*
 * Wraps the album sheet as an ActivityResultContract: the filter's enum name is sent as the launch
 * extra, and a picked URI plus video flag come back. Null means no pick was made.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

class AlbumViewSheetContract : ActivityResultContract<OverlayMediaFilter, AlbumViewSheetResult?>() {

    override fun createIntent(context: Context, input: OverlayMediaFilter): Intent {
        return Intent(context, AlbumViewSheetActivity::class.java).apply {
            putExtra(EXTRA_FILTER_TYPE, input.name)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): AlbumViewSheetResult? {
        // A cancel, a missing intent or a missing URI extra all give null. With RESULT_OK and a
        // URI but no video flag, the result has isVideo false.
        if (resultCode != Activity.RESULT_OK || intent == null) return null
        val rawUri = intent.getStringExtra(EXTRA_RESULT_URI) ?: return null
        val isVideo = intent.getBooleanExtra(EXTRA_RESULT_IS_VIDEO, false)
        return AlbumViewSheetResult(uri = Uri.parse(rawUri), isVideo = isVideo)
    }

    companion object {
        const val EXTRA_FILTER_TYPE = "extra_filter_type"
        const val EXTRA_RESULT_URI = "extra_result_uri"
        const val EXTRA_RESULT_IS_VIDEO = "extra_result_is_video"
    }
}
