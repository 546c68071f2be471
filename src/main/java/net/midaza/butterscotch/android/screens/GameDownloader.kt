package net.midaza.butterscotch.android.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import net.midaza.butterscotch.android.ButterscotchUtils
import net.midaza.butterscotch.android.GameImporter
import net.midaza.butterscotch.android.library.GameLibrary
import net.midaza.butterscotch.network.SampleGamesResponse

/**
 * Downloads a single sample (`game.zip` + `icon.png`) from [ButterscotchUtils.http] and hands
 * the bytes to [GameImporter.importZip]. While the ZIP is being extracted, the importer's
 * progress callback writes the current entry name into [ImportUIState.Copying.currentFile].
 *
 * On success the result is wrapped in [ImportUIState.Configure]; a missing WAD or an importer
 * failure becomes an [ImportUIState.Error]. On a thrown exception (network down, etc.) we toast
 * and go back to the sample list.
 */
internal class GameDownloader(
	private val game: SampleGamesResponse.Game,
	private val library: GameLibrary,
	private val context: Context,
	private val copyingState: ImportUIState.Copying,
	private val state: MutableState<ImportUIState>,
) {
	suspend fun download() {
		try {
			// Both files are fetched before importing. If the icon request throws, the downloaded
			// ZIP is dropped and importZip is never called.
			val zipBytes = ButterscotchUtils.http.get("/samples/${game.slug}/${game.version}/game.zip").bodyAsBytes()
			val iconBytes = ButterscotchUtils.http.get("/samples/${game.slug}/${game.version}/icon.png").bodyAsBytes()

			// importZip runs inside the try, so an exception it throws (rather than a Failure
			// result) is reported as a connection failure. The when has no else branch, so a new
			// Result subtype must be mapped here to compile.
			state.value = when (val outcome = GameImporter.importZip(
				library,
				zipBytes,
				game.name,
				iconBytes,
				{ copyingState.currentFile = it },
			)) {
				is GameImporter.Result.Success -> ImportUIState.Configure(outcome)
				is GameImporter.Result.MissingWad -> ImportUIState.Error(
					"Missing WAD in ZIP!\n\nExpected one of: ${GameImporter.WAD_FILENAMES.joinToString(", ")}",
				)
				is GameImporter.Result.Failure -> ImportUIState.Error(outcome.message)
			}
		} catch (_: Exception) {
			Toast.makeText(context, "Failed to connect to server!", Toast.LENGTH_SHORT).show()
			state.value = ImportUIState.SampleList
		}
	}
}
