package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

// Default content type for music list items: none.
private object AiMusicListDefaultContentType : (AiMusicModel) -> Any? by { null }
