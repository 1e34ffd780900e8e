/*
 * Suspends while it reads the duration of the music's audio file through VideoUtil.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.util.VideoUtil

private suspend fun aiMusicSuccessSeconds(music: AiMusicModel): Float =
    VideoUtil.getMediaDuration(music.audioPath)
