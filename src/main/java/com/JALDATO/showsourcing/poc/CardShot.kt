package com.JALDATO.showsourcing.poc

import android.graphics.Bitmap

/**
 * One captured card: the photo bitmap plus the corner points of the card
 * quadrilateral within it.
 */
data class CardShot(val photo: Bitmap, val quad: List<List<Double>>)
