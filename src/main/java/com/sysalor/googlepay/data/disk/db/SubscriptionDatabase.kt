/*
 * Creates one Room database for the SubscriptionStatus table on first use and hands out its DAO. A
 * null context yields null, and because null is not cached, a later call with a context can still
 * build the database.
 */
package com.sysalor.googlepay.data.disk.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.sysalor.googlepay.data.SubscriptionStatus

@Database(entities = [SubscriptionStatus::class], version = 4, exportSchema = false)
abstract class SubscriptionDatabase: RoomDatabase() {

    abstract fun subscriptionStatusDao(): SubscriptionStatusDao

    companion object {

        @Volatile private var instance: SubscriptionDatabase? = null

        fun getInstance(context: Context?): SubscriptionDatabase? {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context?.getApplicationContext()).also { instance = it }
            }
        }

        private const val DATABASE_NAME = "subscriptions-db"

        private fun buildDatabase(appContext: Context?): SubscriptionDatabase? {
            if (appContext == null) {
                return null
            }
            // With destructive migration, a version change that has no migration path drops and
            // recreates the table, so stored statuses are lost.
            return Room.databaseBuilder(
                appContext,
                SubscriptionDatabase::class.java, DATABASE_NAME
            )
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
