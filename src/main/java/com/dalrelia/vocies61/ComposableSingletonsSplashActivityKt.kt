/*
 * Holds one reusable composable lambda that draws a drawable resource as a fixed 72 dp image,
 * labelled "Telegram" for accessibility.
 */
package com.dalrelia.vocies61

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * As an object, this lambda is created once and shared by every caller, while painterResource
 * still runs inside each composition that invokes it.
 */
object ComposableSingletonsSplashActivityKt {
    // Telegram icon shown on the splash screen
    internal val telegramIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.tele_icon),
            contentDescription = "Telegram",
            modifier = Modifier.size(72.dp)
        )
    }
}
