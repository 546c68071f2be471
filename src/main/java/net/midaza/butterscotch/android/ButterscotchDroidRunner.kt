package net.midaza.butterscotch.android

import android.content.res.AssetManager
import android.view.Surface
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import net.midaza.butterscotch.android.input.GamepadRouter
import net.midaza.butterscotch.android.input.KeyboardRouter
import net.midaza.butterscotch.android.layouts.GmlMouseButton
import net.midaza.butterscotch.android.layouts.InputBinding
import net.midaza.butterscotch.android.library.GameEntry
import java.io.File

/**
 * One session of the GameMaker runner: it loads the game into [ButterscotchNative] and hands it
 * the surface, the input and every setting the player changes.
 */
class ButterscotchDroidRunner(
    assets: AssetManager,
    dataWinPath: String,
    dataWinCrc32: Long,
    saveDir: String,
    logFile: File,
    osType: Int,
    val enablePhysicalControllers: Boolean,
    val enablePhysicalKeyboard: Boolean,
    widescreenHack: Boolean,
    postProcessing: GameEntry.PostProcessingSettings,
    enableAudio: Boolean,
) {
    /** The free camera: pan as fractions of the view and zoom as a multiplier. */
    data class FreeCameraState(val active: Boolean = false, val x: Float = 0f, val y: Float = 0f, val zoom: Float = 1f) {
        /** A change made while the camera is open keeps it open. */
        constructor(x: Float, y: Float, zoom: Float) : this(true, x, y, zoom)
    }

    private val camera = MutableStateFlow(FreeCameraState())

    /** Every value written here also reaches the engine. */
    @OptIn(ExperimentalForInheritanceCoroutinesApi::class)
    val freeCamera: MutableStateFlow<FreeCameraState> = object : MutableStateFlow<FreeCameraState> by camera {
        override var value: FreeCameraState
            get() = camera.value
            set(state) {
                camera.value = state
                ButterscotchNative.setCamera(state.active, state.x, state.y, state.zoom)
            }
    }

    var fastForwardSpeed = 1f
        set(speed) {
            field = speed
            ButterscotchNative.setSpeed(speed)
        }

    val gamepadRouter = GamepadRouter(this)
    val keyboardRouter = KeyboardRouter(this)

    private var surfaceSize = IntSize(1, 1)

    // The button each pointer pressed, so that its release reports the same one.
    private val pointerButtons = mutableMapOf<PointerId, GmlMouseButton>()

    init {
        ButterscotchNative.loadGame(assets, dataWinPath, dataWinCrc32, saveDir, logFile, osType, enableAudio)
        setEnableWidescreenHack(widescreenHack)
        setPostProcessing(postProcessing)
    }

    fun setPaused(paused: Boolean) = ButterscotchNative.setPaused(paused)

    fun onSurfaceCreated(surface: Surface) = ButterscotchNative.surfaceCreated(surface)

    fun onSurfaceChanged(surface: Surface, width: Int, height: Int) = ButterscotchNative.surfaceChanged(width, height)

    fun onSurfaceDestroyed() = ButterscotchNative.surfaceDestroyed()

    fun setGameSurfaceSize(size: IntSize) {
        surfaceSize = size
    }

    /** Reports each pointer's position, then its press or release with the [button] held at press time. */
    fun handlePointerEvent(event: PointerEvent, button: GmlMouseButton) {
        for (change in event.changes) {
            onMouseMove(change.position.x / surfaceSize.width, change.position.y / surfaceSize.height)
            if (change.pressed != change.previousPressed) {
                if (change.pressed) {
                    pointerButtons[change.id] = button
                    onMouseButton(button, true)
                } else {
                    onMouseButton(pointerButtons.remove(change.id) ?: GmlMouseButton.LEFT_BUTTON, false)
                }
            }
        }
    }

    fun onMouseButton(button: GmlMouseButton, pressed: Boolean) = ButterscotchNative.mouseButton(button.code, pressed)

    /** [xFraction] and [yFraction] run from 0 to 1 across the game surface. */
    fun onMouseMove(xFraction: Float, yFraction: Float) = ButterscotchNative.mouseMove(xFraction, yFraction)

    fun setKey(binding: InputBinding, down: Boolean) = when (binding) {
        is InputBinding.Key -> ButterscotchNative.keyEvent(binding.keyCode, down)
        is InputBinding.GamepadButton -> ButterscotchNative.gamepadButton(binding.device, binding.button, down)
    }

    fun setAxis(device: Int, axisIndex: Int, value: Float) = ButterscotchNative.gamepadAxis(device, axisIndex, value)

    fun setGamepadCount(count: Int) = ButterscotchNative.gamepadCount(count)

    fun requestExit() = ButterscotchNative.requestExit()

    fun setEnableWidescreenHack(enabled: Boolean) = ButterscotchNative.setWidescreenHack(enabled)

    fun setPostProcessing(settings: GameEntry.PostProcessingSettings) = ButterscotchNative.setPostProcessing(settings)

    fun setRenderResolution(res: String) = ButterscotchNative.setRenderResolution(res)
}
