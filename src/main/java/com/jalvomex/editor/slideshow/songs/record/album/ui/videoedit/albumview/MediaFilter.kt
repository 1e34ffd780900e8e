/*
 * Three filter choices: every item, only videos, or only images.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

/**
 * Three overlay filter choices: all, photos only, or videos only.
 */
enum class MediaFilter { ALL, VIDEO_ONLY, IMAGE_ONLY }
