/*
 * Robolectric tests of the storage layer. They cover importing a zip into the game library and
 * committing it, rejecting a zip without a wad, saving a custom gamepad layout, and finding PNG
 * icons inside Windows executables. Each library is loaded afresh through Libraries or
 * LayoutLibrary.load, so a second load shows what was written to disk. The wad bytes come from the
 * bundled data.win asset.
 */
package net.midaza.butterscotch.android

import android.graphics.Bitmap
import com.dalrelia.vocies61.zipOf
import kotlinx.coroutines.runBlocking
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameEntry
import net.midaza.butterscotch.android.pe.scanIconCandidates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DataLayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val wad = context.assets.open("ufo50/data.win").readBytes()

    @Test
    fun zipWithWadJoinsLibraryAndStaysAfterReload() = runBlocking {
        val library = Libraries.loadGameLibrary(context)
        val copied = mutableListOf<String>()
        // The callback collects each file name as it is copied; the test expects the wad first,
        // then the music file.
        val result = GameImporter.importZip(library, zipOf("game.unx" to wad, "music/a.ogg" to byteArrayOf(1)), "Sample", null) {
            copied += it
        } as GameImporter.Result.Success
        // The import result is committed before reloading, so the reload checks what commit wrote.
        library.commit(result.staging, result.title, result.type, result.runnerOs, copyAssets = true, replaceExisting = false)

        val reloaded = Libraries.loadGameLibrary(context)
        val entry = reloaded.entries.single()
        assertEquals(listOf("game.unx", "music/a.ogg"), copied)
        assertEquals("Sample" to GameEntry.RunnerOs.LINUX, entry.title to entry.runnerOs)
        // The game type records the wad's name inside the zip, game.unx.
        assertEquals(GameEntry.GameType.GameMakerStudio(17, "game.unx"), entry.type)
        assertTrue(reloaded.wadPath(entry).isFile && File(reloaded.bundleDir(entry), "music/a.ogg").isFile)
    }

    @Test
    fun zipWithoutWadIsMissingWadAndLeavesNothing() = runBlocking {
        val library = Libraries.loadGameLibrary(context)
        val result = GameImporter.importZip(library, zipOf("readme.txt" to byteArrayOf(1)), "None", null) {}
        assertEquals(GameImporter.Result.MissingWad, result)
        // A zip with no wad also leaves no folder behind under games in the app's files.
        assertTrue(library.entries.isEmpty() && File(context.filesDir, "games").list().isNullOrEmpty())
    }

    @Test
    fun customLayoutSurvivesReloadAndBuiltInsStayBuiltIn() {
        val layouts = LayoutLibrary.load(context)
        // A copy of a built-in layout with a new id counts as custom, even though its elements are
        // identical.
        val mine = layouts.findById(LayoutLibrary.DEFAULT_LANDSCAPE_LAYOUT)!!.copy(id = UUID.randomUUID(), name = "Mine")
        layouts.upsert(mine)

        val reloaded = LayoutLibrary.load(context)
        assertEquals(mine, reloaded.findById(mine.id))
        assertTrue(reloaded.isBuiltIn(LayoutLibrary.DEFAULT_PORTRAIT_LAYOUT) && !reloaded.isBuiltIn(mine.id))
    }

    @Test
    fun scanIconCandidatesFindsThePngIconOfAnExe() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // A PE32 file with one section, .rsrc at RVA 0x1000 (file offset 0x200), holding one RT_ICON.
        val pe = ByteBuffer.allocate(0x258 + png.size).order(ByteOrder.LITTLE_ENDIAN)
        pe.putInt(0x3C, 0x40).putInt(0x40, 0x4550).putShort(0x46, 1).putShort(0x54, 0xE0)
        pe.putShort(0x58, 0x10B).putInt(0xC8, 0x1000)
        pe.putInt(0x138 + 8, 0x58 + png.size).putInt(0x138 + 12, 0x1000).putInt(0x138 + 20, 0x200)
        pe.putShort(0x200 + 14, 1).putInt(0x210, 3).putInt(0x214, 0x80000018.toInt())
        pe.putShort(0x218 + 14, 1).putInt(0x228, 1).putInt(0x22C, 0x80000030.toInt())
        pe.putShort(0x230 + 14, 1).putInt(0x240, 0x409).putInt(0x244, 0x48)
        pe.putInt(0x248, 0x1058).putInt(0x24C, png.size)
        pe.position(0x258)
        pe.put(png)
        val dir = File(context.filesDir, "bundle").apply { mkdirs() }
        File(dir, "Game.EXE").writeBytes(pe.array())
        // A file with an .exe name but no PE content sits beside the real one.
        File(dir, "notes.exe").writeText("not a PE file")

        // Only Game.EXE yields a candidate, found despite its upper-case extension: one 32 px
        // icon, and nothing from notes.exe.
        assertEquals(listOf(32), scanIconCandidates(dir).map { it.width })
    }
}
