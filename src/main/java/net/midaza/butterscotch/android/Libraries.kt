package net.midaza.butterscotch.android

import android.content.Context
import kotlinx.serialization.json.Json
import net.midaza.butterscotch.android.library.GameLibrary
import java.io.File

/** The JSON form of everything the app keeps in its files folder. */
internal val libraryJson = Json { ignoreUnknownKeys = true }

object Libraries {
    /** Reads the game library from the app's files folder, so it holds what earlier runs committed. */
    fun loadGameLibrary(context: Context) = GameLibrary(File(context.filesDir, "games"))
}
