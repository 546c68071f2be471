package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID
import net.midaza.butterscotch.android.components.ButterscotchBackButton
import net.midaza.butterscotch.android.components.ButterscotchTopBar
import net.midaza.butterscotch.android.library.GameLibrary

/**
 * Plain-text viewer for a single game's `latest.log`.
 */
@Composable
fun GameLogsScreen(library: GameLibrary, gameId: UUID, nav: NavHostController) {
    // If no library entry matches gameId, the screen returns before composing anything, so neither
    // the top bar nor the back button appears.
    val entry = library.findById(gameId) ?: return

    // The Scaffold's innerPadding is passed to the log content so the text starts below the top
    // bar instead of under it.
    Scaffold(
        topBar = {
            ButterscotchTopBar(
                title = { Text("Runtime Output") },
                nav = nav,
                leadingButton = {
                    ButterscotchBackButton(nav)
                }
            )
        },
    ) { innerPadding ->
        GameLogContent(
            library.logsDir(entry),
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
        )
    }
}

/**
 * Shows the text of latest.log from the given directory in a monospace block that scrolls both
 * ways, with a placeholder while the file is loading or when it does not exist.
 */
@Composable
fun GameLogContent(
    logsDir: File,
    modifier: Modifier = Modifier,
) {
    // Null covers two cases: the read has not finished yet, or the file was absent.
    val content = remember { mutableStateOf<String?>(null) }

    // Read the latest log once, off the main thread.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so if a different logsDir is passed in later, the file is
        // not read again.
        withContext(Dispatchers.IO) {
            val latest = File(logsDir, "latest.log")
            // An existing but empty file gives "", which is not null, so a blank area is shown
            // instead of the placeholder.
            content.value = if (latest.exists()) {
                latest.readText(Charsets.UTF_8)
            } else {
                null
            }
        }
    }

    // Because horizontalScroll gives the content unbounded width, softWrap does not break long
    // lines; they scroll sideways instead.
    Box(
        modifier = modifier
            .padding(24.dp)
            .horizontalScroll(rememberScrollState())
            .verticalScroll(rememberScrollState())
    ) {
        val text = content.value
        if (text != null) {
            Text(
                text = text,
                color = Color(0xFFE0E0E0),
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 11.sp,
                softWrap = true
            )
        } else {
            // This placeholder appears briefly on every load, and stays if the file is missing.
            Text("No logs yet... :(")
        }
    }
}
