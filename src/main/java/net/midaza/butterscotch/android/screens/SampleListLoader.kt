package net.midaza.butterscotch.android.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import net.midaza.butterscotch.android.ButterscotchUtils
import net.midaza.butterscotch.network.SampleGamesResponse

/**
 * Fetches the sample list from [ButterscotchUtils.http] and stores it in [gameList]. If anything
 * fails, a toast is shown and the screen goes back to [ImportUIState.Intro].
 */
internal class SampleListLoader(
	private val context: Context,
	private val gameList: MutableState<SampleGamesResponse?>,
	private val state: MutableState<ImportUIState>,
) {
	suspend fun load() {
		try {
			val response = ButterscotchUtils.http.get("/api/v1/samples").bodyAsText()
			// A body that fails to decode also lands in the catch below, so it shows the same
			// connection toast and leaves gameList at its previous value.
			gameList.value = Json.decodeFromString<SampleGamesResponse>(response)
		} catch (_: Exception) {
			Toast.makeText(context, "Failed to connect to server!", Toast.LENGTH_SHORT).show()
			state.value = ImportUIState.Intro
		}
	}
}
