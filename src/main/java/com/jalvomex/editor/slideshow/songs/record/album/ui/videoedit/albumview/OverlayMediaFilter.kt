package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

/**
 * Distinct type from MediaFilter; values never convert between the two implicitly.
 */
enum class OverlayMediaFilter { ALL, PHOTO, VIDEO }
