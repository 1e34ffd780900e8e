/*
 * Share targets, each pairing a drawable name string with a display label; iconRes holds a name,
 * not a resource id, so it must be looked up at runtime.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model

enum class MagicFxShareType(val iconRes: String, val displayName: String) {
    TIKTOK(iconRes = "ic_tiktok", displayName = "TikTok"),
    REELS(iconRes = "ic_share_reels", displayName = "Reels"),
    FACEBOOK(iconRes = "share_facebook", displayName = "Facebook"),
    YOUTUBE(iconRes = "share_youtube", displayName = "YouTube"),
    INSTAGRAM(iconRes = "share_instagram", displayName = "Instagram"),
    WHATSAPP(iconRes = "share_whatsapp", displayName = "WhatsApp"),
    LINE(iconRes = "share_line", displayName = "LINE"),
    /**
     * MORE is declared last, so values() and ordinal order place it after every named target.
     */
    MORE(iconRes = "share_more", displayName = "More")
}
