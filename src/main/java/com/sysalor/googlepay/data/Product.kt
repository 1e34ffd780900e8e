package com.sysalor.googlepay.data

import com.android.billingclient.api.ProductDetails
import java.io.Serializable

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
         * Base price and cycle come from the basic phase. The offer is attached as passed and may
         * be null.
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
         * For items without a pricing phase, the cycle falls back to one DAY and offer to null.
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
     * True only when an offer exists and costs zero micros. The offer's type string is not
     * checked, so a zero-priced offer counts either way.
     */
    fun hasFreeTrialPeriod(): Boolean {
        val freeTrialPhase = offer
        if (freeTrialPhase != null && freeTrialPhase.priceAmountMicros == 0L) {
            return true
        }
        return false
    }

}
