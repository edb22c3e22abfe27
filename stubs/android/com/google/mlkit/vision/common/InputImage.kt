// Stand-in for ML Kit's InputImage (ML Kit's on-device text recognizer is not served by any
// registry here): it only carries the bitmap that the stand-in recognizer reads.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, rotationDegrees)
    }
}
