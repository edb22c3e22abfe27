/*
 * A Compose test that starts MainActivity behind the backend rule and checks the sign-in screen,
 * its link to account creation, and that capture("start") gives something of non-zero length.
 */
package com.JALDATO.showsourcing

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The program's start (README): the backend stand-in, then MainActivity, which shows sign-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * Order 0 sets up the backend before the activity rule at order 1 launches the app.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheSignInScreen() {
        rule.waitForText("Sign in")
        rule.onNodeWithText("New here? Create an account").assertExists()
        assertTrue(rule.capture("start").length() > 0)
    }
}
