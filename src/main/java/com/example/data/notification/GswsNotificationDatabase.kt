package com.example.data.notification

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Room database for in-app notification inbox storage.
 * Uses a singleton pattern with fallbackToDestructiveMigration.
 */
@Database(
    entities = [InboxNotification::class],
    version = 1,
    exportSchema = false
)
abstract class GswsNotificationDatabase : RoomDatabase() {

    abstract fun inboxNotificationDao(): InboxNotificationDao

    companion object {
        @Volatile
        private var INSTANCE: GswsNotificationDatabase? = null

        fun getDatabase(context: Context): GswsNotificationDatabase {
            // A non-null INSTANCE is returned without taking the lock; the database is only built
            // inside the lock.
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so a second first-time caller reuses the one built.
                INSTANCE?.let { return it }
                // A schema version change with no migration drops the inbox table and loses all
                // stored notifications.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    GswsNotificationDatabase::class.java,
                    "gsws_notification_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
