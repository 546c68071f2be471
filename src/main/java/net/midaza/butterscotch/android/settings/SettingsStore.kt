/*
 * Holds the app-wide settings as Compose state, so readers recompose when it changes. The JSON
 * file is read once at construction, falling back to defaults when it is absent. The whole object
 * is written back on every update.
 */
package net.midaza.butterscotch.android.settings

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import net.midaza.butterscotch.android.libraryJson
import java.io.File

/** The app-wide settings, kept in `settings.json` in the app's files folder. */
class SettingsStore private constructor(private val file: File) {
    @Serializable
    data class Settings(
        val enableHapticFeedback: Boolean = true,
        /** From 0 (lightest) to 1 (strongest). */
        val hapticStrength: Float = 0.5f,
        val hideVirtualGamepadWhenUsingPhysicalController: Boolean = true,
        val hideVirtualGamepadWhenUsingPhysicalKeyboard: Boolean = true,
    )

    var settings: Settings by mutableStateOf(
        if (file.exists()) libraryJson.decodeFromString(file.readText()) else Settings()
    )
        private set

    /**
     * Applies transform to the current value, publishes it as state, then overwrites the file. The
     * state has already changed even if the write throws.
     */
    fun update(transform: (Settings) -> Settings) {
        settings = transform(settings)
        file.writeText(libraryJson.encodeToString(settings))
    }

    companion object {
        fun load(context: Context) = SettingsStore(File(context.filesDir, "settings.json"))
    }
}
