/*
 * Turns a tap on a text effect item into either applying it or requesting its download.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

internal class EffectItemClickAction(
    val item: TextEffectItem,
    val onEffectSelected: (TextEffectItem) -> Unit,
    val onDownloadClick: (TextEffectItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The item is applied when it is downloaded or when isLocal is exactly true; any other
        // case goes to onDownloadClick.
        if (item.status == DownloadStatus.DOWNLOADED || item.isLocal == true) {
            onEffectSelected(item)
        } else {
            onDownloadClick(item)
        }
    }
}
