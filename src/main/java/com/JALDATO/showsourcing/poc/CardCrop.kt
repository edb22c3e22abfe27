package com.JALDATO.showsourcing.poc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import java.io.File
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.hypot
import kotlinx.coroutines.suspendCancellableCoroutine

/** Quad covering the whole image: TL,TR,BR,BL with y measured bottom-up. */
val fullQuad: List<List<Double>> = listOf(
    listOf(0.0, 1.0), listOf(1.0, 1.0), listOf(1.0, 0.0), listOf(0.0, 0.0))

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
        Canvas(out).drawBitmap(b, m, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }
}
