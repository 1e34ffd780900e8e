package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import android.view.SurfaceHolder

import hl.productor.aveditor.AmLiveWindow

/**
 * Surface 回调：在 [android.view.SurfaceHolder] 创建后把 [AmLiveWindow] 绑定到编辑器，
 * 随后移除自身回调。
 */
internal class VideoPreviewSurfaceCallback(
    private val viewModel: VideoEditCoverViewModel,
    private val liveWindow: AmLiveWindow,
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        viewModel.connectSurface(liveWindow)
        // Removing itself means the connect happens only once, even if the surface is recreated.
        liveWindow.holder.removeCallback(this)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
