/*
 * Binds one ratio item to the change callback so that, when used as a click handler, it reports
 * that item's proportion type.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType

internal class CanvasRatioItemClick(
    private val onRatioChange: (YZPlayManagerProportionType) -> Unit,
    private val item: CanvasRatioItem,
) : () -> Unit {
    override fun invoke() {
        onRatioChange(item.type)
    }
}
