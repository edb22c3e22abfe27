package com.JALDATO.showsourcing.poc

/** Aspect ratio for each frame shape. */
internal enum class FrameShape(val aspect: Float) {
    /**
     * Portrait is the reciprocal of Landscape: 1 / 1.75 ≈ 0.5714286.
     */
    Landscape(1.75f), Portrait(0.5714286f), Square(1f)
}
