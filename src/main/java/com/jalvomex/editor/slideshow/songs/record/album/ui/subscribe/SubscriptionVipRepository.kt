/*
 * Builds the subscription product lists shown on VIP screens and formats product price and trial
 * text. Each list method maps strategy keys through ProductStrategy to a pay/product pair, queries
 * GoogleBilling for price and cycle data, adds points settings from PointsManager, and returns
 * SubscriptionProduct items in key order. A guide product queried first decides which item starts
 * selected and which original price is shown. All billing work runs on Dispatchers.IO inside
 * suspend functions, so callers must be in a coroutine.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.Product
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.pay.google.ProductStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Reached through the lazily created shared instance in the companion, though the constructor
 * stays public.
 */
class SubscriptionVipRepository {

    /**
     * Shared points source; its configs are loaded at the start of each list call before
     * per-product lookups.
     */
    private val pointsManager = PointsManager.getInstance()

    /**
     * Returns up to four products; a key with no strategy pair, a null query result or a failed
     * query just leaves that product out.
     */
    suspend fun getMainSubscriptionVipProducts(): List<SubscriptionProduct> = withContext(Dispatchers.IO) {
        val products = mutableListOf<SubscriptionProduct>()
        
        // A points load failure is only logged, so product loading still goes on.
        try {
            // 初始化积分配置
            pointsManager.getProductPointsConfigs()
            Timber.tag(TAG).d("Product points configs loaded")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to load product points configs")
        }
        
        // 配置的产品ID列表
        val productIds = listOf(
            "first_payment_item",
            "second_payment_item",
            "third_payment_item",
            "vip_lifetime_payment_item"
        )
        
        var firstYearValue: Product? = null
        
        // The guide product serves only as a reference: its cycle unit picks the preselected item
        // and its price becomes the original price.
        val guideYearPair = ProductStrategy.getInstance().productStrategy("Guide_VIP")
        guideYearPair?.let {
            firstYearValue = GoogleBilling.queryProduct(it.first, it.second)
        }
        
        // Makes sure that at most one product is marked as the best value.
        var hasFoundYear = false
        
        for (productId in productIds) {
            val payAndProductPair = ProductStrategy.getInstance().productStrategy(productId)
            payAndProductPair?.let {
                val pay = payAndProductPair.first
                val product = payAndProductPair.second
                
                try {
                    val productValue = GoogleBilling.queryProduct(pay, product)
                    productValue?.let {
                        // The product's cycle count, converted to days by its cycle unit, picks
                        // both the product type and the period label.
                        val totalDays = productValue.cycleUnit.toDays(productValue.cycleCount)
                        val productType = getProductTypeByDays(totalDays, productId)
                        val amount = if (productId == "vip_lifetime_payment_item") {
                            App.get().getString(R.string.lifetime_full_access)
                        } else {
                            getTimeTypeByDays(totalDays)
                        }
                        val freeTrialDays = getFreeTrialDays(productValue)
                        // Only the first queried product whose cycle unit equals the guide's is
                        // selected; for example, if the guide and both the second and third
                        // products are yearly, only the second gets isSelected = true.
                        val isBestValue = if (firstYearValue?.cycleUnit != null && firstYearValue?.cycleUnit == productValue.cycleUnit) {
                            if (hasFoundYear) {
                                false
                            } else {
                                hasFoundYear = true
                                true
                            }
                        } else {
                            false
                        }
                        
                        // The guide price becomes the struck-through original price only for
                        // products with the same cycle unit; others get an empty string and 0f.
                        val guideYearPrice = if (firstYearValue?.cycleUnit == productValue.cycleUnit) firstYearValue?.price ?: "" else ""
                        val guideYearPriceAmount = if (firstYearValue?.cycleUnit != null && firstYearValue?.cycleUnit == productValue.cycleUnit) {
                            // Micros are divided by one million, so 4990000 becomes 4.99f.
                            firstYearValue?.priceAmountMicros?.let { it / 1000000f } ?: 0f
                        } else {
                            0f
                        }
                        
                        // 获取积分配置
                        val pointsConfig = pointsManager.getRequiredProductConfigs(pay)
                        // Points are looked up by the pay id, not the strategy key; a missing
                        // config gives 0 for both counts.
                        val pointsNumber = pointsConfig?.pointNumber ?: 0
                        val cyclePointsNumber = pointsConfig?.pointShowNumber ?: 0
                        
                        // productId holds the first element of the strategy pair, while
                        // productType comes from the strategy key.
                        val subscriptionProduct = SubscriptionProduct(
                            productId = pay,
                            productType = productType,
                            currentPrice = productValue.price,
                            currentPriceValue = productValue.priceAmountMicros / 1000000f,
                            freeDays = freeTrialDays,
                            isSelected = isBestValue,
                            offerPrice = productValue.offer?.price ?: "",
                            offerPriceValue = (productValue.offer?.priceAmountMicros ?: 0L) / 1000000f,
                            originalPrice = guideYearPrice,
                            originalPriceValue = guideYearPriceAmount,
                            pointsNumber = pointsNumber,
                            cyclePointsNumber = cyclePointsNumber
                        )
                        
                        products.add(subscriptionProduct)
                        
                        Timber.tag(TAG).d("Loaded product: $pay, price=${productValue.price}, days=$totalDays, pointsNumber=$pointsNumber, cyclePointsNumber=$cyclePointsNumber, pointsConfig=$pointsConfig")
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Failed to query product: $pay")
                }
            }
        }
        
        // Fallback when no product matched the guide's cycle unit or the guide was not found.
        var hasSelected = false
        for (product in products) {
            if (product.isSelected) {
                hasSelected = true
                break
            }
        }
        
        if (!hasSelected && products.isNotEmpty()) {
            val firstProduct = products[0]
            // The item is swapped for a copy, since the stored item's selection flag is not
            // changed in place; an empty list is returned unchanged.
            products[0] = firstProduct.copy(isSelected = true)
        }
        
        products
    }

    /**
     * Same pipeline for the first-open screen, using three keys and its own guide key; none of
     * these keys contain "lifetime", so the product type comes only from the day count.
     */
    suspend fun getFirstOpenVipProducts(): List<SubscriptionProduct> = withContext(Dispatchers.IO) {
        val products = mutableListOf<SubscriptionProduct>()
        
        try {
            // 初始化积分配置
            pointsManager.getProductPointsConfigs()
            Timber.tag(TAG).d("Product points configs loaded for first open")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to load product points configs")
        }
        
        val productIds = listOf(
            "first_open_first_app_pay_id",
            "first_open_second_app_pay_id",
            "first_open_third_app_pay_id"
        )
        
        var firstYearValue: Product? = null
        
        val guideYearPair = ProductStrategy.getInstance().productStrategy("first_open_guide_app_pay_id")
        guideYearPair?.let {
            firstYearValue = GoogleBilling.queryProduct(it.first, it.second)
        }
        
        var hasFoundYear = false
        
        for (productId in productIds) {
            val payAndProductPair = ProductStrategy.getInstance().productStrategy(productId)
            payAndProductPair?.let {
                val pay = payAndProductPair.first
                val product = payAndProductPair.second
                
                try {
                    val productValue = GoogleBilling.queryProduct(pay, product)
                    productValue?.let {
                        val totalDays = productValue.cycleUnit.toDays(productValue.cycleCount)
                        val productType = getProductTypeByDays(totalDays, productId)
                        val freeTrialDays = getFreeTrialDays(productValue)
                        // As in the main list, only the first product sharing the guide's cycle
                        // unit is preselected.
                        val isBestValue = if (firstYearValue?.cycleUnit != null && firstYearValue?.cycleUnit == productValue.cycleUnit) {
                            if (hasFoundYear) {
                                false
                            } else {
                                hasFoundYear = true
                                true
                            }
                        } else {
                            false
                        }
                        
                        val guideYearPrice = if (firstYearValue?.cycleUnit == productValue.cycleUnit) firstYearValue?.price ?: "" else ""
                        val guideYearPriceAmount = if (firstYearValue?.cycleUnit != null && firstYearValue?.cycleUnit == productValue.cycleUnit) {
                            firstYearValue?.priceAmountMicros?.let { it / 1000000f } ?: 0f
                        } else {
                            0f
                        }
                        
                        // 获取积分配置
                        val pointsConfig = pointsManager.getRequiredProductConfigs(pay)
                        val pointsNumber = pointsConfig?.pointNumber ?: 0
                        val cyclePointsNumber = pointsConfig?.pointShowNumber ?: 0
                        
                        val subscriptionProduct = SubscriptionProduct(
                            productId = pay,
                            productType = productType,
                            currentPrice = productValue.price,
                            currentPriceValue = productValue.priceAmountMicros / 1000000f,
                            freeDays = freeTrialDays,
                            isSelected = isBestValue,
                            offerPrice = productValue.offer?.price ?: "",
                            offerPriceValue = (productValue.offer?.priceAmountMicros ?: 0L) / 1000000f,
                            originalPrice = guideYearPrice,
                            originalPriceValue = guideYearPriceAmount,
                            pointsNumber = pointsNumber,
                            cyclePointsNumber = cyclePointsNumber
                        )
                        
                        products.add(subscriptionProduct)
                        
                        Timber.tag(TAG).d("Loaded first open product: $pay, pointsNumber=$pointsNumber, cyclePointsNumber=$cyclePointsNumber")
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Failed to query product")
                }
            }
        }
        
        // If nothing was preselected, the first loaded item becomes selected so the screen always
        // has a default choice when the list is not empty.
        var hasSelected = false
        for (product in products) {
            if (product.isSelected) {
                hasSelected = true
                break
            }
        }
        
        if (!hasSelected && products.isNotEmpty()) {
            val firstProduct = products[0]
            products[0] = firstProduct.copy(isSelected = true)
        }
        
        products
    }

    /**
     * Any exception from the billing query counts as not VIP, so callers get false instead of an
     * error.
     */
    suspend fun isVip(): Boolean = withContext(Dispatchers.IO) {
        try {
            GoogleBilling.queryVip()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to query VIP status")
            false
        }
    }

    /**
     * Counts trial days only for an offer of type "freeTrial"; no offer, another type or a missing
     * cycle unit gives 0.
     */
    private fun getFreeTrialDays(product: Product): Int {
        return if (product.offer?.type == "freeTrial") {
            product.offer?.cycleUnit?.toDays(product.offer?.cycleCount ?: 0) ?: 0
        } else {
            0
        }
    }

    /**
     * The key check runs before the day count, so "vip_lifetime_payment_item" maps to FOREVER
     * whatever its billing cycle is.
     */
    private fun getProductTypeByDays(days: Int, strategyKey: String): SKUProductType {
        // 优先根据 strategy key 判断
        if (strategyKey.contains("lifetime", ignoreCase = true)) {
            return SKUProductType.FOREVER
        }
        // Only exact counts match; any other value, such as 90 or 0, falls back to MONTH.
        return when (days) {
            1 -> SKUProductType.DAY
            7 -> SKUProductType.WEEK
            30 -> SKUProductType.MONTH
            365 -> SKUProductType.YEAR
            else -> SKUProductType.MONTH
        }
    }

    /**
     * Day 1 returns the fixed text "Day" rather than a string resource; unmatched counts use the
     * month label, in step with getProductTypeByDays.
     */
    fun getTimeTypeByDays(days: Int): String {
        return when (days) {
            1 -> App.get().run { "Day" }
            7 -> App.get().getString(R.string.week)
            30 -> App.get().getString(R.string.month)
            365 -> App.get().getString(R.string.year)
            else -> App.get().getString(R.string.month)
        }
    }

    /**
     * Produces text such as "3 " followed by the free-trial string resource, or an empty string
     * when the offer is not a free trial.
     */
    fun getFreeTrialStr(product: Product): String {
        return if (product.offer?.type == "freeTrial") {
            val days = product.offer?.cycleUnit?.toDays(product.offer?.cycleCount ?: 0) ?: 0
            "$days ${App.get().getString(R.string.days_free_trial)}"
        } else {
            ""
        }
    }

    /**
     * Builds the price line, for example a price of "$4.99" with 7 days gives "$4.99/" followed by
     * the week label.
     */
    fun getPayInfoSecond(product: Product): String {
        val days = product.cycleUnit.toDays(product.cycleCount)
        val suffixStr = getTimeTypeByDays(days)
        // prefixStr is added after the price as a "/period" part and is dropped only when the
        // label is empty.
        val prefixStr = if (suffixStr.isNotEmpty()) "/$suffixStr" else ""

        return if (product.offer == null) {
            "${product.price}$prefixStr"
        } else {
            // A free trial gives the trial day count, the days-free-then resource, then the
            // regular price and period.
            if (product.offer?.type == "freeTrial") {
                val trialDays = product.offer?.cycleUnit?.toDays(product.offer?.cycleCount ?: 0) ?: 0
                "$trialDays ${App.get().getString(R.string.days_free_then)} ${product.price}$prefixStr"
            } else {
                // A paid intro offer gives the offer price, its period label, then the regular
                // price; any other offer type shows only the regular price.
                if (product.offer?.type == "offer") {
                    val totalDays = product.offer?.cycleUnit?.toDays(product.offer?.cycleCount ?: 0) ?: 0
                    "${product.offer?.price} for ${getTimeTypeByDays(totalDays)}, then ${product.price}$prefixStr"
                } else {
                    "${product.price}$prefixStr"
                }
            }
        }
    }

    companion object {
        private const val TAG = "SubscriptionVipRepo"
        
        /**
         * Renaming the property getter to instanceValue on the JVM avoids a signature clash with
         * the explicit getInstance() below.
         */
        @get:JvmName("instanceValue")
        val instance: SubscriptionVipRepository by lazy {
            // by lazy builds the single instance on first access, synchronized by default, so
            // concurrent callers share one repository.
            SubscriptionVipRepository()
        }

        /**
         * Lets Java callers use the same getInstance() form as PointsManager and ProductStrategy.
         */
        fun getInstance(): SubscriptionVipRepository = instance
    }
}
