package com.example

import com.example.data.notification.GswsNotificationRepository
import com.example.data.notification.InboxNotification
import com.example.util.NotificationTokenRepository
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking

/**
 * Receives FCM tokens and stores each message in the local inbox (no system notification).
 */
class GswsMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        NotificationTokenRepository.registerToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Notification fields win over data fields; a missing id becomes the current time.
        val notification = message.notification
        val item = InboxNotification(
            id = message.messageId ?: System.currentTimeMillis().toString(),
            title = notification?.title ?: message.data["title"] ?: "",
            body = notification?.body ?: message.data["body"] ?: "",
            imageUrl = notification?.imageUrl?.toString() ?: message.data["imageUrl"],
            deepLinkUrl = message.data["deepLinkUrl"]
        )
        // Runs on a background thread, so blocking for the insert is fine.
        runBlocking { GswsNotificationRepository.insert(applicationContext, item) }
    }
}
