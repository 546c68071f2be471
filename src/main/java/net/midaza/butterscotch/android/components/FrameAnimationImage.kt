package net.midaza.butterscotch.android.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** Shows [frames] in turn, [frameMillis] each: pixel art of [width] by [height] drawn [scale] times as large, in dp. */
@Composable
fun FrameAnimationImage(
    frames: List<Int>,
    frameMillis: Int,
    contentDescription: String?,
    width: Int,
    height: Int,
    scale: Int,
) {
    var frame by remember { mutableIntStateOf(0) }
    LaunchedEffect(frames) {
        while (true) {
            delay(frameMillis.toLong())
            frame = (frame + 1) % frames.size
        }
    }
    Image(
        ImageBitmap.imageResource(frames[frame]),
        contentDescription,
        Modifier.size((width * scale).dp, (height * scale).dp),
        filterQuality = FilterQuality.None,
    )
}
