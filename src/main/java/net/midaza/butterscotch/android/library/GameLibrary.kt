package net.midaza.butterscotch.android.library

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.encodeToString
import net.midaza.butterscotch.android.libraryJson
import java.io.File
import java.util.UUID

/**
 * The imported games, kept under [root]: `library.json` lists the entries, and each game has a
 * folder named after its id with the game's files in `bundle/`, its `icon.png` and its `logs/`.
 */
class GameLibrary(private val root: File) {
    private val index = File(root, "library.json")

    /** Compose state, so screens that list the games follow every change. */
    var entries: List<GameEntry> by mutableStateOf(
        if (index.exists()) libraryJson.decodeFromString(index.readText()) else emptyList()
    )
        private set

    /** A folder that collects a game's files before [commit] adds it to the library. */
    class Staging(val dir: File) {
        val bundleDir = File(dir, "bundle")
        val iconFile = File(dir, "icon.png")
    }

    data class UpdateSettings(
        val gameId: UUID,
        val title: String,
        val portraitLayout: UUID?,
        val landscapeLayout: UUID?,
        val runnerOs: String?,
        val enablePhysicalControllers: Boolean,
        val enablePhysicalKeyboard: Boolean,
        val widescreenHack: Boolean,
        val postProcessing: GameEntry.PostProcessingSettings,
    )

    fun findById(id: UUID): GameEntry? = entries.firstOrNull { it.id == id }

    private fun gameDir(id: UUID) = File(root, id.toString())

    fun bundleDir(entry: GameEntry) = File(gameDir(entry.id), "bundle")

    fun wadPath(entry: GameEntry) = File(
        bundleDir(entry),
        when (val type = entry.type) {
            is GameEntry.GameType.GameMakerStudio -> type.wadFileName
        },
    )

    fun iconFile(entry: GameEntry) = File(gameDir(entry.id), "icon.png")

    fun logsDir(entry: GameEntry) = File(gameDir(entry.id), "logs")

    fun beginStaging() = Staging(File(root, "staging-${UUID.randomUUID()}")).apply { bundleDir.mkdirs() }

    /**
     * Adds the staged game as a new entry and returns it. Without [copyAssets] only the WAD and the
     * icon are kept; with [replaceExisting] the entries with the same title are removed first.
     */
    @Synchronized
    fun commit(
        staging: Staging,
        title: String,
        type: GameEntry.GameType,
        runnerOs: GameEntry.RunnerOs,
        copyAssets: Boolean,
        replaceExisting: Boolean,
    ): GameEntry {
        if (replaceExisting) entries.filter { it.title == title }.forEach { remove(it.id) }
        val entry = GameEntry(UUID.randomUUID(), title, type, runnerOs)
        if (!copyAssets) {
            val wad = File(staging.bundleDir, wadPath(entry).name)
            staging.bundleDir.listFiles()?.filter { it != wad }?.forEach { it.deleteRecursively() }
        }
        check(staging.dir.renameTo(gameDir(entry.id))) { "Could not move ${staging.dir} into the library" }
        save(entries + entry)
        return entry
    }

    @Synchronized
    fun remove(id: UUID) {
        gameDir(id).deleteRecursively()
        save(entries.filter { it.id != id })
    }

    @Synchronized
    fun updateSettings(update: UpdateSettings) = save(entries.map { entry ->
        if (entry.id != update.gameId) entry else entry.copy(
            title = update.title,
            portraitLayout = update.portraitLayout,
            landscapeLayout = update.landscapeLayout,
            runnerOs = update.runnerOs?.let { GameEntry.RunnerOs.valueOf(it) } ?: entry.runnerOs,
            enablePhysicalControllers = update.enablePhysicalControllers,
            enablePhysicalKeyboard = update.enablePhysicalKeyboard,
            enableWidescreenHack = update.widescreenHack,
            postProcessing = update.postProcessing,
        )
    })

    private fun save(newEntries: List<GameEntry>) {
        root.mkdirs()
        index.writeText(libraryJson.encodeToString(newEntries))
        entries = newEntries
    }
}
