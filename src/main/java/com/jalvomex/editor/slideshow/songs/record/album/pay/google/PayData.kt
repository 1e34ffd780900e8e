/*
 * Mutable, Java-serializable record of a single purchase's product, order, count, time, token and
 * type.
 */
package com.jalvomex.editor.slideshow.songs.record.album.pay.google

import java.io.Serializable

class PayData : Serializable{

    var productId:String = ""
    var orderId:String = ""
    var orderCount = 0
    var purchaseTime :Long = 0
    var purchaseToken:String = ""
    var productType:String = ""

    /**
     * This is the only constructor, so every field's empty or zero initializer is replaced at
     * creation. Later changes go through the public var properties.
     */
    constructor(productId: String,orderId: String,orderCount: Int,purchaseTime: Long,purchaseToken: String,productType: String) {
        this.productId = productId
        this.orderId = orderId
        this.orderCount = orderCount
        this.purchaseTime = purchaseTime
        this.purchaseToken = purchaseToken
        this.productType = productType
    }
}
