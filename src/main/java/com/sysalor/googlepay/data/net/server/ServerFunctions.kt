/*
 * Declares the suspend call that checks subscription statuses with the server; the companion
 * lazily creates one ServerFunctionsImpl under a lock and returns it on every call.
 */
package com.sysalor.googlepay.data.net.server

import com.sysalor.googlepay.data.SubscriptionStatus

interface ServerFunctions {
    suspend fun fetchSubscriptionStatus(localSubscriptionStatus: List<SubscriptionStatus>): List<SubscriptionStatus>

    companion object{
        @Volatile
        private var instance: ServerFunctions? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: ServerFunctionsImpl().also { instance = it }
            }
    }
}
