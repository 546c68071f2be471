/*
 * Drives the launcher and import screens end to end under Robolectric, with Compose test finders
 * and clicks, and checks the outcome in what Libraries.loadGameLibrary reads back from storage, in
 * started intents or in toasts. The import tests answer the system picker through the activity
 * shadow, in pick. For folder imports that answer is a tree URI served by FolderProvider. Sample
 * and update tests point ButterscotchUtils.serverUrl at a local SampleServer built on a temporary
 * cache folder. The server is closed once the UI has fetched what it needs.
 */
package net.midaza.butterscotch.android

import android.app.Activity
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.runtime.mutableStateOf
import com.dalrelia.vocies61.GameActivity
import com.dalrelia.vocies61.addGame
import com.dalrelia.vocies61.launchMain
import com.dalrelia.vocies61.waitForText
import com.dalrelia.vocies61.zipOf
import kotlinx.coroutines.runBlocking
import net.midaza.butterscotch.android.library.GameEntry
import net.midaza.butterscotch.android.screens.ImportUIState
import net.midaza.butterscotch.android.screens.SampleListLoader
import net.midaza.butterscotch.network.SampleServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Serves a folder of this machine as a document tree, as the system's folder picker hands one out. */
class FolderProvider : ContentProvider() {
    /**
     * Every query and open takes the URI's document ID as a plain file path, so the URI is built
     * from the folder's path.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val file = File(DocumentsContract.getDocumentId(uri))
        // Child-listing URIs end in "children", and they get one row per entry, sorted by path.
        // Any other URI describes the document itself as a single row.
        val files = if (uri.lastPathSegment == "children") file.listFiles()!!.sorted() else listOf(file)
        // The cursor has only the requested columns. Each is filled by name, and columns this
        // provider does not know are left null.
        return MatrixCursor(projection).apply {
            files.forEach { file ->
                addRow(columnNames.map {
                    when (it) {
                        Document.COLUMN_DOCUMENT_ID -> file.path
                        Document.COLUMN_DISPLAY_NAME -> file.name
                        // A directory is reported with the directory MIME type so the importer can
                        // walk into it. Every plain file gets one generic binary type.
                        Document.COLUMN_MIME_TYPE -> if (file.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
                        else -> null
                    }
                })
            }
        }
    }
    /**
     * Opened read-only whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * The remaining operations are not used by the import flow and do nothing.
     */
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The game data from the test assets, reused as the WAD inside the zip archives the tests
     * build.
     */
    private val wad = context.assets.open("ufo50/data.win").readBytes()

    /** Picks [uri] in the system picker that the import screen opens with [button]. */
    private fun pick(activity: Activity, button: String, uri: Uri) {
        // Searched in the unmerged semantics tree, where the text is a node of its own.
        compose.onNodeWithText("Add Game", useUnmergedTree = true).performClick()
        compose.onNodeWithText(button).performClick()
        // The button launches the picker for a result. The shadow hands back that request, and
        // receiveResult then answers it with RESULT_OK and the URI as the intent's data, as a user
        // choice would.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun launcherListsTheGamesAndTappingOneStartsIt() {
        addGame("Alpha")
        val beta = addGame("Beta")
        launchMain()
        compose.onNodeWithText("Alpha").assertExists()
        compose.onNodeWithText("Beta").performClick()
        // Tapping a game is expected to start GameActivity with the game's ID as a string extra.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals(beta.id.toString(), started.getStringExtra(MainActivity.EXTRA_GAME_ID))
    }

    @Test
    fun favouriteStarTogglesAndStaysAfterAReload() {
        addGame("Alpha")
        launchMain()
        compose.onNodeWithContentDescription("Favorite Game").performClick()
        compose.onNodeWithContentDescription("Unfavorite Game").assertExists()
        // Loaded again from storage, so this checks that the toggle was saved and not just drawn.
        assertTrue(Libraries.loadGameLibrary(context).entries.single().favorite)
    }

    @Test
    fun zipImportReachesConfigureAndThenTheLibrary() {
        // The file name gives the title checked below, "Sample". The entry name game.droid is the
        // one the test expects to select RunnerOs.ANDROID.
        val zip = File(context.cacheDir, "Sample.zip").apply { writeBytes(zipOf("game.droid" to wad)) }
        pick(launchMain(), "Import a ZIP file", Uri.fromFile(zip))
        compose.waitForText("Add to library")
        compose.onNodeWithText("Add to library").performClick()
        compose.onNodeWithText("Sample").assertExists()
        assertEquals(GameEntry.RunnerOs.ANDROID, Libraries.loadGameLibrary(context).entries.single().runnerOs)
    }

