/*
 * Saves the Firebase Cloud Messaging token in private shared preferences and manages topic
 * subscriptions. registerToken stores the token and then subscribes to "all_users", logging the
 * asynchronous outcome. getRegisteredToken reads the saved token back. The topic helpers start
 * requests without waiting and only log exceptions thrown while starting them.
 */
package com.example.util

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging

object NotificationTokenRepository {
    private const val PREFS_NAME = "gsws_fcm_prefs"
    private const val KEY_FCM_TOKEN = "fcm_token"
    private const val TAG = "NotificationTokenRepo"

    fun registerToken(context: Context, token: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Each call replaces the previously stored token; apply writes in the background.
        prefs.edit().putString(KEY_FCM_TOKEN, token).apply()

        Log.d(TAG, "FCM Token registered")

        // Subscribe device to the "all_users" topic
        try {
            // The try only catches exceptions thrown synchronously; failures of the request itself
            // arrive through the listener's task.
            FirebaseMessaging.getInstance().subscribeToTopic("all_users")
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.d(TAG, "Successfully subscribed to topic 'all_users'")
                    } else {
                        Log.w(TAG, "Topic subscription failed", task.exception)
                    }
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error subscribing to topic", e)
        }
    }

    fun getRegisteredToken(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns null if registerToken has never run.
        return prefs.getString(KEY_FCM_TOKEN, null)
    }

    fun subscribeToTopic(topic: String) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        } catch (e: Exception) {
            Log.e(TAG, "Failed subscribing to topic: $topic", e)
        }
    }

    fun unsubscribeFromTopic(topic: String) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        } catch (e: Exception) {
            Log.e(TAG, "Failed unsubscribing from topic: $topic", e)
        }
    }
}
