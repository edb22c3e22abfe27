// Stand-in for ML Kit's text recognition, which no registry here serves. It hands the OCR to
// Debian's tesseract (packages tesseract-ocr, tesseract-ocr-chi-sim) and answers with the lines
// it read and their boxes, through a Play services Task as ML Kit does.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import java.io.File
import kotlin.concurrent.thread

object TextRecognition {
    @JvmStatic
    fun getClient(options: ChineseTextRecognizerOptions) = TextRecognizer(options.languages)
}

class TextRecognizer internal constructor(private val languages: String) {
    fun process(image: InputImage): Task<Text> {
        val result = TaskCompletionSource<Text>()
        thread(isDaemon = true) {
            try {
                result.setResult(read(image.bitmap))
            } catch (e: Exception) {
                result.setException(e)
            }
        }
        return result.task
    }

    private fun read(bitmap: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout", "-l", languages, "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val tsv = process.inputStream.bufferedReader().readLines()
            check(process.waitFor() == 0) { "tesseract failed" }
            return parse(tsv)
        } finally {
            png.delete()
        }
    }

    /** Tesseract's TSV: one row a word with its block, paragraph and line numbers and its box. */
    private fun parse(tsv: List<String>): Text {
        val words = tsv.drop(1).map { it.split('\t') }.filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
        val blocks = words.groupBy { it[2] }.values.map { inBlock ->
            val lines = inBlock.groupBy { it[3] to it[4] }.values.map { inLine ->
                val box = Rect()
                inLine.forEach { w ->
                    val (x, y, width, height) = w.subList(6, 10).map(String::toInt)
                    box.union(x, y, x + width, y + height)
                }
                Text.Line(inLine.joinToString(" ") { it[11] }, box)
            }
            Text.TextBlock(lines.joinToString("\n") { it.text }, lines)
        }
        return Text(blocks.joinToString("\n") { it.text }, blocks)
    }
}

class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val lines: List<Line>)
    class Line(val text: String, val boundingBox: Rect?)
}
