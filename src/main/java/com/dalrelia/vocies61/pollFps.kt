/*
 * Copies the native current frame rate into the given float state every 500 ms, until the calling
 * coroutine is cancelled.
 */
package com.dalrelia.vocies61

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.delay
import net.midaza.butterscotch.android.ButterscotchNative

suspend fun pollFps(fpsValue: MutableFloatState) {
    while (true) {
        delay(500)
        fpsValue.floatValue = ButterscotchNative.currentFps
    }
}
