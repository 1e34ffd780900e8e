package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

/**
 * Private, so only code in this file can use these values.
 */
private enum class CropHandle { TL, T, TR, R, BR, B, BL, L }
