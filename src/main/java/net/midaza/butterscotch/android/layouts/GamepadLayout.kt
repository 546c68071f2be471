@file:UseSerializers(UuidSerializer::class)

package net.midaza.butterscotch.android.layouts

import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import net.midaza.butterscotch.android.library.UuidSerializer
import java.util.UUID

@Serializable
data class GamepadLayout(
    val id: UUID,
    val name: String,
    val orientation: GamepadTargetOrientation,
    val elements: List<GamepadElement>,
) {
    enum class GamepadTargetOrientation { PORTRAIT, LANDSCAPE }
}

/**
 * One control of the virtual gamepad. [x] and [y] place its centre as fractions of the area the
 * controls are drawn in, and [size] is its width and height in dp.
 */
@Serializable
sealed class GamepadElement {
    abstract val id: UUID
    abstract val x: Float
    abstract val y: Float
    abstract val size: Float

    /** Holds [binding] while pressed. */
    @Serializable
    data class Button(
        override val id: UUID, override val x: Float, override val y: Float, override val size: Float,
        val label: String,
        val binding: InputBinding,
    ) : GamepadElement()

    /** A d-pad: the direction the finger points holds one or two of its bindings. */
    @Serializable
    data class Joystick(
        override val id: UUID, override val x: Float, override val y: Float, override val size: Float,
        val up: InputBinding,
        val down: InputBinding,
        val left: InputBinding,
        val right: InputBinding,
    ) : GamepadElement()

    /** Moves the two axes of [stick] on gamepad [device]. */
    @Serializable
    data class AnalogStick(
        override val id: UUID, override val x: Float, override val y: Float, override val size: Float,
        val device: Int,
        val stick: GamepadStick,
    ) : GamepadElement()

    /** Opens the in-game menu. */
    @Serializable
    data class MenuButton(
        override val id: UUID, override val x: Float, override val y: Float, override val size: Float,
    ) : GamepadElement()

    /** Runs the game at [speed] while held, or until pressed again when [toggle] is set. */
    @Serializable
    data class FastForward(
        override val id: UUID, override val x: Float, override val y: Float, override val size: Float,
        val toggle: Boolean,
        val speed: Float,
    ) : GamepadElement()

    /** Makes touches on the game report [button] while held, or until pressed again when [toggle] is set. */
    @Serializable
    data class MouseButton(
        override val id: UUID, override val x: Float, override val y: Float, override val size: Float,
        val toggle: Boolean,
        val button: GmlMouseButton,
    ) : GamepadElement()

    /** This element with its centre at [x], [y]. */
    fun moved(x: Float, y: Float): GamepadElement = when (this) {
        is Button -> copy(x = x, y = y)
        is Joystick -> copy(x = x, y = y)
        is AnalogStick -> copy(x = x, y = y)
        is MenuButton -> copy(x = x, y = y)
        is FastForward -> copy(x = x, y = y)
        is MouseButton -> copy(x = x, y = y)
    }
}

/** What a virtual control holds down in the runner: a keyboard key or a gamepad button. */
@Serializable
sealed interface InputBinding {
    /** [keyCode] is a GameMaker virtual key code, such as 37 for the left arrow. */
    @Serializable
    data class Key(val keyCode: Int) : InputBinding

    @Serializable
    data class GamepadButton(val device: Int, val button: Int) : InputBinding
}

enum class GamepadStick(val horizontalAxisIndex: Int, val verticalAxisIndex: Int) {
    LEFT(0, 1),
    RIGHT(2, 3),
}

/** GameMaker's mouse buttons, with the number the runner knows each by. */
enum class GmlMouseButton(val code: Int) {
    LEFT_BUTTON(1),
    RIGHT_BUTTON(2),
    MIDDLE_BUTTON(3),
}
