/*
 * Immutable data class holding one order reply: price, product, payment and failure codes, expiry
 * and server time; Java-serializable.
 */
package com.jalvomex.editor.slideshow.songs.record.album.pay.google

import java.io.Serializable

data class OrderResult(
    val usd_price: Double,
    val cur_order_id: String = "",
    val expires_date: String,
    val failStatus: Int,
    val notification_type: Int,
    val payStatus: Int,
    val product_id: String,
    val product_type: Int,
    val retCode: Int,
    val retMsg: String,
    val serverDate: String,
    val serverTime: Long,
    val subscription_state: Int = -1
) : Serializable
