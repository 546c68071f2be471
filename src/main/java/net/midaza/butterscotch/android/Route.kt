package net.midaza.butterscotch.android

import kotlinx.serialization.Serializable

/** The launcher's destinations. Game ids travel as strings. */
@Serializable
sealed interface Route {
    @Serializable
    data object Launcher : Route

    @Serializable
    data object ImportGame : Route

    @Serializable
    data object About : Route

    @Serializable
    data object Licenses : Route

    @Serializable
    data object GeneralSettings : Route

    @Serializable
    data object LayoutManager : Route

    @Serializable
    data class GameOverview(val gameId: String) : Route

    @Serializable
    data class GameSettings(val gameId: String) : Route

    @Serializable
    data class SaveSlotList(val gameId: String) : Route

    @Serializable
    data class SaveSlotDetail(val gameId: String, val slotId: String) : Route

    @Serializable
    data class GameLogs(val gameId: String) : Route
}
