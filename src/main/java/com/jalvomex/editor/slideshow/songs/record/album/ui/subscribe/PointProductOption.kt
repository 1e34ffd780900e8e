package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

/**
 * Point product option.
 */
data class PointProductOption(
    var paymentOptions: String = "",
    
    var guidePayment: String = "",

    var popular: Boolean = false,

    var count: Int = 0,

    var points: Int = 0,

    var extraPoints: Int = 0,

    var vipPrice: String = "", // VIP priceLabel
    
    var vipPriceAmountMicros: Long = 0L, // VIP priceAmountMicros

    var guidePrice: String = "",
    
    var guidePriceAmountMicros: Long = 0L
) : Serializable
