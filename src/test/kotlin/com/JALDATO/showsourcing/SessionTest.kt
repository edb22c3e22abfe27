/*
 * Compose UI tests that drive MainActivity through sign-in, sign-up with a mailed code, sign-out
 * and offline use. The backend rule has order 0, so JUnit applies it outside the activity rule and
 * the server is ready before the activity starts. Tests seed the users and rows they need, act
 * through the screen, and where it matters check what reached the server.
 */
package com.JALDATO.showsourcing

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Sign in, create an account, sign out, and working without a connection. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun wrongPasswordIsRefusedThenTheRightOneSignsIn() {
        backend.server.addUser("ann@example.com", "secret1")
        rule.waitForText("Sign in")
        rule.type("E-mail", "ann@example.com")
        rule.type("Password", "wrong")
        rule.onNodeWithText("Sign in").performClick()
        // The server's message is awaited as a substring, so the app may wrap it in words of its
        // own.
        rule.waitForText("Invalid login credentials", substring = true)
        // A refused sign-in stays on the sign-in screen.
        rule.onNodeWithText("Sign in").assertExists()
        // The field still holds "wrong", so its text is replaced rather than typed onto.
        // hasSetTextAction picks the input itself, not other nodes that show the word Password.
        rule.onNode(hasText("Password") and hasSetTextAction()).performTextReplacement("secret1")
        rule.onNodeWithText("Sign in").performClick()
        // Products only appears once a session exists.
        rule.waitForText("Products")
    }

    @Test
    fun newAccountIsSignedInWithTheMailedCode() {
        rule.waitForText("Sign in")
        rule.onNodeWithText("New here? Create an account").performClick()
        rule.type("E-mail", "bo@example.com")
        rule.type("Password", "secret1")
        rule.onNodeWithText("Create account").performClick()
        rule.waitForText("We sent a code to bo@example.com")
        // Resending makes a new code, and the server keeps only the last code for each address, so
        // the code read below is the one that verifies.
        rule.onNodeWithText("Send a new code").performClick()
        rule.waitForText("A new code was sent")
        rule.type("Code", backend.server.mailedCodes.getValue("bo@example.com"))
        rule.onNodeWithText("Verify").performClick()
        rule.waitForText("Products")
    }

    @Test
    fun signOutReturnsToSignIn() {
        backend.server.addUser("ann@example.com", "secret1")
        rule.signIn("ann@example.com", "secret1")
        rule.onNodeWithText("Settings").performClick()
        rule.waitForText("ann@example.com")
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForText("Sign in")
    }

    @Test
    fun withoutSignalTheSavedListsShowAndTheOutboxWaits() {
        val ann = backend.server.addUser("ann@example.com", "secret1")
        backend.server.seed("products", buildJsonObject {
            put("id", "p1"); put("user_id", ann); put("vendor", "Acme Lamps"); put("created_at", "2026-01-01T00:00:00Z")
        })
        rule.signIn("ann@example.com", "secret1")
        rule.waitForText("Acme Lamps")
        // Stopping the server and recreating the activity makes the app load again with no
        // connection, so the list has to come from what the phone saved.
        backend.server.stop()
        rule.activityRule.scenario.recreate()
        rule.waitForText("Offline: showing what was saved on this phone (No signal)")
        rule.waitForText("Acme Lamps")
        rule.onNodeWithText("Create").performClick()
        // The first text input on the create form takes the vendor name.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Bright Fans")
        rule.onNodeWithText("Save product").performScrollTo().performClick()
        // The save is queued in the outbox instead of failing.
        rule.waitForText("Saved on this phone, waiting for signal")
        rule.onNodeWithText("Products").performClick()
        rule.waitForText("Waiting for signal")
        backend.server.start()
        // With the server back, recreating the activity lets the app send the waiting product,
        // after which the waiting note goes away.
        rule.activityRule.scenario.recreate()
        rule.waitGone("Waiting for signal")
        rule.waitForText("Bright Fans")
        // toString of a JSON string keeps its quotes, hence the trim; both lists are sorted so
        // only which vendors exist counts, not row order.
        assertEquals(listOf("Bright Fans", "Acme Lamps").sorted(), backend.server.rows("products").map { it["vendor"].toString().trim('"') }.sorted())
    }
}
