package com.JALDATO.showsourcing.poc

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.JALDATO.showsourcing.R
import kotlin.math.min

/** Default quad covering the whole photo (top-left, top-right, bottom-right, bottom-left). */
val fullQuad = listOf(
    listOf(0.0, 1.0),
    listOf(1.0, 1.0),
    listOf(1.0, 0.0),
    listOf(0.0, 0.0),
)

/**
 * Draws a card photo cropped by the photo's stored crop quad. With no valid
 * quad, falls back to a plain [Photo].
 */
@Composable
fun CardPhoto(path: String?, cropQuad: List<List<Double>>?, modifier: Modifier) {
    // Any other corner count, or a missing path or quad, shows the photo uncropped.
    if (path == null || cropQuad == null || cropQuad.size != 4) {
        Photo(path, modifier)
        return
    }
    val context = LocalContext.current
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(path)
            .transformations(CardCropTransformation(cropQuad))
            .build(),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

/**
 * Fullscreen quad editor: draggable corner handles over the photo. The quad
 * is kept in normalized photo coordinates.
 */
@Composable
fun CropEditor(
    photo: Bitmap,
    start: List<List<Double>>,
    onCancel: () -> Unit,
    onDone: (List<List<Double>>) -> Unit,
) {
    var quad by remember { mutableStateOf(start) }
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    val handleRadiusPx = with(LocalDensity.current) { 44.dp.toPx() }

    Column(Modifier.fillMaxSize().background(Color.Black), verticalArrangement = Arrangement.Top) {
        Text(
            stringResource(R.string.crop_move_corners),
            color = Color.White,
            modifier = Modifier.padding(16.dp),
        )
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .onSizeChanged { canvasSize = it }
                .pointerInput(canvasSize) {
                    // -1 means no corner is grabbed. It is reset when each drag ends.
                    var active = -1
                    // A drag moves the grabbed corner by the drag delta from its current screen
                    // position, not to the finger, so a grab off-center keeps its offset. Once a
                    // corner is clamped at an edge, outward movement is dropped. The list is
                    // replaced, not mutated, so the state change redraws the quad.
                    detectDragGestures(
                        onDragStart = { offset ->
                            val fit = fitFor(photo, canvasSize)
                            active = quad.indices.minByOrNull { i ->
                                val p = toScreen(photo, quad[i], fit)
                                (p - offset).getDistance()
                            }?.let { i ->
                                val p = toScreen(photo, quad[i], fit)
                                // Only a press within 1.5 handle radii (66dp) of the nearest
                                // corner grabs it. Otherwise active stays -1 and the drag is
                                // ignored and not consumed.
                                if ((p - offset).getDistance() < handleRadiusPx * 1.5f) i else -1
                            } ?: -1
                        },
                        onDrag = { change, dragAmount ->
                            if (active < 0) return@detectDragGestures
                            change.consume()
                            val fit = fitFor(photo, canvasSize)
                            val current = quad[active]
                            val screen = toScreen(photo, current, fit)
                            val next = toQuad(canvasSize, photo, screen + dragAmount)
                            val mutable = quad.toMutableList()
                            mutable[active] = next
                            quad = mutable
                        },
                        onDragEnd = { active = -1 },
                    )
                },
        ) {
            Image(
                bitmap = photo.asImageBitmap(),
                contentDescription = stringResource(R.string.card_photo),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
            Canvas(Modifier.fillMaxSize()) {
                val fit = fitImage(photo, size.width, size.height)
                fun p(q: List<Double>) = toScreen(photo, q, fit)
                val pts = quad.map(::p)
                // Corners are joined in list order, so the quad must be ordered around its edge.
                // The fullQuad order gives the full rectangle.
                val path = Path().apply {
                    moveTo(pts[0].x, pts[0].y)
                    pts.drop(1).forEach { lineTo(it.x, it.y) }
                    close()
                }
                drawPath(path, Color(0x332196F3))
                drawPath(path, Color(0xFF2196F3), style = Stroke(width = 3.dp.toPx()))
                pts.forEach { pt ->
                    drawCircle(Color.White, radius = 12.dp.toPx(), center = pt)
                    drawCircle(Color(0xFF2196F3), radius = 8.dp.toPx(), center = pt)
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedButton(onClick = onCancel) { Text(stringResource(R.string.crop_cancel)) }
            // Reset restores the whole photo, in the same normalized, bottom-up form as start.
            TextButton(onClick = { quad = fullQuad }) { Text(stringResource(R.string.crop_reset)) }
            Spacer(Modifier.weight(1f))
            // The quad is handed back in normalized photo coordinates, independent of screen size.
            Button(onClick = { onDone(quad) }) { Text(stringResource(R.string.crop_done)) }
        }
    }
}

// --- geometry helpers (canvas <-> photo <-> quad) -------------------------

/** Letterbox fit of [photo] inside the canvas: x, y offset + scaled w, h. */
private fun fitFor(photo: Bitmap, size: IntSize): FloatArray {
    // Scale by the tighter axis so the whole photo fits, centered. Example: a 1000x800 canvas and
    // a 2000x1000 photo give scale 0.5, a 1000x500 image, and offsets 0 and 150.
    val scale = min(size.width / photo.width.toFloat(), size.height / photo.height.toFloat())
    val w = photo.width * scale
    val h = photo.height * scale
    return floatArrayOf((size.width - w) / 2f, (size.height - h) / 2f, w, h)
}

/**
 * Same math as fitFor but on the Canvas draw size, so the handles line up with the
 * ContentScale.Fit image.
 */
private fun fitImage(photo: Bitmap, cw: Float, ch: Float): FloatArray {
    val scale = min(cw / photo.width, ch / photo.height)
    val w = photo.width * scale
    val h = photo.height * scale
    return floatArrayOf((cw - w) / 2f, (ch - h) / 2f, w, h)
}

/** Normalized quad corner to screen position; the quad's y axis runs bottom-up. */
private fun toScreen(photo: Bitmap, q: List<Double>, fit: FloatArray): Offset =
    Offset(fit[0] + (q[0] * fit[2]).toFloat(), fit[1] + ((1 - q[1]) * fit[3]).toFloat())

/** Screen position back to a normalized quad corner, clamped to the photo. */
private fun toQuad(size: IntSize, photo: Bitmap, screen: Offset): List<Double> {
    // Inverse of toScreen. With fit 0, 150, 1000, 500, the point (500, 275) maps to (0.5, 0.75),
    // since y is flipped. Points outside the photo clamp to its edge.
    val fit = fitFor(photo, size)
    return listOf(
        ((screen.x - fit[0]) / fit[2]).toDouble().coerceIn(0.0, 1.0),
        (1 - (screen.y - fit[1]) / fit[3]).toDouble().coerceIn(0.0, 1.0),
    )
}
