package net.midaza.butterscotch.network

import kotlinx.serialization.Serializable

/** The sample server's answer to `/api/v1/samples`. */
@Serializable
data class SampleGamesResponse(val games: List<Game>) {
    /** Served at `/samples/{slug}/{version}/game.zip`, with its `icon.png` beside it. */
    @Serializable
    data class Game(val slug: String, val version: String, val name: String)
}
