package com.JALDATO.showsourcing

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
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
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.StandInSupabase

/** Starts the stand-in backend on this machine and empties it before each test. */
class BackendRule : ExternalResource() {
    val server: StandInSupabase get() = StandInSupabase.shared()

    override fun before() {
        server.start()
        server.reset()
    }
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun AppRule.waitForText(text: String, substring: Boolean = false, timeout: Long = 20_000) {
    waitUntil(timeout) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

fun AppRule.waitGone(text: String, timeout: Long = 20_000) {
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
