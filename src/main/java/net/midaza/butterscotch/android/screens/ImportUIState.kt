package net.midaza.butterscotch.android.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import net.midaza.butterscotch.android.GameImporter

/**
 * State of the import screen.
 */
sealed interface ImportUIState {
    /** Import screen */
    data object Intro : ImportUIState

    /** Samples screen */
    data object SampleList : ImportUIState

    /** Copying files; [currentFile] holds the file being copied. */
    class Copying : ImportUIState {
        /**
         * Compose-backed so writes from the import callback redraw the UI; starts null until the
         * first file is reported.
         */
        var currentFile: String? by mutableStateOf(null)
    }

    /** Import failed. */
    data class Error(
        val message: String,
        val previous: ImportUIState = Intro,
    ) : ImportUIState

    /** Import succeeded; holds the result to configure. */
    data class Configure(val result: GameImporter.Result.Success) : ImportUIState
}
