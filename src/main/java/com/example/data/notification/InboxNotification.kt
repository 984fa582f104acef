package com.example.data.notification

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room Entity representing a received notification stored locally.
 */
@Entity(tableName = "inbox_notifications")
data class InboxNotification(
    @PrimaryKey
    val id: String,

    val title: String,
    val body: String,
    val imageUrl: String? = null,
    val deepLinkUrl: String? = null,

    /**
     * Epoch-millis when the notification was received on-device.
     */
    val receivedAt: Long = System.currentTimeMillis(),

    /**
     * Whether the notification has been marked as read.
     */
    val isRead: Boolean = false
)
