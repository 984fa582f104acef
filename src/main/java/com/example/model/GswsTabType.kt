package com.example.model

/**
 * Defines the screen type for each bottom navigation tab.
 */
enum class GswsTabType {
    /** Tab renders content via a WebView. */
    WEB,
    /** Tab renders a native Compose screen. */
    NATIVE
}
