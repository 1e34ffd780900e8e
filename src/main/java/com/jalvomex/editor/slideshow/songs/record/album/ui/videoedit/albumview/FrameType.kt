/*
 * Names which of the two frames a selection targets.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

enum class FrameType { FIRST, LAST }
