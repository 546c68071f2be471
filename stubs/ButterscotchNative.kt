/*
 * Stand-in for the native engine: the JNI bridge to the GameMaker runner, which is not rebuilt
 * here. It keeps what the runner hands it in [ButterscotchNative.state], where a test can read it,
 * runs a frame loop that draws nothing while it has a surface and is not paused, and writes a log
 * line for each call to the log file of the loaded game.
 */
package net.midaza.butterscotch.android

import android.content.res.AssetManager
import android.view.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntSize
import net.midaza.butterscotch.android.library.GameEntry
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

object ButterscotchNative {
    /** Everything the runner handed over, by name: "paused", "key 88", "mouse position" and so on. */
    val state = mutableMapOf<String, Any?>()

    var hasExited by mutableStateOf(false)
        private set

    /** The game's window size, from the WAD's GEN8 chunk, once a game is loaded. */
    var currentGameSize by mutableStateOf<IntSize?>(null)
        private set

    /** Frames per second over the last second of the frame loop; 0 while it is stopped. */
    var currentFps by mutableFloatStateOf(0f)
        private set

    private var logFile: File? = null
    private var surface: Surface? = null
    private var frameLoop: Thread? = null

    fun loadGame(
        assets: AssetManager,
        dataWinPath: String,
        dataWinCrc32: Long,
        saveDir: String,
        logFile: File,
        osType: Int,
        enableAudio: Boolean,
    ) {
        this.logFile = logFile
        state.clear()
        record("game", dataWinPath)
        record("crc32", dataWinCrc32)
        record("save dir", saveDir)
        record("os type", osType)
        record("audio", enableAudio)
        val head = ByteBuffer.wrap(ByteArray(84).also { File(dataWinPath).inputStream().use { input -> input.read(it) } })
            .order(ByteOrder.LITTLE_ENDIAN)
        if (head.getInt(8) == 0x384E4547) { // "GEN8"
            currentGameSize = IntSize(head.getInt(76), head.getInt(80))
            record("game size", currentGameSize)
        }
    }

    fun surfaceCreated(surface: Surface) {
        this.surface = surface
        record("surface", "created")
    }

    fun surfaceChanged(width: Int, height: Int) = record("surface size", IntSize(width, height))

    fun surfaceDestroyed() {
        surface = null
        record("surface", "destroyed")
    }

    fun setPaused(paused: Boolean) = record("paused", paused)
    fun setSpeed(speed: Float) = record("speed", speed)
    fun keyEvent(keyCode: Int, down: Boolean) = record("key $keyCode", down)
    fun gamepadButton(device: Int, button: Int, down: Boolean) = record("gamepad $device button $button", down)
    fun gamepadAxis(device: Int, axis: Int, value: Float) = record("gamepad $device axis $axis", value)
    fun gamepadCount(count: Int) = record("gamepads", count)
    fun mouseButton(button: Int, down: Boolean) = record("mouse button $button", down)
    fun mouseMove(x: Float, y: Float) = record("mouse position", x to y)
    fun setWidescreenHack(enabled: Boolean) = record("widescreen", enabled)
    fun setPostProcessing(settings: GameEntry.PostProcessingSettings) = record("post-processing", settings)
    fun setScanlines(count: Int) = record("scanlines", count)
    fun setRenderResolution(resolution: String) = record("render resolution", resolution)
    fun setCamera(active: Boolean, x: Float, y: Float, zoom: Float) = record("camera", listOf(active, x, y, zoom))

    fun requestExit() {
        hasExited = true
        record("exit", true)
    }

    fun resetExitLatch() {
        hasExited = false
    }

    @Synchronized
    private fun record(name: String, value: Any?) {
        state[name] = value
        logFile?.runCatching { appendText("$name = $value\n") }
        val run = surface != null && state["paused"] != true && !hasExited
        if (run && frameLoop == null) {
            frameLoop = thread(isDaemon = true, name = "ButterscotchNative frames") { runFrames() }
        } else if (!run) {
            frameLoop?.interrupt()
            frameLoop = null
            currentFps = 0f
        }
    }

    private fun runFrames() {
        var frames = 0
        var since = System.nanoTime()
        try {
            while (true) {
                Thread.sleep((16 / (state["speed"] as? Float ?: 1f)).toLong().coerceAtLeast(1))
                frames++
                val now = System.nanoTime()
                if (now - since >= 1_000_000_000) {
                    currentFps = frames * 1e9f / (now - since)
                    frames = 0
                    since = now
                }
            }
        } catch (_: InterruptedException) {
        }
    }
}
