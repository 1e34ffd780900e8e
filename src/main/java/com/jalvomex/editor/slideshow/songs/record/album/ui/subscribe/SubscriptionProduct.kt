/*
 * Holds one subscription offer as an immutable value: price texts with their numbers (current,
 * changed offer and struck-through original), trial days, points and selection state. Derived
 * members read only the numeric fields and type: the discount percentage feeds hasDiscount, points
 * per cycle give a price per 100 credits, and the product type picks a unit string resource.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * 订阅商品数据模型
 * 用于统一管理周、月、年等不同周期的定价信息
 */
data class SubscriptionProduct(
    // 基本信息
    val productId: String = "",                    // 商品ID
    val productType: SKUProductType = SKUProductType.DAY,  // 商品类型
    
    // 当前价格（实际支付价格）
    val currentPrice: String = "",                 // 当前价格显示文本，如 "$29.99"
    val currentPriceValue: Float = 0.0f,           // 当前价格数值
    
    // 免费试用信息
    val freeDays: Int = 0,                         // 免费试用天数，0表示无免费试用
    
    // 选中状态
    val isSelected: Boolean = false,
    
    // 价格变更方面
    val offerPrice: String = "",                   // 价格变更后的当前价格显示文本
    val offerPriceValue: Float = 0.0f,             // 价格变更后的当前价格数值
    val offerType: SKUProductType = SKUProductType.DAY,  // 价格变更后的商品类型
    
    // 本地ID
    val localId: String = "",                      // 本地唯一标识
    
    // 积分信息
    val pointsNumber: Int = 0,                     // 积分数量
    
    // 原始价格（划线价格，用于显示折扣）
    val originalPrice: String = "",                // 原始价格显示文本，如 "$39.99"
    val originalPriceValue: Float = 0.0f,          // 原始价格数值
    
    // 周期积分数量
    val cyclePointsNumber: Int = 0
) {
    /**
     * 计算折扣百分比
     * 如果有原始价格和当前价格，计算折扣百分比
     */
    fun getDiscountPercentage(): Int {
        // Non-positive prices yield 0, which also prevents dividing by a zero original price.
        if (originalPriceValue <= 0.0f || currentPriceValue <= 0.0f) return 0
        // Example: 39.99 original and 29.99 current give 25.006, truncated to 25; a current price
        // above the original gives a negative result.
        val discount = ((originalPriceValue - currentPriceValue) / originalPriceValue * 100).toInt()
        return discount
    }
    
    /**
     * 判断是否有折扣
     */
    val hasDiscount: Boolean
        get() = originalPrice.isNotEmpty() && originalPriceValue > 0.0f && getDiscountPercentage() > 0
    
    /**
     * 判断是否有免费试用
     */
    val hasFreeTrial: Boolean
        get() = freeDays > 0 || originalPrice.isNotEmpty() && originalPriceValue > 0.0f
    
    /**
     * 获取每100积分的价格（用于订阅界面显示）
     */
    fun getPricePerHundredCredits(): Float {
        // Zero or negative points return 0 instead of dividing by zero.
        if (cyclePointsNumber <= 0) return 0.0f
        // Example: 9.99 for 500 points divides by 5, giving 1.998.
        return currentPriceValue / (cyclePointsNumber / 100.0f)
    }
    
    /**
     * 获取商品类型对应的单位字符串资源ID
     */
    fun getUnitStringResId(): Int {
        // Any other type, including the default DAY, yields 0 rather than a resource ID.
        return when (productType) {
            SKUProductType.WEEK -> R.string.hp756
            SKUProductType.MONTH -> R.string.hp755
            SKUProductType.YEAR -> R.string.hp754
            else -> 0
        }
    }
}
