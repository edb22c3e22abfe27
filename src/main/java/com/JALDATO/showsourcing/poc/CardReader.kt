package com.JALDATO.showsourcing.poc

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Reads business cards into [CardFields]: the text recognizer reads each (cropped) card, and the
 * lines are sorted into company, contact, e-mail, phone, website, WeChat and address by their
 * labels and shapes. The first card that has a value gives it.
 */
object CardReader {
    private val recognizer by lazy {
        TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
    }

    private val email = Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")
    private val website = Regex("((https?://)|(www\\.))[^\\s,;]+", RegexOption.IGNORE_CASE)
    private val phone = Regex("\\+?\\(?\\d[\\d\\s()-]{6,}\\d")
    private val label = Regex("^[\\p{L} .-]{1,16}[:：]\\s*")
    private val wechat = Regex("wechat|weixin|微信", RegexOption.IGNORE_CASE)
    private val address = Regex("address|addr|地址|road|rd\\.|street|st\\.|avenue|district|zone|building|floor|路|号|区|省|市", RegexOption.IGNORE_CASE)
    private val company = Regex("co\\.|ltd|limited|company|corp|inc\\b|factory|industr|trading|manufactur|group|公司|厂|集团", RegexOption.IGNORE_CASE)
    private val contact = Regex("^(contact|name|attn|联系人|姓名)", RegexOption.IGNORE_CASE)

    /** Null when no card has any text. */
    suspend fun read(bitmaps: List<Bitmap>): CardFields? {
        val cards = bitmaps.map { b -> lines(b) }.filter { it.isNotEmpty() }
        if (cards.isEmpty()) return null
        val fields = cards.map(::fields)
        fun pick(f: (CardFields) -> String) = fields.map(f).firstOrNull { it.isNotBlank() }.orEmpty()
        return CardFields(
            name = pick { it.name }, contact = pick { it.contact }, email = pick { it.email },
            phone = pick { it.phone }, website = pick { it.website }, wechat = pick { it.wechat },
            address = pick { it.address },
        )
    }

    private suspend fun lines(b: Bitmap): List<String> = suspendCancellableCoroutine { cont ->
        recognizer.process(InputImage.fromBitmap(b, 0))
            .addOnSuccessListener { text: Text ->
                cont.resume(text.textBlocks.flatMap { it.lines }.map { it.text.trim() }.filter { it.isNotEmpty() })
            }
            .addOnFailureListener { cont.resumeWithException(it) }
    }

    private fun fields(lines: List<String>): CardFields {
        val used = mutableSetOf<String>()
        fun take(test: (String) -> Boolean, value: (String) -> String?): String {
            for (l in lines) if (l !in used && test(l)) value(l)?.let { used += l; return it.trim() }
            return ""
        }
        val mail = take({ email.containsMatchIn(it) }) { email.find(it)?.value }
        val web = take({ website.containsMatchIn(it) }) { website.find(it)?.value }
        val chat = take({ wechat.containsMatchIn(it) }) { it.replace(label, "").replace(wechat, "").trim(' ', ':', '：') }
        val tel = take({ phone.containsMatchIn(it) && !address.containsMatchIn(it.replace(label, "")) }) { phone.find(it)?.value }
        val addr = take({ address.containsMatchIn(it) }) { it.replace(label, "") }
        val firm = take({ company.containsMatchIn(it) }) { it }.ifEmpty { take({ true }) { it } }
        val person = take({ contact.containsMatchIn(it) }) { it.replace(label, "") }
            .ifEmpty { take({ l -> l.none(Char::isDigit) && l.length <= 30 }) { it } }
        return CardFields(
            name = firm, contact = person, email = mail,
            phone = tel, website = web, wechat = chat, address = addr,
        )
    }
}
