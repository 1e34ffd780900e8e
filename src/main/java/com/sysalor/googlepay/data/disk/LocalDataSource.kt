/*
 * Stores subscription statuses on disk through one shared instance that forwards to the DAO. Both
 * write methods delete every row before inserting, so after a write the table holds only what was
 * just passed.
 */
package com.sysalor.googlepay.data.disk

import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.data.disk.db.SubscriptionStatusDao

class LocalDataSource private constructor(
    private val subscriptionStatusDao: SubscriptionStatusDao
) {

    fun getSubscriptions(): List<SubscriptionStatus> {
        return subscriptionStatusDao.getAll()
    }

    suspend fun updateSubscriptions(subscriptions: List<SubscriptionStatus>) {
        subscriptionStatusDao.deleteAll()
        subscriptionStatusDao.insertAll(subscriptions)
    }

    suspend fun insertSubscription(subscription: SubscriptionStatus) {
        subscriptionStatusDao.deleteAll()
        subscriptionStatusDao.insert(subscription)
    }

    companion object {

        @Volatile
        private var instance: LocalDataSource? = null

        /**
         * Double-checked locking keeps one instance; only the DAO from the first call is stored,
         * and later calls return that instance and ignore their argument.
         */
        fun getInstance(subscriptionStatusDao: SubscriptionStatusDao) =
            instance ?: synchronized(this) {
                instance ?: LocalDataSource(subscriptionStatusDao).also { instance = it }
            }
    }
}
