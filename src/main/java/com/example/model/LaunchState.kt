/*
 * States of the launch screen; Animating carries WebView readiness and progress, and Offline a
 * reason with default text.
 */
package com.example.model

// --- LOADING STATE ---
sealed interface LaunchState {
    data object Initializing : LaunchState
    data class Animating(
        val isWebViewReady: Boolean = false,
        val progress: Float = 0f
    ) : LaunchState
    data object Transitioning : LaunchState
    data object Ready : LaunchState
    data class Offline(val reason: String = "No Internet Connection") : LaunchState
}
