package net.midaza.butterscotch.android.layouts

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.encodeToString
import net.midaza.butterscotch.android.layouts.GamepadElement.Button
import net.midaza.butterscotch.android.layouts.GamepadElement.FastForward
import net.midaza.butterscotch.android.layouts.GamepadElement.Joystick
import net.midaza.butterscotch.android.layouts.GamepadElement.MenuButton
import net.midaza.butterscotch.android.layouts.GamepadLayout.GamepadTargetOrientation
import net.midaza.butterscotch.android.libraryJson
import java.io.File
import java.util.UUID

/** The built-in layouts and the user's own, each of which is kept as `<id>.json` in [dir]. */
class LayoutLibrary private constructor(private val dir: File) {
    var entries: List<GamepadLayout> by mutableStateOf(
        BUILT_IN + (dir.listFiles { file -> file.extension == "json" } ?: emptyArray())
            .map { libraryJson.decodeFromString<GamepadLayout>(it.readText()) }
            .sortedBy { it.name }
    )
        private set

    fun findById(id: UUID): GamepadLayout? = entries.firstOrNull { it.id == id }

    fun isBuiltIn(id: UUID) = BUILT_IN.any { it.id == id }

    /** Saves [layout] as a user layout, in place of the one with its id. */
    fun upsert(layout: GamepadLayout) {
        dir.mkdirs()
        fileOf(layout.id).writeText(libraryJson.encodeToString(layout))
        entries = if (findById(layout.id) == null) entries + layout
        else entries.map { if (it.id == layout.id) layout else it }
    }

    /** The file a user layout is kept in. */
    fun fileOf(id: UUID) = File(dir, "$id.json")

    fun remove(id: UUID) {
        fileOf(id).delete()
        entries = entries.filter { it.id != id }
    }

    /** Adds the layout that [json] holds, under a new id. */
    fun import(json: String) = upsert(libraryJson.decodeFromString<GamepadLayout>(json).copy(id = UUID.randomUUID()))

    companion object {
        val DEFAULT_PORTRAIT_LAYOUT: UUID = UUID.fromString("00000000-0000-0000-0000-000000000001")
        val DEFAULT_LANDSCAPE_LAYOUT: UUID = UUID.fromString("00000000-0000-0000-0000-000000000002")

        fun load(context: Context) = LayoutLibrary(File(context.filesDir, "layouts"))

        private fun id(n: Int) = UUID.fromString("00000000-0000-0000-0001-%012d".format(n))

        // The bundled game plays with the arrow keys, X, Z and Enter (GameMaker key codes).
        private val dpad = { x: Float, y: Float, size: Float, n: Int ->
            Joystick(id(n), x, y, size, InputBinding.Key(38), InputBinding.Key(40), InputBinding.Key(37), InputBinding.Key(39))
        }

        private val BUILT_IN = listOf(
            GamepadLayout(
                DEFAULT_PORTRAIT_LAYOUT, "Default", GamepadTargetOrientation.PORTRAIT, listOf(
                    dpad(0.27f, 0.5f, 150f, 1),
                    Button(id(2), 0.86f, 0.42f, 72f, "A", InputBinding.Key(88)),
                    Button(id(3), 0.66f, 0.58f, 72f, "B", InputBinding.Key(90)),
                    Button(id(4), 0.5f, 0.86f, 48f, "Start", InputBinding.Key(13)),
                    MenuButton(id(5), 0.92f, 0.1f, 40f),
                    FastForward(id(6), 0.08f, 0.1f, 40f, toggle = false, speed = 2f),
                ),
            ),
            GamepadLayout(
                DEFAULT_LANDSCAPE_LAYOUT, "Default", GamepadTargetOrientation.LANDSCAPE, listOf(
                    dpad(0.12f, 0.7f, 130f, 7),
                    Button(id(8), 0.93f, 0.62f, 64f, "A", InputBinding.Key(88)),
                    Button(id(9), 0.83f, 0.8f, 64f, "B", InputBinding.Key(90)),
                    Button(id(10), 0.5f, 0.92f, 44f, "Start", InputBinding.Key(13)),
                    MenuButton(id(11), 0.95f, 0.25f, 40f),
                    FastForward(id(12), 0.05f, 0.08f, 40f, toggle = false, speed = 2f),
                ),
            ),
        )
    }
}
