@file:UseSerializers(UuidSerializer::class)

package net.midaza.butterscotch.android.library

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.UUID

/**
 * One game in the [GameLibrary]. A null layout id means the default layout for that orientation.
 */
@Serializable
data class GameEntry(
    val id: UUID,
    val title: String,
    val type: GameType,
    val runnerOs: RunnerOs,
    val portraitLayout: UUID? = null,
    val landscapeLayout: UUID? = null,
    val enablePhysicalControllers: Boolean = true,
    val enablePhysicalKeyboard: Boolean = true,
    val enableWidescreenHack: Boolean = false,
    val postProcessing: PostProcessingSettings = PostProcessingSettings(PostProcessingShader.OFF, CrtSettings()),
    val favorite: Boolean = false,
    val activeSaveSlot: String? = null,
) {
    @Serializable
    sealed class GameType {
        /** [gmlFileVersion] is the WAD's bytecode version; [wadFileName] lies in the bundle's root. */
        @Serializable
        data class GameMakerStudio(val gmlFileVersion: Int, val wadFileName: String) : GameType()
    }

    /** The platform the runner reports to the game. */
    enum class RunnerOs { WINDOWS, MACOS, LINUX, ANDROID }

    enum class PostProcessingShader { OFF, CRT }

    @Serializable
    data class CrtSettings(val curvature: Float = 0.1f)

    @Serializable
    data class PostProcessingSettings(val shader: PostProcessingShader, val crt: CrtSettings)
}

/** Stores a [UUID] as its string form. */
object UuidSerializer : KSerializer<UUID> {
    override val descriptor = PrimitiveSerialDescriptor("java.util.UUID", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: UUID) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): UUID = UUID.fromString(decoder.decodeString())
}
