package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

/**
 * isSelected and isSigned are var, so they can change after the item is in a list.
 */
data class SignInEntity(
    val dayName: String = "", // Day label text
    val iconName: String = "", // Icon resource name
    val pointsNum: Int = 0, // Points earned on the day
    val pointExpiresDay: Int = 0, // Point validity period (days)
    var isSelected: Boolean = false, // Selected state
    var isSigned: Boolean = false // Signed state
)
