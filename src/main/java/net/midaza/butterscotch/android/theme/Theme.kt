/*
 * Wraps Compose content in a Material 3 theme that pairs a fixed dark color scheme, built from the
 * butterscotch colors, with the shared Typography.
 */
package net.midaza.butterscotch.android.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed keep the darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = butterscotchPrimary,
    onPrimary = butterscotchOnPrimary,
    primaryContainer = butterscotchPrimaryContainer,
    onPrimaryContainer = butterscotchOnPrimaryContainer,
    secondary = butterscotchSecondary,
    onSecondary = butterscotchOnSecondary,
    tertiary = butterscotchTertiary,
    onTertiary = butterscotchOnTertiary,
    background = butterscotchBackground,
    onBackground = butterscotchOnBackground,
    surface = butterscotchSurface,
    onSurface = butterscotchOnSurface,
)

@Composable
fun ButterscotchAndroidTheme(content: @Composable () -> Unit) {
    // The dark scheme applies whatever the system light or dark setting is.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content,
    )
}
