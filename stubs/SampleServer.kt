/*
 * Stand-in for the sample-game server that ButterscotchUtils.http talks to (a game's server, which is
 * not rebuilt here). It serves the samples found in a folder, with the JDK's built-in HTTP server:
 * each `<slug>/<version>/` folder holding `game.zip`, and optionally `icon.png` and a `name.txt`, is
 * one sample; `version.txt` at the top holds the app's newest version code.
 */
package net.midaza.butterscotch.network

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress

class SampleServer(private val folder: File, port: Int = 0) : Closeable {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = when {
                path == "/api/v1/samples" -> Json.encodeToString(SampleGamesResponse(samples())).toByteArray()
                path == "/api/v1/version" -> File(folder, "version.txt").takeIf { it.isFile }?.readBytes()
                path.matches(Regex("/samples/[^/.]+/[^/]+/(game\\.zip|icon\\.png)")) ->
                    File(folder, path.removePrefix("/samples/")).takeIf { it.isFile }?.readBytes()
                else -> null
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
    }

    private fun samples() = folder.listFiles { file -> file.isDirectory }.orEmpty().sorted().flatMap { slug ->
        slug.listFiles { file -> File(file, "game.zip").isFile }.orEmpty().sorted().map { version ->
            val name = File(version, "name.txt").takeIf { it.isFile }?.readText()?.trim() ?: slug.name
            SampleGamesResponse.Game(slug.name, version.name, name)
        }
    }

    override fun close() = server.stop(0)
}

/** `SampleServer <folder> [port]`: serves the folder's samples until stopped. */
fun main(args: Array<String>) {
    val server = SampleServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 8080)
    println("Serving the samples in ${args[0]} at http://localhost:${server.port}")
}
