/*
 * Passes the local subscription statuses to a ServerFunctions object and returns the list it gives
 * back, through one shared instance.
 */
package com.sysalor.googlepay.data.net

import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.data.net.server.ServerFunctions

class RemoteDataSource private constructor(
    private val serverFunctions: ServerFunctions
) {
    suspend fun fetchSubscriptionStatus(localSubscriptionStatus: List<SubscriptionStatus>): List<SubscriptionStatus> {
        return serverFunctions.fetchSubscriptionStatus(localSubscriptionStatus)
    }

    companion object {

        @Volatile
        private var instance: RemoteDataSource? = null

        /**
         * Double-checked locking keeps a single instance; only the first call's argument is stored
         * and later arguments are ignored.
         */
        fun getInstance(subscriptionStatusDao: ServerFunctions) =
            instance ?: synchronized(this) {
                instance ?: RemoteDataSource(subscriptionStatusDao).also { instance = it }
            }
    }
}
