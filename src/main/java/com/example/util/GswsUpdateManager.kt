/*
 * Decides whether the app must or may update by reading version thresholds, a message and a link
 * from Firebase Remote Config, and remembers in private shared preferences which optional version
 * the user dismissed. checkForUpdate sets the fetch interval and in-app defaults, fetches with a
 * bounded wait, then compares the version code against the minimum and latest codes to choose
 * Forced, Optional or UpToDate. An Optional result is turned into UpToDate when isVersionDismissed
 * finds that code already dismissed; callers record a dismissal with markVersionDismissed, which
 * writes the same preference key. Any exception during the check yields UpToDate, so an error
 * produces no prompt.
 */
package com.example.util

import android.content.Context
import android.util.Log
import com.example.BuildConfig
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await

object GswsUpdateManager {
    private const val PREFS_NAME = "gsws_update_prefs"
    private const val KEY_DISMISSED_VERSION = "last_dismissed_version_code"

    private const val KEY_LATEST_VERSION_CODE = "latest_version_code"
    private const val KEY_MIN_SUPPORTED_VERSION_CODE = "min_supported_version_code"
    private const val KEY_UPDATE_MESSAGE = "update_message"
    private const val KEY_UPDATE_URL = "update_url"

    private const val DEFAULT_UPDATE_URL = "https://updates.northwind-survey.example/download-app"
    private const val DEFAULT_UPDATE_MSG = "A new version of Northwind Survey is available with performance and security improvements."

    suspend fun checkForUpdate(context: Context): UpdateCheckResult {
        try {
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                // Debug builds allow a fresh fetch on every call, while release builds reuse
                // cached values for up to an hour.
                minimumFetchIntervalInSeconds = if (BuildConfig.DEBUG) 0L else 3600L
            }
            remoteConfig.setConfigSettingsAsync(configSettings)

            // With both codes defaulting to 1 and nothing fetched, the current code of 1 is below
            // neither, so the check ends in UpToDate.
            val defaults = mapOf(
                KEY_LATEST_VERSION_CODE to 1L,
                KEY_MIN_SUPPORTED_VERSION_CODE to 1L,
                KEY_UPDATE_MESSAGE to DEFAULT_UPDATE_MSG,
                KEY_UPDATE_URL to DEFAULT_UPDATE_URL
            )
            remoteConfig.setDefaultsAsync(defaults)

            // Fetch and activate with a 4-second timeout; a failure or timeout counts as not fetched
            val fetched = withTimeoutOrNull(4000) {
                try {
                    remoteConfig.fetchAndActivate().await()
                } catch (e: Exception) {
                    Log.w("GswsUpdateManager", "RemoteConfig fetch failed: ${e.message}")
                    // A thrown error maps to false, just like a timeout; the getters below then
                    // return the previously activated or default values.
                    false
                }
            } ?: false

            Log.d("GswsUpdateManager", "Remote config fetch and activate status: $fetched")

            val currentVersionCode = 1L
            val latestVersionCode = remoteConfig.getLong(KEY_LATEST_VERSION_CODE)
            val minSupportedVersionCode = remoteConfig.getLong(KEY_MIN_SUPPORTED_VERSION_CODE)
            // Blank remote strings fall back to the built-in message and link, so every prompt
            // carries non-blank text.
            val updateMessage = remoteConfig.getString(KEY_UPDATE_MESSAGE).ifBlank { DEFAULT_UPDATE_MSG }
            val updateUrl = remoteConfig.getString(KEY_UPDATE_URL).ifBlank { DEFAULT_UPDATE_URL }

            // The minimum check comes first, so a code below the minimum can never become a
            // dismissible prompt; with latest 3 and min 2 the result is Forced, and with latest 3
            // and min 1 it is Optional unless 3 was dismissed.
            return when {
                currentVersionCode < minSupportedVersionCode -> {
                    UpdateCheckResult.Forced(message = updateMessage, url = updateUrl)
                }
                currentVersionCode < latestVersionCode -> {
                    if (isVersionDismissed(context, latestVersionCode)) {
                        UpdateCheckResult.UpToDate
                    } else {
                        UpdateCheckResult.Optional(
                            message = updateMessage,
                            url = updateUrl,
                            latestVersionCode = latestVersionCode
                        )
                    }
                }
                else -> UpdateCheckResult.UpToDate
            }
        } catch (e: Exception) {
            Log.e("GswsUpdateManager", "Error checking for updates: ${e.message}")
            return UpdateCheckResult.UpToDate
        }
    }

    fun isVersionDismissed(context: Context, versionCode: Long): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val lastDismissed = prefs.getLong(KEY_DISMISSED_VERSION, -1L)
        // A stored -1 means nothing has been dismissed; after dismissing 5, versions 4 and 5 count
        // as dismissed, but 6 prompts again.
        return lastDismissed >= versionCode
    }

    fun markVersionDismissed(context: Context, versionCode: Long) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The value is overwritten rather than maxed, so dismissing a lower code after a higher
        // one lowers the threshold.
        prefs.edit().putLong(KEY_DISMISSED_VERSION, versionCode).apply()
    }
}
