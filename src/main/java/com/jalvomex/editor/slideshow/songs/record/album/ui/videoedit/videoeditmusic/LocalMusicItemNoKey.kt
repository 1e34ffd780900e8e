package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

// Default content type: none for every item
private object LocalMusicItemNoKey : ((LocalMusicBean) -> Any?) {
    /**
     * A null type puts every item in one shared reuse group.
     */
    override fun invoke(item: LocalMusicBean): Any? = null
}
