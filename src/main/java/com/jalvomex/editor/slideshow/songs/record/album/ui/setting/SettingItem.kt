/*
 * Holds one settings row: its type, optional subtitle and social-icon flag.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

data class SettingItem(
    val type: SettingItemType,
    val subtitle: String? = null,
    val hasSocialIcons: Boolean = false
)
