/*
 * Wraps CardCrop.crop as a Coil transformation so CardPhoto can warp a stored crop quad during
 * image loading.
 */
package com.JALDATO.showsourcing.poc

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation
import java.util.Locale

/** Same warp via coil — delegates to [CardCrop.crop]. */
class CardCropTransformation(private val q: List<List<Double>>) : Transformation {
    /**
     * Four-decimal US-locale formatting means quads differing only past the fourth decimal share
     * one cache entry.
     */
    override val cacheKey: String =
        "card-crop-" + q.flatten().joinToString(",") { "%.4f".format(Locale.US, it) }
    /**
     * A fullQuad or non-four-point quad returns the input unchanged.
     */
    override suspend fun transform(input: Bitmap, size: Size): Bitmap = CardCrop.crop(input, q)
}
