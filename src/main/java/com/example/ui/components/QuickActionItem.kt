/*
 * Bundles one quick action's texts, target url, icon and accent color as plain immutable data.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class QuickActionItem(
    val title: String,
    val subtitle: String,
    val url: String,
    val icon: ImageVector,
    val accentColor: Color
)
