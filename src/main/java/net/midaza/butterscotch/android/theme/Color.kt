/*
 * Colour constants for the app theme, given in pairs of a role and the colour drawn on it;
 * background and surface hold identical values, as do their on-colours.
 */
package net.midaza.butterscotch.android.theme

import androidx.compose.ui.graphics.Color

val butterscotchPrimary = Color(0xFFFEB529)
val butterscotchOnPrimary = Color(0xFF3D2800)
val butterscotchPrimaryContainer = Color(0xFF5C3F00)
val butterscotchOnPrimaryContainer = Color(0xFFFFDDB0)
val butterscotchSecondary = Color(0xFFDEC2A1)
val butterscotchOnSecondary = Color(0xFF3E2D16)
val butterscotchTertiary = Color(0xFFB9CC9A)
val butterscotchOnTertiary = Color(0xFF253510)
val butterscotchBackground = Color(0xFF1E1B16)
val butterscotchOnBackground = Color(0xFFE9E1D9)
val butterscotchSurface = Color(0xFF1E1B16)
val butterscotchOnSurface = Color(0xFFE9E1D9)
