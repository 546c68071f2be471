package net.midaza.butterscotch.android.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import net.midaza.butterscotch.android.GameImporter
import net.midaza.butterscotch.android.library.GameLibrary

/**
 * Copies a SAF folder into [library] via [GameImporter.import] and maps the result onto
 * [ImportUIState]: success goes to [ImportUIState.Configure], a missing WAD or an importer
 * failure becomes an [ImportUIState.Error].
 *
 * [copyingState] is forwarded as the progress target so the file currently being copied
 * shows up in the UI.
 */
internal class FolderImporter(
	private val context: Context,
	private val uri: Uri,
	private val library: GameLibrary,
	private val copyingState: ImportUIState.Copying,
	private val state: MutableState<ImportUIState>,
) {
	suspend fun importFolder() {
		// There is no try/catch here, so an exception thrown by the import propagates to the
		// caller and state is left unchanged.
		val result = GameImporter.import(
			context,
			uri,
			library,
			{ copyingState.currentFile = it },
		)

		// state is only replaced once the import returns. The when has no else branch, so every
		// Result subtype must be mapped here to compile.
		state.value = when (result) {
			is GameImporter.Result.Success -> ImportUIState.Configure(result)
			is GameImporter.Result.MissingWad -> ImportUIState.Error(
				"Missing WAD in folder!\n\n" +
					"Expected one of: ${GameImporter.WAD_FILENAMES.joinToString(", ")}",
			)
			is GameImporter.Result.Failure -> ImportUIState.Error(result.message)
		}
	}
}
