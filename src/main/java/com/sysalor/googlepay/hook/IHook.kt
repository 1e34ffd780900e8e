/*
 * Declares callbacks that billing code invokes before payment, on reporting, on VIP or SVIP status
 * changes, on device registration, and when purchases are consumed or reported.
 */
package com.sysalor.googlepay.hook

import com.android.billingclient.api.Purchase

interface IHook {
    fun beforePayment(clientState: Int)
    fun reportPayment()
    fun updateVipConfigs(isVip: Boolean, isSvip: Boolean)
    fun registerDevice()
    fun onPurchaseConsumed(purchase: Purchase)
    fun reportPurchase(purchase: Purchase)
}
