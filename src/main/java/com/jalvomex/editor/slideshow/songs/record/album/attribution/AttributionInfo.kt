/*
 * One attribution result: source, optional campaign id and fail reason, plus a millisecond
 * timestamp.
 */
package com.jalvomex.editor.slideshow.songs.record.album.attribution

data class AttributionInfo(
    val source: AttributionSource,
    val campaignId: String? = null,
    val failReason: String? = null,
    val attributedAt: Long = System.currentTimeMillis()
)
