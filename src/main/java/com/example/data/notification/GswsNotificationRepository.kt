/*
 * Each call gets the DAO from the shared database singleton, so callers pass only a Context and
 * never hold a database reference. Reads return Room Flows and writes are suspend functions, both
 * forwarded to the DAO with the same arguments.
 */
package com.example.data.notification

import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Repository for accessing the local in-app notification inbox.
 */
object GswsNotificationRepository {

    /**
     * After the first call this is cheap, since getDatabase returns the cached instance.
     */
    private fun getDao(context: Context): InboxNotificationDao {
        return GswsNotificationDatabase.getDatabase(context).inboxNotificationDao()
    }

    fun observeAll(context: Context): Flow<List<InboxNotification>> {
        return getDao(context).observeAll()
    }

    fun observeUnreadCount(context: Context): Flow<Int> {
        return getDao(context).observeUnreadCount()
    }

    suspend fun insert(context: Context, notification: InboxNotification) {
        getDao(context).insert(notification)
    }

    suspend fun markRead(context: Context, id: String) {
        getDao(context).markRead(id)
    }

    suspend fun markAllRead(context: Context) {
        getDao(context).markAllRead()
    }

    suspend fun delete(context: Context, id: String) {
        getDao(context).delete(id)
    }

    suspend fun deleteAll(context: Context) {
        getDao(context).deleteAll()
    }
}
