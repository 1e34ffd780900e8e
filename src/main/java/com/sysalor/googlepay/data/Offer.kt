/*
 * Serializable price of one subscription pricing phase, such as an introductory or free trial
 * phase. build copies the price fields from the phase and derives the type, unit and count through
 * Product's parse helpers.
 */
package com.sysalor.googlepay.data

import com.android.billingclient.api.ProductDetails
import java.io.Serializable

data class Offer(
    // 'offer' or 'freeTrial'
    var type: String = OFFER_TYPE_OFFER,
    var price: String,
    var priceAmountMicros: Long,
    var priceCurrencyCode: String,
    var cycleUnit: CycleUnit,
    var cycleCount: Int,
    var describe: String
) : Serializable {
    companion object {

        const val OFFER_TYPE_OFFER = "offer"
        /**
         * parseOfferType returns the same literals as these two constants, so comparing type with
         * them matches.
         */
        const val OFFER_TYPE_FREE_TRIAL = "freeTrial"

        /**
         * A phase priced at 0 micros with billingPeriod P1W becomes type freeTrial, unit WEEK from
         * the final W, and count 1; describe is always left empty.
         */
        fun build(offerPhase: ProductDetails.PricingPhase): Offer {
            val offerType = parseOfferType(offerPhase.priceAmountMicros)
            return Offer(
                type = offerType,
                price = offerPhase.formattedPrice,
                priceAmountMicros = offerPhase.priceAmountMicros,
                priceCurrencyCode = offerPhase.priceCurrencyCode,
                cycleUnit = parseCycleUnit(offerPhase.billingPeriod.last().toString()),
                cycleCount = parseCycleCount(offerPhase.billingPeriod),
                describe = "",
            )
        }
    }
}
