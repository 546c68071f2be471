package net.midaza.butterscotch.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import net.midaza.butterscotch.android.Route
import net.midaza.butterscotch.android.components.ButterscotchTopBar

/** The libraries the app ships, with their licences. */
private val LICENSES = listOf(
    "AndroidX and Jetpack Compose" to "Apache License 2.0",
    "Material Design icons" to "Apache License 2.0",
    "Kotlin, kotlinx.coroutines and kotlinx.serialization" to "Apache License 2.0",
    "Ktor" to "Apache License 2.0",
    "OkHttp and Okio" to "Apache License 2.0",
    "DejaVu fonts" to "Bitstream Vera Fonts License",
)

@Composable
fun AboutScreen(nav: NavHostController) {
    val context = LocalContext.current
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    Scaffold(topBar = { ButterscotchTopBar(title = { Text("About") }, nav = nav) }) { padding ->
        Column(Modifier.padding(padding).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(context.applicationInfo.loadLabel(context.packageManager).toString(), style = MaterialTheme.typography.headlineSmall)
            Text("Version ${info.versionName}")
            OutlinedButton(onClick = { nav.navigate(Route.Licenses) }) { Text("Licenses") }
        }
    }
}

@Composable
fun LicensesScreen(nav: NavHostController) {
    Scaffold(topBar = { ButterscotchTopBar(title = { Text("Licenses") }, nav = nav) }) { padding ->
        Column(
            Modifier.padding(padding).padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            LICENSES.forEach { (library, license) ->
                Column {
                    Text(library, style = MaterialTheme.typography.titleSmall)
                    Text(license)
                }
            }
        }
    }
}
