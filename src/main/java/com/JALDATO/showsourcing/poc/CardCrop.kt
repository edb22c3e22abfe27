package com.JALDATO.showsourcing.poc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import java.io.File
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.hypot
import kotlin.math.min
import kotlinx.coroutines.suspendCancellableCoroutine

/** Default quad covering the whole photo (top-left, top-right, bottom-right, bottom-left). */
val fullQuad = listOf(
    listOf(0.0, 1.0),
    listOf(1.0, 1.0),
    listOf(1.0, 0.0),
    listOf(0.0, 0.0),
)

/**
 * Rectify the supplier's name card out of a photo.
 *
 * No manual corner dragging: we OCR the upright photo, find the cluster of contact-info lines
 * (@ · www · phone · e-mail — wherever on the card), and crop to their padded bounding box.
 * The padding factors in [detect] are the single point where border-safety is tuned.
 */
object CardCrop {
    // Created on first use, so the recognizer is built only when detect first runs.
    private val recognizer by lazy {
        TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
    }

    /** Decode [uri] (software allocator on API 28+) and scale it via [scaled]; null if decoding fails. */
    fun upright(context: Context, uri: Uri, maxSide: Int = 3000): Bitmap? {
        // Any decoding exception turns into null instead of propagating to the caller.
        val decoded = runCatching {
            if (Build.VERSION.SDK_INT >= 28) {
                val src = ImageDecoder.createSource(context.contentResolver, uri)
                // Hardware bitmaps cannot be drawn on a software Canvas, which crop relies on.
                ImageDecoder.decodeBitmap(src) { d, _, _ -> d.allocator = ImageDecoder.ALLOCATOR_SOFTWARE }
            } else {
                // If the resolver returns no stream, the result is null and upright returns null.
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
        }.getOrNull() ?: return null
        return scaled(decoded, maxSide)
    }

    fun upright(context: Context, file: File, maxSide: Int = 3000): Bitmap? =
        upright(context, Uri.fromFile(file), maxSide)

    /**
     * Detect the supplier-name card and return a 4-point quad in normalised coords with y measured
     * bottom-up ([[x,y] in [0,1], TL,TR,BR,BL]) — the contact-info bounding box + padding.
     * Suspends until OCR completes; falls back to the full image if OCR finds nothing or fails.
     */
    suspend fun detect(b: Bitmap): List<List<Double>> = suspendCancellableCoroutine { cont ->
        recognizer.process(InputImage.fromBitmap(b, 0))
            .addOnSuccessListener { text ->
                val all = text.textBlocks.flatMap { it.lines }.filter { it.boundingBox != null }
                // No recognised line has a box, so the whole image is kept.
                if (all.isEmpty()) { cont.resume(fullQuad); return@addOnSuccessListener }

                // Seed from contact-info-looking lines (the likely name card), else the widest line.
                val contact = all.filter { l ->
                    Regex("@|www\\.|https?:|\\d{3}[\\s-]?\\d{3,}|tel|mobile|phone|wechat|e-?mail",
                        RegexOption.IGNORE_CASE).containsMatchIn(l.text)
                }
                // The non-null assertion holds because all is non-empty here.
                val seed = contact.ifEmpty { listOf(all.maxByOrNull { it.boundingBox!!.width() }!!) }
                // Median line height, e.g. heights 10, 12, 40 give 12 and a gap of 30 px.
                val medH = all.map { it.boundingBox!!.height() }.sorted()[all.size / 2]
                val gap = (2.5 * medH).toInt()        // region-grow: include a line within ~2.5 lines
                val box = android.graphics.Rect(seed.first().boundingBox)
                seed.forEach { box.union(it.boundingBox!!) }
                // Repeat until a full pass adds nothing: each union enlarges the search area and
                // can bring farther lines into reach.
                var grew = true
                while (grew) {
                    grew = false
                    val grown = android.graphics.Rect(box.left - gap, box.top - gap,
                        box.right + gap, box.bottom + gap)
                    for (l in all) {
                        val bb = l.boundingBox!!
                        // Only lines not already inside the box count, so grew is set only when
                        // the box actually expands and the loop ends.
                        if (!box.contains(bb) && android.graphics.Rect.intersects(grown, bb)) {
                            box.union(bb); grew = true
                        }
                    }
                }
                // Padding scales with the box, e.g. a 500x200 box gets 40 px left and right and 24
                // px above and below.
                val padX = box.width() * 0.08         // margin so decorative left/right borders show
                val padY = box.height() * 0.12        // generous above/below so the top border shows too
                // Clamping keeps padding from reaching past the image edges.
                val x0 = ((box.left - padX) / b.width).coerceIn(0.0, 1.0)
                val x1 = ((box.right + padX) / b.width).coerceIn(0.0, 1.0)
                val yT = ((box.top - padY) / b.height).coerceIn(0.0, 1.0)   // display-top
                val yB = ((box.bottom + padY) / b.height).coerceIn(0.0, 1.0)
                // display [x, yTop] -> model [x, y_bottomUp] (CardCrop.crop maps y -> 1 - y).
                val a = 1 - yT; val c = 1 - yB
                cont.resume(listOf(
                    listOf(x0, a), listOf(x1, a), listOf(x1, c), listOf(x0, c)))
            }
            .addOnFailureListener { cont.resume(fullQuad) }
    }

    /** Apply [q] and return the warped region sized by the quad's average edge lengths. */
    fun crop(b: Bitmap, q: List<List<Double>>): Bitmap {
        // Returns the input bitmap itself, not a copy.
        if (q.size != 4 || q == fullQuad) return b
        val s = listOf(
            floatArrayOf((q[0][0] * b.width).toFloat(), ((1 - q[0][1]) * b.height).toFloat()),
            floatArrayOf((q[1][0] * b.width).toFloat(), ((1 - q[1][1]) * b.height).toFloat()),
            floatArrayOf((q[2][0] * b.width).toFloat(), ((1 - q[2][1]) * b.height).toFloat()),
            floatArrayOf((q[3][0] * b.width).toFloat(), ((1 - q[3][1]) * b.height).toFloat())
        )
        fun d(p: FloatArray, r: FloatArray) = hypot((p[0] - r[0]).toDouble(), (p[1] - r[1]).toDouble())
        // Averages opposite edges, e.g. top 400 and bottom 420 give a width of 410; at least 1 so
        // createBitmap gets a positive size.
        val outW = ((d(s[0], s[1]) + d(s[3], s[2])) / 2).toInt().coerceAtLeast(1)
        val outH = ((d(s[0], s[3]) + d(s[1], s[2])) / 2).toInt().coerceAtLeast(1)
        val m = Matrix()
        // Source corners must stay in TL,TR,BR,BL order to match the destination rectangle.
        m.setPolyToPoly(floatArrayOf(s[0][0], s[0][1], s[1][0], s[1][1], s[2][0], s[2][1], s[3][0], s[3][1]), 0,
            floatArrayOf(0f, 0f, outW.toFloat(), 0f, outW.toFloat(), outH.toFloat(), 0f, outH.toFloat()), 0, 4)
        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        android.graphics.Canvas(out).drawBitmap(b, m, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }
}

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
            OutlinedButton(onClick = onCancel) { Text(stringResource(R.string.cancel)) }
            // Reset restores the whole photo, in the same normalized, bottom-up form as start.
            TextButton(onClick = { quad = fullQuad }) { Text(stringResource(R.string.whole_photo)) }
            Spacer(Modifier.weight(1f))
            // The quad is handed back in normalized photo coordinates, independent of screen size.
            Button(onClick = { onDone(quad) }) { Text(stringResource(R.string.done)) }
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
