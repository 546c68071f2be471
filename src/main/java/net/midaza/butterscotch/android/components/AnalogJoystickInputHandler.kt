/*
 * Adapts the analog joystick gesture into a pointer input handler. Each gesture in turn runs
 * analogJoystickGesture with the holding flag, key state, device, stick and thumb offset given to
 * the constructor.
 */
package net.midaza.butterscotch.android.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import net.midaza.butterscotch.android.VirtualKeyState
import net.midaza.butterscotch.android.layouts.GamepadStick

/**
 * [PointerInputEventHandler] driving an analog joystick. When not interactive it does not
 * handle any input.
 */
internal class AnalogJoystickInputHandler(
    private val interactive: Boolean,
    private val holding: MutableState<Boolean>,
    private val keys: VirtualKeyState,
    private val device: Int,
    private val stick: GamepadStick,
    private val thumbOffset: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Returning here means no pointer events are read or consumed.
        if (!interactive)
            return

        // A new gesture is awaited once the previous one ends.
        awaitEachGesture {
            analogJoystickGesture(holding, keys, device, stick, thumbOffset)
        }
    }
}
