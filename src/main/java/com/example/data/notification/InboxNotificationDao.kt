/*
 * Stores inbox notifications keyed by id. Reads are Flow queries that emit again when the table
 * changes, and writes are suspend statements.
 */
package com.example.data.notification

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * DAO for the in-app notification inbox.
 * Observing queries return [Flow] so UI layers observe changes reactively.
 */
@Dao
interface InboxNotificationDao {

    /**
     * Newest first, by receivedAt.
     */
    @Query("SELECT * FROM inbox_notifications ORDER BY receivedAt DESC")
    fun observeAll(): Flow<List<InboxNotification>>

    /**
     * Room stores Boolean as an integer, so unread rows have isRead 0.
     */
    @Query("SELECT COUNT(*) FROM inbox_notifications WHERE isRead = 0")
    fun observeUnreadCount(): Flow<Int>

    /**
     * Inserting an existing id replaces the whole row, so a read item becomes unread again if the
     * new object has isRead false.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: InboxNotification)

    @Query("UPDATE inbox_notifications SET isRead = 1 WHERE id = :id")
    suspend fun markRead(id: String)

    @Query("UPDATE inbox_notifications SET isRead = 1")
    suspend fun markAllRead()

    @Query("DELETE FROM inbox_notifications WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM inbox_notifications")
    suspend fun deleteAll()
}
