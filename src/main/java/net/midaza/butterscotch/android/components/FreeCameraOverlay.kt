package net.midaza.butterscotch.android.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * Full-screen touch layer where dragging and pinching pan/zoom a free camera. [onCameraChange] streams
 * the result to the caller.
 *
 *  - One finger drag pans the camera.
 *  - Two finger pinch zooms around the point between the fingers, clamped to [MIN_ZOOM]..[MAX_ZOOM].
 *  - A reset button snaps back to the neutral camera (pan 0, zoom 1).
 *  - A close button or the system back gesture dismisses the overlay and resets the camera too.
 *
 * @param onCameraChange called whenever the view changes, with panX/panY as fractions of the view size
 *                       and zoom as a multiplier. A pinch applies
 *                       `basePan + anchorOffsetFromViewCenter * (1/zoom_old - 1/zoom_new)` so the point
 *                       under the pinch centroid stays fixed, and a drag subtracts
 *                       `dragPx / viewSizePx / zoom_new` so the content follows the finger at any zoom.
 * @param onClose        called when the user dismisses the overlay.
 */
@Composable
fun FreeCameraOverlay(
    onCameraChange: (panX: Float, panY: Float, zoom: Float) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var panX by remember { mutableFloatStateOf(0f) }
    var panY by remember { mutableFloatStateOf(0f) }
    // Zoom starts at 1 and stays within MIN_ZOOM..MAX_ZOOM after every gesture.
    var zoom by remember { mutableFloatStateOf(1f) }

    // Report the camera whenever it changes. This also reports the initial neutral camera.
    LaunchedEffect(panX, panY, zoom) { onCameraChange(panX, panY, zoom) }

    val resetCamera = {
        panX = 0f
        panY = 0f
        zoom = 1f
    }
    // The camera is reset before onClose runs, so it is neutral whenever the overlay is dismissed.
    val closeCamera = {
        resetCamera()
        onClose()
    }

    // System back closes the overlay the same way as the close button.
    BackHandler(enabled = true) { closeCamera() }

    Box(modifier = modifier.fillMaxSize()) {
        Box(
            // Full-size gesture target: drag pans, pinch zooms.
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The Unit key means this detector is never restarted; it reads pan and zoom
                    // through state on every event, so it always starts from the current values.
                    detectTransformGestures { centroid, pan, gestureZoom, _ ->
                        val width = size.width.toFloat().coerceAtLeast(1f)
                        // Both sizes are floored at 1 px so the divisions below never divide by
                        // zero on a zero-sized view.
                        val height = size.height.toFloat().coerceAtLeast(1f)

                        // Apply the pinch about the pinch centroid so the point between the fingers stays
                        // still on screen: anchorOffset is the centroid relative to the view center in
                        // normalized (-0.5..0.5) terms, and zooming by `gestureZoom` shifts panX by the
                        // anchor offset scaled by the change in 1/zoom.
                        val newZoom = (zoom * gestureZoom).coerceIn(MIN_ZOOM, MAX_ZOOM)
                        // A centroid at the view center gives offset 0, so a centered pinch zooms
                        // without moving the pan.
                        val anchorOffsetX = centroid.x / width - 0.5f
                        val anchorOffsetY = centroid.y / height - 0.5f
                        // Example: zoom 1 to 2 gives zoomDiff 1 - 0.5 = 0.5, and a centroid at 75%
                        // of the width (offset 0.25) adds 0.125 to panX. When clamping leaves
                        // newZoom equal to zoom, zoomDiff is 0 and the pinch moves nothing.
                        val zoomDiff = (1f / zoom) - (1f / newZoom)
                        panX += anchorOffsetX * zoomDiff
                        panY += anchorOffsetY * zoomDiff

                        // Then subtract the finger drag, converted from screen px into view fractions at
                        // the new zoom, so the content follows the finger.
                        panX -= pan.x / width / newZoom
                        // Example for either axis: on a 1080 px wide view at zoom 2, a 540 px drag
                        // lowers panX by 0.25; at zoom 1 the same drag lowers it by 0.5.
                        panY -= pan.y / height / newZoom
                        // Assigned last because zoomDiff above needs the old zoom.
                        zoom = newZoom
                    }
                },
        )

        // Small floating toolbar in the top-left corner: zoom readout, a reset button and a close button,
        // with a dark translucent backing.
        Row(
            modifier = Modifier
                .safeDrawingPadding()
                .padding(8.dp)
                .align(Alignment.TopStart)
                .background(color = Color(0xCC1E1E1E), shape = RoundedCornerShape(50))
                .padding(start = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Live zoom readout as a percentage. Reads straight from the same state the gesture handler
            // writes, so it updates as the view zooms.
            Text(
                text = "${(zoom * 100f).roundToInt()}%",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
            IconButton(onClick = resetCamera) {
                Icon(
                    imageVector = Icons.Filled.RestartAlt,
                    contentDescription = "Reset camera",
                    tint = Color.White,
                )
            }
            IconButton(onClick = closeCamera) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Exit camera mode",
                    tint = Color.White,
                )
            }
        }
    }
}

/** Minimum zoom multiplier. */
private const val MIN_ZOOM = 0.25f

/** Maximum zoom multiplier. */
private const val MAX_ZOOM = 8f
