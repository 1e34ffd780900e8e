/*
 * Content-type function that gives every track the same null type.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object NoContentType : Function1<LocalMusicBean, Nothing?> {
 override fun invoke(item: LocalMusicBean): Nothing? = null
}
