/*
 * Turns Play Billing ProductDetails into a serializable Product. Subscriptions take their price
 * and period from the last pricing phase of the first offer. When there is an earlier phase, it
 * becomes an attached Offer. One-time products take the first offer that has price text and a
 * currency. The parse helpers at the end turn an ISO 8601 billing period such as P1M into the
 * CycleUnit and count shared by Product and Offer.
 */
package com.sysalor.googlepay.data

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import java.io.Serializable

/**
 * cycleUnit and cycleCount default to one day, and the one-time build path leaves them so.
 */
data class Product(
    var id: String,
    var type: String,
    var token: String,
    var price: String,
    var priceAmountMicros: Long,
    var priceCurrencyCode: String,
    var cycleUnit: CycleUnit = CycleUnit.DAY,
    var cycleCount: Int = 1,
    var describe: String,
    var offer: Offer? = null
) : Serializable {

    companion object {

        /**
         * Price and period come from basicPhase, which toProduct takes from the last pricing
         * phase; any earlier phase arrives already built as offer.
         */
        fun build(
            id: String,
            type: String,
            token: String,
            basicPhase: ProductDetails.PricingPhase,
            offer: Offer?
        ): Product {
            return Product(
                id = id,
                type = type,
                token = token,
                price = basicPhase.formattedPrice,
                priceAmountMicros = basicPhase.priceAmountMicros,
                priceCurrencyCode = basicPhase.priceCurrencyCode,
                cycleUnit = parseCycleUnit(basicPhase.billingPeriod.last().toString()),
                cycleCount = parseCycleCount(basicPhase.billingPeriod),
                describe = "",
                offer = offer
            )
        }

        /**
         * One-time variant: no billing period is known, so cycleUnit and cycleCount keep DAY and
         * 1, and offer stays null.
         */
        fun build(
            id: String,
            type: String,
            token: String,
            price: String,
            priceAmountMicros: Long,
            priceCurrencyCode: String,
            describe: String
        ): Product {
            return Product(
                id = id,
                type = type,
                token = token,
                price = price,
                priceAmountMicros = priceAmountMicros,
                priceCurrencyCode = priceCurrencyCode,
                describe = describe
            )
        }

    }

    /**
     * True only when an offer exists and costs exactly zero micros; a discounted but nonzero first
     * phase returns false.
     */
    fun hasFreeTrialPeriod(): Boolean {
        val freeTrialPhase = offer
        if (freeTrialPhase != null && freeTrialPhase.priceAmountMicros == 0L) {
            return true
        }
        return false
    }

}


fun ProductDetails.toProduct(): Product? {
    if (this.productType == BillingClient.ProductType.SUBS) {
        // Only the first subscription offer is used; a null list makes the whole conversion return
        // null.
        val offer = subscriptionOfferDetails?.get(0) ?: return null
        val pricingPhases = offer.pricingPhases.pricingPhaseList
        // With phases [free P1W, 4.99 P1M], the last phase is the base price and the first is the
        // offer; a single phase is both first and last, so offer is null.
        val lastPrice = pricingPhases.lastOrNull() ?: return null
        val firstPrice = pricingPhases.firstOrNull() ?: return null

        return Product.build(
            id = productId,
            type = productType,
            token = offer.offerToken,
            basicPhase = lastPrice,
            offer = if (pricingPhases.size == 1) null else Offer.build(firstPrice)
        )
    }

    // Non-subscription products take their token as empty and describe from the product
    // description.
    val offers = oneTimePurchaseOfferDetailsList ?: return null
    val offer = offers.firstOrNull { it.formattedPrice.isNotEmpty() && it.priceCurrencyCode.isNotEmpty() } ?: return null
    return Product.build(
        id = productId,
        type = productType,
        token = "",
        price = offer.formattedPrice,
        priceAmountMicros = offer.priceAmountMicros,
        priceCurrencyCode = offer.priceCurrencyCode,
        describe = description
    )
}

/**
 * Zero micros means a free trial; any other amount is a paid offer.
 */
internal fun parseOfferType(priceAmountMicros: Long): String {
    return if (priceAmountMicros == 0L) "freeTrial"
    else "offer"
}

/**
 * Receives only the last character of the period; any unit other than M, W or D, including Y, maps
 * to YEAR.
 */
internal fun parseCycleUnit(billingPeriodUnit: String): CycleUnit {
    return when (billingPeriodUnit) {
        "M" -> CycleUnit.MONTH
        "W" -> CycleUnit.WEEK
        "D" -> CycleUnit.DAY
        else -> CycleUnit.YEAR //Y
    }
}

/**
 * Peels the period apart one designator at a time (Y, M, W, D), inserting a zero for any absent
 * one so each split yields a number and a remainder.
 */
internal fun parseCycleCount(billingPeriod: String): Int {
    try {
        //sample:P1Y, P6M ...
        val periodSplit = billingPeriod.split("P").toTypedArray()
        var yearUnit = periodSplit[1]
        if (!yearUnit.contains("Y")) {
            yearUnit = "0Y$yearUnit"
        }
        val yearSplit = yearUnit.split("Y").toTypedArray()
        val yearValue = yearSplit[0].toInt()
        var monthUnit = yearSplit[1]
        if (!monthUnit.contains("M")) {
            monthUnit = "0M$monthUnit"
        }
        val monthSplit = monthUnit.split("M").toTypedArray()
        val monthValue = monthSplit[0].toInt()
        var weekUnit = monthSplit[1]
        if (!weekUnit.contains("W")) {
            weekUnit = "0W$weekUnit"
        }
        val weekSplit = weekUnit.split("W").toTypedArray()
        val weekValue = weekSplit[0].toInt()
        var dayUnit = weekSplit[1]
        if (!dayUnit.contains("D")) {
            dayUnit = "0D$dayUnit"
        }
        val daySplit = dayUnit.split("D").toTypedArray()
        val dayValue = daySplit[0].toInt()
        // The count is in the smallest unit present, matching the last character parseCycleUnit
        // reads: for P1M2W the weeks are 2 + 1*4 = 6.
        if (dayValue != 0) {
            return dayValue + weekValue * 7 + monthValue * 30 + yearValue * 365
        }
        if (weekValue != 0) {
            return weekValue + monthValue * 4 + yearValue * 52
        }
        if (monthValue != 0) {
            return monthValue + yearValue * 12
        }
        if (yearValue != 0) {
            return yearValue
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    // Any parse failure, or a period whose values are all zero, falls back to a count of 1.
    return 1
}
