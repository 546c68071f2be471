package net.midaza.butterscotch.android

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.defaultRequest

object ButterscotchUtils {
    /**
     * The server of the sample games, which every request of [http] goes to. It points at this
     * machine unless the system property `butterscotch.server` names another.
     */
    var serverUrl: String = System.getProperty("butterscotch.server") ?: "http://localhost:8080"

    val http = HttpClient(OkHttp) {
        defaultRequest { url(serverUrl) }
    }
}
