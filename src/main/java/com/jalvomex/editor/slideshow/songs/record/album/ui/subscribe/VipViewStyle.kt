/*
 * Two display styles for the VIP view: promotion or subscription.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

enum class VipViewStyle {
    PROMOTE,
    SUBSCRIPTION
}
