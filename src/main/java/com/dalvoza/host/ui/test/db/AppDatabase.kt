/*
 * Builds the Room database file "test.db" that holds the Address table and shares one process-wide
 * instance of it.
 */
package com.dalvoza.host.ui.test.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Address::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun addressDao(): AddressDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null
        fun getDatabase(context: Context): AppDatabase {
            // The volatile read plus the synchronized recheck keeps two threads from both building
            // a database; the application context keeps an Activity from being retained.
            return (INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "test.db"
                ).build().also { INSTANCE = it }
            })
        }
    }
}
