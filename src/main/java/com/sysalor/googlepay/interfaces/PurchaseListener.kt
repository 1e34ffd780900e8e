/*
 * Callback through which a purchase flow reports its outcome as one code, plus optional message
 * and data text.
 */
package com.sysalor.googlepay.interfaces

/**
 * Result of a purchase flow: 0 done (acknowledged/consumed), -2 paid and verifying, -1 failed,
 * 1 cancelled or no purchases, 2 not supported/disconnected, 3 autopay not available, 5 already owned.
 */
interface PurchaseListener {
    fun onPurchases(code: Int, message: String?, data: String?)
}