    @Test
    fun folderWithoutWadNamesTheExpectedFiles() {
        val authority = "com.dalrelia.vocies61.test.documents"
        // Registers FolderProvider under this authority, so tree URIs built with it reach the
        // provider.
        Robolectric.setupContentProvider(FolderProvider::class.java, authority)
        val folder = File(context.cacheDir, "NoWad").apply { mkdirs() }
        File(folder, "docs").mkdirs()
        File(folder, "docs/readme.txt").writeText("no game here")
        // The folder holds only docs/readme.txt, so the import finds no WAD under any of the
        // accepted names.
        pick(launchMain(), "Import a folder", DocumentsContract.buildTreeDocumentUri(authority, folder.path))
        compose.waitForText("Missing WAD in folder!")
        compose.onNodeWithText("Expected one of: data.win, game.unx, game.ios, game.droid", substring = true).assertExists()
    }

    @Test
    fun sampleFromTheServerIsDownloadedAndImported() {
        val samples = File(context.cacheDir, "samples")
        // The layout SampleServer expects, slug/version/game.zip. Its name.txt supplies the listed
        // title in place of the slug.
        File(samples, "demo/1.0").apply { mkdirs() }.let {
            File(it, "game.zip").writeBytes(zipOf("data.win" to wad))
            File(it, "name.txt").writeText("Demo Game")
        }
        SampleServer(samples).use { server ->
            ButterscotchUtils.serverUrl = "http://localhost:${server.port}"
            launchMain()
            compose.onNodeWithText("Add Game", useUnmergedTree = true).performClick()
            compose.onNodeWithText("Sample games").performClick()
            compose.waitForText("Demo Game")
            compose.onNodeWithText("Demo Game").performClick()
            compose.waitForText("Add to library")
            compose.onNodeWithText("Add to library").performClick()
        }
        // Checked after the server has closed, so the import must be complete by then.
        assertEquals("Demo Game", Libraries.loadGameLibrary(context).entries.single().title)
    }

    @Test
    fun newerVersionOnTheServerShowsTheUpdateSnackbar() {
        val folder = File(context.cacheDir, "server").apply { mkdirs() }
        // Served at /api/v1/version, and the test expects this code to be newer than the app's.
        File(folder, "version.txt").writeText("2")
        SampleServer(folder).use { server ->
            ButterscotchUtils.serverUrl = "http://localhost:${server.port}"
            launchMain()
            compose.waitForText("An update is available")
        }
        // Clicked after the server has stopped. The button only opens the update URL, so no
        // request is made.
        compose.onNodeWithText("Update").performClick()
        assertEquals("${ButterscotchUtils.serverUrl}/update", shadowOf(context).nextStartedActivity.dataString)
    }

    @Test
    fun unreachableServerToastsAndReturnsToIntro() {
        // The test expects nothing to listen on this port, so the sample list fails to load.
        ButterscotchUtils.serverUrl = "http://localhost:1"
        val state = mutableStateOf<ImportUIState>(ImportUIState.SampleList)
        // Calls the loader without any UI. Starting from SampleList, a failure must move the state
        // back to Intro and show the toast.
        runBlocking { SampleListLoader(context, mutableStateOf(null), state).load() }
        assertEquals(ImportUIState.Intro, state.value)
        assertEquals("Failed to connect to server!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gameSettingsSaveATitleOnLeavingAndKeepTheOldOneForABlank() {
        addGame("Alpha")
        launchMain()
        // The first pass saves "Omega". The second enters only spaces, and the title must stay
        // "Omega", so the assertion is the same both times.
        for (title in listOf("Omega", "   ")) {
            compose.onNodeWithContentDescription("Game settings").performClick()
            compose.onNodeWithText("Game settings").performClick()
            compose.onNode(hasSetTextAction()).performTextReplacement(title)
            // Backing out twice leaves the editor and then the overview, which is when the title
            // is saved.
            compose.onNodeWithContentDescription("Back").performClick()
            compose.onNodeWithContentDescription("Back").performClick()
            assertEquals("Omega", Libraries.loadGameLibrary(context).entries.single().title)
        }
    }
}
