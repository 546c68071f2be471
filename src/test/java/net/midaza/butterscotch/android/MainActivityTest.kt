/*
 * Exercises the main activity's menus, settings, per-game overview, save slots, layouts,
 * shortcuts, logs and about screens through Compose test actions. After each action it checks the
 * effect in stored state: SettingsStore, LayoutLibrary or a freshly loaded game library. Each test
 * runs under Robolectric with its own activity from launchMain, and games are created with addGame
 * before the launch.
 */
package net.midaza.butterscotch.android

import android.content.pm.ShortcutManager
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalrelia.vocies61.GameActivity
import com.dalrelia.vocies61.addGame
import com.dalrelia.vocies61.launchMain
import net.midaza.butterscotch.android.layouts.LayoutLibrary
import net.midaza.butterscotch.android.library.GameLibrary
import net.midaza.butterscotch.android.settings.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read loads the library from storage again and shows what was saved.
     */
    private val library get() = Libraries.loadGameLibrary(context)

    private fun openMenu(item: String) {
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText(item).performClick()
    }

    private fun openOverview(item: String) {
        compose.onNodeWithContentDescription("Game settings").performClick()
        // Scrolled to first, because the item can lie below the visible part of the overview.
        compose.onNodeWithText(item).performScrollTo().performClick()
    }

    @Test
    fun generalSettingsChangeWhatTheGameReads() {
        launchMain()
        openMenu("Settings")
        compose.onNodeWithText("Hide the gamepad while a keyboard is used").performClick()
        // Clicking should turn the option off, so the test expects it to be on by default.
        assertFalse(SettingsStore.load(context).settings.hideVirtualGamepadWhenUsingPhysicalKeyboard)
    }

    @Test
    fun lastGameScrollsClearOfTheAddGameButton() {
        repeat(6) { addGame("Game $it") }
        launchMain()
        // Index 5 is the last of the six games. Opening its settings shows that it is reachable
        // and not covered by the Add Game button.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(5)
        compose.onAllNodesWithContentDescription("Game settings").onLast().performClick()
        compose.onNodeWithText("Delete").assertExists()
    }

    @Test
    fun deleteFromTheOverviewRemovesTheGameAndItsFolder() {
        val game = addGame("Alpha")
        launchMain()
        openOverview("Delete")
        // The overview item and the confirm button both read "Delete", and the last match is the
        // confirm button.
        compose.onAllNodesWithText("Delete").onLast().performClick()
        assertEquals(emptyList<Any>(), library.entries)
        // The parent of the game's bundle directory is the game's own folder, and it must be gone
        // too.
        assertFalse(library.bundleDir(game).parentFile!!.exists())
    }

    @Test
    fun newSaveSlotAppearsAndCanBeMadeActive() {
        val game = addGame("Alpha")
        launchMain()
        openOverview("Save slots")
        compose.onNodeWithContentDescription("New save slot").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("First run")
        compose.onNodeWithText("Create").performClick()
        compose.onNodeWithContentDescription("Manage slot").performClick()
        compose.onNodeWithText("Make active").performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Active").assertExists()
        // The one slot created here must now be the entry's active slot.
        assertEquals(library.saveSlots(game).single().id, library.entries.single().activeSaveSlot)
    }

    @Test
    fun customLayoutIsRenamedThenDeletedAndItsGameFallsBack() {
        val layouts = LayoutLibrary.load(context)
        // A copy of the built-in portrait layout with a fresh ID, so it counts as a separate
        // custom layout.
        val mine = layouts.findById(LayoutLibrary.DEFAULT_PORTRAIT_LAYOUT)!!.copy(id = UUID.randomUUID(), name = "Mine")
        layouts.upsert(mine)
        val game = addGame("Alpha")
        // Sets the copy as the game's portrait layout, which the last assertion expects to be
        // cleared when the layout is deleted.
        library.updateSettings(GameLibrary.UpdateSettings(game.id, game.title, mine.id, null, null, true, true, false, game.postProcessing))
        launchMain()
        openMenu("Settings")
        compose.onNodeWithText("Gamepad layouts").performClick()
        compose.onNodeWithContentDescription("Manage layout").performClick()
        compose.onNodeWithText("Rename").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Renamed")
        // This "Rename" is the dialog's confirm button, pressed after the new name is typed.
        compose.onNodeWithText("Rename").performClick()
        assertEquals("Renamed", LayoutLibrary.load(context).findById(mine.id)!!.name)
        compose.onNodeWithContentDescription("Manage layout").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onAllNodesWithText("Delete").onLast().performClick()
        assertNull(LayoutLibrary.load(context).findById(mine.id))
        assertNull(library.entries.single().portraitLayout)
    }

    @Test
    fun pinnedShortcutStartsItsGame() {
        val game = addGame("Alpha")
        launchMain()
        openOverview("Add to home screen")
        // Adding to the home screen must pin exactly one shortcut.
        val shortcut = context.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.single()
        // Launching with the shortcut's intent should forward straight to GameActivity for that
        // game.
        launchMain(shortcut.intent)
        val started = shadowOf(context).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals(game.id.toString(), started.getStringExtra(MainActivity.EXTRA_GAME_ID))
    }

    @Test
    fun logsShowTheLatestLogOrTheirPlaceholder() {
        val game = addGame("Alpha")
        launchMain()
        openOverview("Logs")
        compose.onNodeWithText("No logs yet... :(").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        // Written while the overview is open, and the Logs screen opened again must then show the
        // file's text in place of the placeholder.
        File(library.logsDir(game).apply { mkdirs() }, "latest.log").writeText("key 88 = true")
        compose.onNodeWithText("Logs").performClick()
        compose.onNodeWithText("key 88 = true").assertExists()
    }

    @Test
    fun aboutAndLicensesOpenFromTheMenu() {
        launchMain()
        openMenu("About")
        compose.onNodeWithText("Version 1.0").assertExists()
        compose.onNodeWithText("Licenses").performClick()
        compose.onNodeWithText("Ktor").assertExists()
    }
}
