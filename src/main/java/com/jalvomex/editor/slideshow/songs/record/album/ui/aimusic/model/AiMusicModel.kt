package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model
