/*
 * Reads the stored subscriptions from the local Room-backed source and sends them to the remote
 * source. It publishes any non-empty status list through LiveData. A single process-wide instance
 * is created lazily with double-checked locking. The data sources are looked up again through
 * their getters each time they are used. A missing local source makes a fetch end without posting
 * anything.
 */
package com.sysalor.googlepay.data

import androidx.lifecycle.MutableLiveData
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.disk.LocalDataSource
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase
import com.sysalor.googlepay.data.net.RemoteDataSource
import com.sysalor.googlepay.data.net.server.ServerFunctions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionRepository private constructor() {
    private val subscriptionStatusLiveData = MutableLiveData<List<SubscriptionStatus>>()

    /**
     * The getter runs on every access and is not cached in a field; its nullable type lets a
     * missing database turn localDataSource into null.
     */
    private val database: SubscriptionDatabase?
        get() = SubscriptionDatabase.getInstance(GoogleBilling.context?.applicationContext)

    private val localDataSource: LocalDataSource?
        get() = database?.let {
            LocalDataSource.getInstance(
                it.subscriptionStatusDao()
            )
        }

    private val remoteDataSource: RemoteDataSource
        get() = RemoteDataSource.getInstance(ServerFunctions.getInstance())

    fun subscriptionStatusLiveData() = subscriptionStatusLiveData

    fun fetchSubscriptionStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            // With no local source the coroutine ends here and observers get no new value.
            val subscriptions = localDataSource?.getSubscriptions() ?: return@launch
            val subscriptionStatus = remoteDataSource.fetchSubscriptionStatus(subscriptions)
            // An empty result is not posted, so observers keep the last list they saw.
            if (subscriptionStatus.isNotEmpty()) {
                // postValue is used because this runs on an IO thread rather than the main thread.
                subscriptionStatusLiveData.postValue(subscriptionStatus)
            }
        }
    }

    companion object {
        /**
         * Volatile lets other threads see the instance once it is set, so the unlocked first check
         * in getInstance stays valid.
         */
        @Volatile
        private var instance: SubscriptionRepository? = null
        fun getInstance(): SubscriptionRepository {
            return instance ?: synchronized(this) {
                instance ?: SubscriptionRepository().also { instance = it }
            }
        }
    }
}
