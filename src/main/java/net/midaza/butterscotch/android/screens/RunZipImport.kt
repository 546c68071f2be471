/*
 * Imports a game from a ZIP URI into the library and moves the import screen state to the outcome,
 * reporting each file being copied through the Copying state.
 */
package net.midaza.butterscotch.android.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import net.midaza.butterscotch.android.GameImporter
import net.midaza.butterscotch.android.library.GameLibrary

internal suspend fun runZipImport(
    context: Context,
    uri: Uri,
    library: GameLibrary,
    copying: ImportUIState.Copying,
    state: MutableState<ImportUIState>,
) {
    val result = GameImporter.importZip(context, uri, library) {
        copying.currentFile = it
    }
    // Success moves to Configure; a failure and a missing WAD both become Error with previous left
    // at Intro, the latter listing the accepted WAD file names.
    state.value = when (result) {
        is GameImporter.Result.Success -> ImportUIState.Configure(result)
        is GameImporter.Result.Failure -> ImportUIState.Error(result.message)
        is GameImporter.Result.MissingWad -> ImportUIState.Error(
            "Missing WAD in ZIP!\n\nExpected one of: ${GameImporter.WAD_FILENAMES.joinToString(", ")}"
        )
    }
}
