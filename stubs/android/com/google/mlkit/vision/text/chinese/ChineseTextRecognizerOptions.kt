// Stand-in for ML Kit's Chinese recognizer options: the stand-in recognizer reads Simplified
// Chinese and English with Debian's tesseract (tesseract-ocr-chi-sim).
package com.google.mlkit.vision.text.chinese

class ChineseTextRecognizerOptions private constructor(val languages: String) {
    class Builder {
        fun build() = ChineseTextRecognizerOptions("chi_sim+eng")
    }
}
