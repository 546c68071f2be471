package net.midaza.butterscotch.android.library

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.Serializable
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
        /** A new icon for the game, if one was chosen. */
        val icon: Bitmap? = null,
    )

    /** A named set of save files, kept in the game's `saves/<id>/` folder. */
    @Serializable
    data class SaveSlot(val id: String, val name: String)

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
    fun updateSettings(update: UpdateSettings) {
        val entry = findById(update.gameId) ?: return
        update.icon?.let { icon -> iconFile(entry).outputStream().use { icon.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        save(entries.map {
            if (it.id != entry.id) it else it.copy(
                title = update.title,
                portraitLayout = update.portraitLayout,
                landscapeLayout = update.landscapeLayout,
                runnerOs = update.runnerOs?.let { os -> GameEntry.RunnerOs.valueOf(os) } ?: it.runnerOs,
                enablePhysicalControllers = update.enablePhysicalControllers,
                enablePhysicalKeyboard = update.enablePhysicalKeyboard,
                enableWidescreenHack = update.widescreenHack,
                postProcessing = update.postProcessing,
            )
        })
    }

    @Synchronized
    fun setFavorite(id: UUID, favorite: Boolean) = save(entries.map { if (it.id == id) it.copy(favorite = favorite) else it })

    /** The games that used layout [id] go back to the default one. */
    @Synchronized
    fun dropLayout(id: UUID) = save(entries.map {
        it.copy(
            portraitLayout = it.portraitLayout.takeIf { layout -> layout != id },
            landscapeLayout = it.landscapeLayout.takeIf { layout -> layout != id },
        )
    })

    private fun slotsFile(entry: GameEntry) = File(gameDir(entry.id), "saves/slots.json")

    fun saveSlots(entry: GameEntry): List<SaveSlot> =
        slotsFile(entry).takeIf { it.exists() }?.let { libraryJson.decodeFromString<List<SaveSlot>>(it.readText()) } ?: emptyList()

    fun saveSlotDir(entry: GameEntry, slotId: String) = File(gameDir(entry.id), "saves/$slotId")

    private fun saveSlots(entry: GameEntry, slots: List<SaveSlot>) {
        slotsFile(entry).parentFile!!.mkdirs()
        slotsFile(entry).writeText(libraryJson.encodeToString(slots))
    }

    fun createSaveSlot(entry: GameEntry, name: String) = SaveSlot(UUID.randomUUID().toString(), name).also {
        saveSlotDir(entry, it.id).mkdirs()
        saveSlots(entry, saveSlots(entry) + it)
    }

    fun renameSaveSlot(entry: GameEntry, slotId: String, name: String) =
        saveSlots(entry, saveSlots(entry).map { if (it.id == slotId) it.copy(name = name) else it })

    @Synchronized
    fun deleteSaveSlot(entry: GameEntry, slotId: String) {
        saveSlotDir(entry, slotId).deleteRecursively()
        saveSlots(entry, saveSlots(entry).filter { it.id != slotId })
        if (findById(entry.id)?.activeSaveSlot == slotId) setActiveSaveSlot(entry, null)
    }

    /** The slot whose files the game plays with. */
    @Synchronized
    fun setActiveSaveSlot(entry: GameEntry, slotId: String?) =
        save(entries.map { if (it.id == entry.id) it.copy(activeSaveSlot = slotId) else it })

    private fun save(newEntries: List<GameEntry>) {
        root.mkdirs()
        index.writeText(libraryJson.encodeToString(newEntries))
        entries = newEntries
    }
}
