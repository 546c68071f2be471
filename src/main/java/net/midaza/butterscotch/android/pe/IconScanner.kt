package net.midaza.butterscotch.android.pe

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val RT_ICON = 3

/**
 * The icons stored in the resources of the Windows executables (.exe) under [dir], largest first.
 * An executable that can't be read as a PE file gives none.
 */
fun scanIconCandidates(dir: File): List<Bitmap> =
    dir.walkTopDown()
        .filter { it.isFile && it.extension.equals("exe", ignoreCase = true) }
        .flatMap { exe -> runCatching { iconImages(ByteBuffer.wrap(exe.readBytes())) }.getOrDefault(emptyList()) }
        .mapNotNull { decodeIcon(it) }
        .sortedByDescending { it.width }
        .toList()

/** The data of each RT_ICON resource: a PNG, or a bitmap (DIB) without its file header. */
private fun iconImages(pe: ByteBuffer): List<ByteArray> {
    pe.order(ByteOrder.LITTLE_ENDIAN)
    val header = pe.getInt(0x3C)
    if (pe.getInt(header) != 0x4550) return emptyList() // "PE\0\0"
    val sectionCount = pe.getShort(header + 6).toInt()
    val optional = header + 24
    // The data directories follow the optional header's fields, which are longer in PE32+.
    val directories = optional + if (pe.getShort(optional).toInt() == 0x20B) 112 else 96
    val resourceRva = pe.getInt(directories + 2 * 8)
    val sections = optional + pe.getShort(header + 20)

    fun fileOffset(rva: Int): Int {
        for (i in 0 until sectionCount) {
            val section = sections + i * 40
            val start = pe.getInt(section + 12)
            if (rva >= start && rva < start + maxOf(pe.getInt(section + 8), pe.getInt(section + 16))) {
                return rva - start + pe.getInt(section + 20)
            }
        }
        error("RVA $rva lies in no section")
    }

    val base = fileOffset(resourceRva)
    // Each resource directory holds (id, offset) pairs; a set high bit marks a subdirectory.
    fun entries(directory: Int) =
        (0 until pe.getShort(base + directory + 12) + pe.getShort(base + directory + 14)).map {
            val entry = base + directory + 16 + it * 8
            pe.getInt(entry) to pe.getInt(entry + 4)
        }

    val icons = entries(0).firstOrNull { it.first == RT_ICON } ?: return emptyList()
    return entries(icons.second and 0x7FFFFFFF).flatMap { name ->
        entries(name.second and 0x7FFFFFFF).map { language ->
            val data = base + language.second
            ByteArray(pe.getInt(data + 4)).also { pe.get(fileOffset(pe.getInt(data)), it) }
        }
    }
}

private fun decodeIcon(data: ByteArray): Bitmap? {
    val png = data.size > 4 && data[1] == 'P'.code.toByte() && data[2] == 'N'.code.toByte()
    if (png) return BitmapFactory.decodeByteArray(data, 0, data.size)
    // A DIB gets the header of a one-image .ico file in front, which BitmapFactory decodes.
    val dib = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
    val ico = ByteBuffer.allocate(22 + data.size).order(ByteOrder.LITTLE_ENDIAN)
        .putShort(0).putShort(1).putShort(1)
        .put(dib.getInt(4).toByte()).put((dib.getInt(8) / 2).toByte()).put(0).put(0)
        .putShort(1).putShort(dib.getShort(14)).putInt(data.size).putInt(22)
        .put(data)
    return BitmapFactory.decodeByteArray(ico.array(), 0, ico.capacity())
}
