/*
 * Passes a live window to a consumer once its surface is created; surface size changes and
 * destruction are ignored.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

import android.view.SurfaceHolder
import hl.productor.aveditor.AmLiveWindow

class LiveWindowSurfaceCallback(
    private val onLiveWindowCreated: (AmLiveWindow) -> Unit,
    private val liveWindow: AmLiveWindow
) : SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
        onLiveWindowCreated(liveWindow)
        // Removing itself after the consumer runs stops later surface creations on the window's
        // holder from calling the consumer again.
        liveWindow.holder.removeCallback(this)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // no-op
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // no-op
    }
}
