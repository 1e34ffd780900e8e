/*
 * Room access to the subscriptionstatus table: read every row, insert one or many with the default
 * abort on conflict, or delete all rows; each call blocks its thread.
 */
package com.sysalor.googlepay.data.disk.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.sysalor.googlepay.data.SubscriptionStatus

@Dao
interface SubscriptionStatusDao {
    @Query("SELECT * FROM subscriptionstatus")
    fun getAll(): List<SubscriptionStatus>

    @Insert
    fun insertAll(subscriptions: List<SubscriptionStatus>)

    @Insert
    fun insert(subscriptionStatus: SubscriptionStatus)

    @Query("DELETE FROM subscriptionstatus")
    fun deleteAll()
}
