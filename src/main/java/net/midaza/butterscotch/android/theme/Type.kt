/*
 * The theme's typography: Material 3 defaults with nothing overridden.
 */
package net.midaza.butterscotch.android.theme

import androidx.compose.material3.Typography

val Typography = Typography()
