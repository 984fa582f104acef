/*
 * Chooses a Material 3 color scheme and wraps the given content in MaterialTheme with it. When
 * dynamic color is requested and the device runs Android 12 or later, the scheme comes from the
 * system wallpaper; otherwise one of the two fixed navy and gold schemes is used. Separately, it
 * paints both system bars dark navy in every case.
 */
package com.example.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Gold is the primary color here, with navy containers and cyan as the secondary accent.
 */
private val DarkColorScheme = darkColorScheme(
    primary = GswsGoldPrimary,
    onPrimary = GswsNavyDark,
    primaryContainer = GswsNavySurface,
    onPrimaryContainer = GswsGoldLight,
    secondary = GswsCyanAccent,
    onSecondary = GswsNavyDark,
    secondaryContainer = GswsNavyCard,
    onSecondaryContainer = GswsCyanAccent,
    background = GswsDarkBackground,
    onBackground = GswsDarkTextPrimary,
    surface = GswsDarkSurface,
    onSurface = GswsDarkTextPrimary,
    surfaceVariant = GswsNavySurface,
    onSurfaceVariant = GswsDarkTextSecondary,
    error = GswsError,
    outline = GswsNavyBorder
)

/**
 * Swaps roles compared with the dark scheme: navy is primary and gold is secondary.
 */
private val LightColorScheme = lightColorScheme(
    primary = GswsNavyPrimary,
    onPrimary = GswsLightSurface,
    primaryContainer = GswsNavySurface,
    onPrimaryContainer = GswsGoldLight,
    secondary = GswsGoldPrimary,
    onSecondary = GswsNavyDark,
    secondaryContainer = GswsLightBorder,
    onSecondaryContainer = GswsNavyPrimary,
    background = GswsLightBackground,
    onBackground = GswsLightTextPrimary,
    surface = GswsLightSurface,
    onSurface = GswsLightTextPrimary,
    surfaceVariant = GswsLightBorder,
    onSurfaceVariant = GswsLightTextSecondary,
    error = GswsError,
    outline = GswsLightBorder
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The dynamic branch is checked first, so it overrides darkTheme only on Android 12 or later;
    // for example, dynamicColor true on Android 11 with darkTheme true falls through to
    // DarkColorScheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    val view = LocalView.current
    // Edit mode (layout preview) has no real Activity window to change.
    if (!view.isInEditMode) {
        SideEffect {
            // The as? cast gives null when the view's context is not an Activity, and then the
            // bars are left untouched.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                // The bars stay dark navy even under the light scheme.
                window.statusBarColor = GswsNavyDark.toArgb()
                window.navigationBarColor = GswsNavyDark.toArgb()
                // False asks for light icons, which stay readable on the dark navy bars.
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
                WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = false
            }
        }
    }

    // No shapes are passed, so MaterialTheme's default shapes apply.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
