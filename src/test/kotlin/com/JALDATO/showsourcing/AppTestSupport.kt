package com.JALDATO.showsourcing

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onRoot
import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.StandInSupabase

/** Starts the stand-in backend on this machine and empties it before each test. */
class BackendRule : ExternalResource() {
    val server: StandInSupabase get() = StandInSupabase.shared()

    override fun before() {
        server.start()
        server.reset()
        // FileProvider keeps each authority's roots for the process, and Robolectric gives every
        // test a new data directory: forget the last test's roots.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        // A state write that lands as the last test ends leaves Compose's main dispatcher waiting
        // for a message that Robolectric dropped with that test's looper: post it again.
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        Handler(Looper.getMainLooper()).post(AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback")
            .apply { isAccessible = true }.get(main) as Runnable)
    }
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** How long a test waits for the app: long enough for a slow, busy machine. */
const val WAIT = 60_000L

fun AppRule.waitForText(text: String, substring: Boolean = false, timeout: Long = WAIT) {
    waitUntil(timeout) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

fun AppRule.waitGone(text: String, timeout: Long = WAIT) {
    waitUntil(timeout) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
}

/** Types into the text field labelled [label]. */
fun SemanticsNodeInteractionsProvider.type(label: String, text: String) {
    onNode(hasText(label) and hasSetTextAction()).performTextInput(text)
}

fun AppRule.signIn(email: String, password: String) {
    waitForText("Sign in")
    type("E-mail", email)
    type("Password", password)
    onNodeWithText("Sign in").performClick()
    waitForText("Products")
}

/** The screen as a person sees it: its texts printed, and a PNG under target/screens. */
fun AppRule.capture(name: String): File {
    println(onRoot(useUnmergedTree = true).printToString())
    val window = activity.window
    val view = window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    var done = false
    PixelCopy.request(window, bitmap, { done = true }, Handler(Looper.getMainLooper()))
    while (!done) shadowOf(Looper.getMainLooper()).idle()
    return File("target/screens/$name.png").apply {
        parentFile.mkdirs()
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** A business card as a camera would see it: dark text on a white card, on a grey table. */
fun cardPhoto(vararg lines: String): ByteArray {
    val image = java.awt.image.BufferedImage(1400, 1000, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    g.color = java.awt.Color(120, 120, 120)
    g.fillRect(0, 0, 1400, 1000)
    g.color = java.awt.Color.WHITE
    g.fillRect(150, 150, 1100, 700)
    g.color = java.awt.Color.BLACK
    g.font = java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 38)
    lines.forEachIndexed { i, line -> g.drawString(line, 200, 240 + i * 80) }
    g.dispose()
    val out = java.io.ByteArrayOutputStream()
    javax.imageio.ImageIO.write(image, "jpg", out)
    return out.toByteArray()
}

/** Answers the next activity the app started for a result, as that activity would. */
private fun AppRule.answer(result: (android.content.Intent) -> android.content.Intent) {
    val shadow = shadowOf(activity)
    var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
    waitUntil(WAIT) { request = shadow.nextStartedActivityForResult; request != null }
    val data = result(request!!.intent)
    runOnIdle { shadow.receiveResult(request!!.intent, android.app.Activity.RESULT_OK, data) }
}

/** Answers the system camera's intent with [jpeg], written where the app asked for the picture. */
fun AppRule.answerCamera(jpeg: ByteArray) = answer { intent ->
    val output = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri::class.java)!!
    File(activity.cacheDir, "camera/" + output.lastPathSegment).writeBytes(jpeg)
    android.content.Intent()
}

/** Answers the photo picker with [jpeg] as the one picked image. */
fun AppRule.answerPicker(jpeg: ByteArray) = answer {
    val file = File(activity.cacheDir, "picked.jpg").apply { writeBytes(jpeg) }
    android.content.Intent().setData(android.net.Uri.fromFile(file))
}
