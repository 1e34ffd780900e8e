/*
 * Marks whether the export screen was opened from a tool or a notification.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

enum class AiMusicExportComeInType { TOOL, NOTIFICATION }
