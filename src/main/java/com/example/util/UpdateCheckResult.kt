/*
 * Represents an update check's outcome as exactly one of three closed cases.
 */
package com.example.util

sealed interface UpdateCheckResult {
    data object UpToDate : UpdateCheckResult
    /**
     * Only this case carries the latest version code.
     */
    data class Optional(val message: String, val url: String, val latestVersionCode: Long) : UpdateCheckResult
    data class Forced(val message: String, val url: String) : UpdateCheckResult
}
