package net.midaza.butterscotch.android.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import net.midaza.butterscotch.android.VirtualKeyState
import net.midaza.butterscotch.android.layouts.GamepadElement
import net.midaza.butterscotch.android.layouts.GamepadLayout
import net.midaza.butterscotch.android.layouts.InputBinding
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

private val IdleColor = Color(0x66FFFFFF)
private val ActiveColor = Color(0xCCFEB529)

/**
 * The virtual gamepad: each element of [layout] at its place, sending its input through [keys].
 * With an [editorState] the editor's layout is drawn instead, and dragging an element moves it.
 */
@Composable
fun GameControls(
    layout: GamepadLayout,
    editorState: GamepadEditorState?,
    activeFastForwardId: UUID?,
    activeMouseButtonId: UUID?,
    onMenuOpen: () -> Unit,
    onFastForwardDown: (GamepadElement.FastForward) -> Unit,
    onFastForwardUp: (GamepadElement.FastForward) -> Unit,
    onMouseButtonDown: (GamepadElement.MouseButton) -> Unit,
    onMouseButtonUp: (GamepadElement.MouseButton) -> Unit,
    keys: VirtualKeyState,
    modifier: Modifier,
) {
    BoxWithConstraints(modifier) {
        val area = constraints
        val interactive = editorState == null
        for (element in (editorState?.layout ?: layout).elements) key(element.id) {
            val half = element.size.dp / 2
            var place = Modifier
                .offset(maxWidth * element.x - half, maxHeight * element.y - half)
                .size(element.size.dp)
            if (editorState != null) {
                place = place.pointerInput(element.id, area) {
                    detectDragGestures { change, drag ->
                        change.consume()
                        editorState.layout = editorState.layout.copy(elements = editorState.layout.elements.map {
                            if (it.id == element.id) it.moved(it.x + drag.x / area.maxWidth, it.y + drag.y / area.maxHeight) else it
                        })
                    }
                }
            }
            when (element) {
                is GamepadElement.Button -> {
                    val pressed = remember { mutableStateOf(false) }
                    Control(
                        place.pointerInput(element, interactive) {
                            if (interactive) awaitEachGesture { actionButtonGesture(keys, element.binding, pressed) }
                        },
                        pressed.value,
                    ) { Text(element.label, color = Color.Black) }
                }
                is GamepadElement.Joystick, is GamepadElement.AnalogStick -> {
                    val holding = remember { mutableStateOf(false) }
                    val thumb = remember { mutableStateOf(Offset.Zero) }
                    val handler = when (element) {
                        is GamepadElement.Joystick -> JoystickPointerInputHandler(
                            interactive, holding, keys, thumb, element.up, element.down, element.left, element.right,
                        )
                        else -> (element as GamepadElement.AnalogStick).let {
                            AnalogJoystickInputHandler(interactive, holding, keys, it.device, it.stick, thumb)
                        }
                    }
                    Stick(place.pointerInput(element to interactive, handler), holding, thumb)
                }
                is GamepadElement.MenuButton -> Control(
                    place.pointerInput(interactive) { if (interactive) awaitEachGesture { awaitMenuButtonPress(onMenuOpen) } },
                    false,
                ) { Icon(Icons.Filled.Menu, contentDescription = "Menu", tint = Color.Black) }
                is GamepadElement.FastForward -> Control(
                    place.pointerInput(element, interactive) {
                        if (interactive) awaitEachGesture { fastForwardButtonGesture(element, onFastForwardDown, onFastForwardUp) }
                    },
                    element.id == activeFastForwardId,
                ) { Icon(Icons.Filled.FastForward, contentDescription = "Fast forward", tint = Color.Black) }
                is GamepadElement.MouseButton -> Control(
                    place.pointerInput(element, interactive) {
                        if (interactive) awaitEachGesture { awaitMouseButtonOverride(element, onMouseButtonDown, onMouseButtonUp) }
                    },
                    element.id == activeMouseButtonId,
                ) { Text(element.button.name.first().toString(), color = Color.Black) }
            }
        }
    }
}

@Composable
private fun Control(modifier: Modifier, active: Boolean, content: @Composable () -> Unit) {
    Box(
        modifier.background(if (active) ActiveColor else IdleColor, CircleShape),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** A ring with the thumb that follows the finger and eases back on release. */
@Composable
private fun Stick(modifier: Modifier, holding: MutableState<Boolean>, thumbOffset: MutableState<Offset>) {
    val thumb = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    LaunchedEffect(holding.value, thumbOffset.value) { animateJoystickThumb(thumb, holding.value to thumbOffset.value) }
    Box(modifier.border(2.dp, IdleColor, CircleShape), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .offset { IntOffset(thumb.value.x.roundToInt(), thumb.value.y.roundToInt()) }
                .size(48.dp)
                .background(if (holding.value) ActiveColor else IdleColor, CircleShape),
        )
    }
}

/**
 * The bindings for a joystick pointing at [angleDeg] (0 is right, 90 is down). Within
 * [sectorHalfWidthDeg] of a direction only that direction is held; between two such sectors both
 * neighbours are held.
 */
fun bindingsForAngle(
    angleDeg: Double,
    sectorHalfWidthDeg: Double,
    up: InputBinding,
    down: InputBinding,
    left: InputBinding,
    right: InputBinding,
): Set<InputBinding> = mapOf(0.0 to right, 90.0 to down, 180.0 to left, 270.0 to up)
    .filterKeys { direction -> abs((angleDeg - direction + 540.0) % 360.0 - 180.0) < 90.0 - sectorHalfWidthDeg }
    .values.toSet()
