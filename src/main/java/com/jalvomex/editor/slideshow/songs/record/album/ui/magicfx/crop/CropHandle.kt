package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

/**
 * Internal, so the crop screens and gesture code of this module share these values.
 */
internal enum class CropHandle { TL, T, TR, R, BR, B, BL, L }
