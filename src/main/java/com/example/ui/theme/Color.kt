package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Navy
val GswsNavyDark = Color(0xFF07111E)
val GswsNavyPrimary = Color(0xFF0A192F)
val GswsNavySurface = Color(0xFF0F243E)
val GswsNavyCard = Color(0xFF142C4B)
val GswsNavyBorder = Color(0xFF1E3E62)

// Gold
val GswsGoldPrimary = Color(0xFFF59E0B)
val GswsGoldLight = Color(0xFFFBBF24)
val GswsGoldDark = Color(0xFFB45309)

// Extra Accents
val GswsCyanAccent = Color(0xFF38BDF8)
val GswsBlueSecondary = Color(0xFF2563EB)

// Light Scheme Variants
val GswsLightBackground = Color(0xFFF8FAFC)
val GswsLightSurface = Color(0xFFFFFFFF)     // Pure white
val GswsLightTextPrimary = Color(0xFF0F172A)
val GswsLightTextSecondary = Color(0xFF475569)
val GswsLightBorder = Color(0xFFE2E8F0)

// Dark Scheme Variants
val GswsDarkBackground = Color(0xFF07111E)
/**
 * Same value as GswsNavyPrimary, and likewise independent of it.
 */
val GswsDarkSurface = Color(0xFF0A192F)
val GswsDarkTextPrimary = Color(0xFFF8FAFC)
val GswsDarkTextSecondary = Color(0xFF94A3B8)

// Information and Warning Tones
val GswsSuccess = Color(0xFF10B981)
val GswsError = Color(0xFFEF4444)
/**
 * Alias of gold primary, so changing that gold also changes warnings.
 */
val GswsWarning = GswsGoldPrimary

// Quick actions sheet tones
val GswsOffWhite = Color(0xFFE2E8F0)   // soft off-white for secondary text on navy
val GswsGoldNeon = Color(0xFFFFD54F)   // bright neon gold highlight
