/*
 * Compose tests for the Alerts tab, the team defaults on Settings, and team-wide data shown with
 * products. Each test puts ann in team-1 with one product, seeds the tables the case needs, signs
 * in, and works the screens. Several tests then read the server's rows to check what the app
 * wrote. Defaults live under settings.display in the profile row, and the defaults case restarts
 * the activity to show they load again.
 */
package com.JALDATO.showsourcing

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Alerts, the team's defaults in Settings, and the team data that the other tabs use. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeamTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * addUser and the seeded rows share this id, which lets ann see team rows that carry no user
     * of hers.
     */
    private val team = "team-1"

    /**
     * The product belongs to owner inside the team and carries two custom values under the keys F1
     * and F2.
     */
    private fun product(owner: String) = buildJsonObject {
        put("id", "p1"); put("user_id", owner); put("team_id", team); put("vendor", "Acme Lamps")
        put("custom_fields", buildJsonObject { put("F1", "220V"); put("F2", "old value") })
    }

    @Test
    fun alertsAreMarkedReadOpenTheirProductAndAreDeleted() {
        val ann = backend.server.addUser("ann@example.com", "secret1", team)
        backend.server.seed("products", product(ann))
        // a1 is unread and points at p1; a2 is already read, has no title and is one day older.
        backend.server.seed("notifications",
            buildJsonObject {
                put("id", "a1"); put("user_id", ann); put("title", "Price dropped"); put("body", "Acme Lamps is cheaper")
                put("product_id", "p1"); put("created_at", "2026-01-02T00:00:00Z")
            },
            buildJsonObject { put("id", "a2"); put("user_id", ann); put("is_read", true); put("created_at", "2026-01-01T00:00:00Z") },
        )
        rule.signIn("ann@example.com", "secret1")
        rule.onNodeWithText("Alerts").performClick()
        rule.waitForText("Price dropped")
        // a2 has no title, and the test takes the row reading "Alert" as a2's row.
        rule.onNodeWithText("Alert").assertExists()
        // Only a1 is unread, hence the count of 1.
        rule.onNodeWithText("Mark all read (1)").performClick()
        rule.waitGone("Mark all read (1)")
        // The read flag reached the server row, not only the screen.
        assertEquals(JsonPrimitive(true), backend.server.rows("notifications").single { it["id"] == JsonPrimitive("a1") }["is_read"])

        // The second Delete button is a2's, as the wait below for "Alert" to disappear confirms.
        rule.onAllNodesWithContentDescription("Delete")[1].performClick()
        rule.waitGone("Alert")
        // Only a1 is left on the server.
        assertEquals(1, backend.server.rows("notifications").size)

        // Opening the alert follows its product_id to p1's detail, which offers Edit product.
        rule.onNodeWithText("Price dropped").performClick()
        rule.waitForText("Acme Lamps")
        rule.onNodeWithContentDescription("Edit product").assertExists()
    }

    @Test
    fun savedDefaultsPrefillTheNextProduct() {
        val ann = backend.server.addUser("ann@example.com", "secret1", team)
        backend.server.seed("products", product(ann))
        // ann's profile is the only one, so it sits at index 0, where it is replaced below; the
        // single() call further on relies on this too.
        val profile = backend.server.rows("profiles").single { it["id"] == JsonPrimitive(ann) }
        backend.server.rows("profiles")[0] = JsonObject(profile + ("settings" to buildJsonObject {
            // Only two defaults are stored before sign-in: package 0.3 and country Vietnam.
            put("display", buildJsonObject { put("defaultPackage", 0.3); put("defaultCOO", "Vietnam") })
        }))
        rule.signIn("ann@example.com", "secret1")
        rule.onNodeWithText("Settings").performClick()
        // Seeing 0.3 shows that Settings has loaded the stored defaults.
        rule.waitForText("0.3")
        rule.onNodeWithText("ShowSourcing 1.0", substring = true).performScrollTo()
        rule.onNode(hasText("MOQ") and hasSetTextAction()).performTextReplacement("250")
        // The first toggle on this screen is the one saved as keepLastVendor, as the check below
        // shows.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onNodeWithText("Save settings").performScrollTo().performClick()
        rule.waitForText("Settings saved")
        // The two stored defaults are still there next to the two just changed, so the save merges
        // into display rather than replacing it; trimming quotes makes a JSON string and a bare
        // value compare alike.
        val display = backend.server.rows("profiles").single()["settings"]!!.jsonObject["display"]!!.jsonObject
        assertEquals(listOf("0.3", "Vietnam", "250", "true"),
            listOf("defaultPackage", "defaultCOO", "defaultMOQ", "keepLastVendor").map { display[it].toString().trim('"') })
        // A new start loads the saved defaults; the product shows once the team data has loaded.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Acme Lamps")
        rule.onNodeWithText("Create").performClick()
        // The MOQ can show only after the defaults have loaded, hence a wait rather than a direct
        // check.
        rule.waitUntil(WAIT) { rule.onAllNodes(hasText("250") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("0.3") and hasSetTextAction()).assertExists()
        rule.onNodeWithText("Vietnam").performScrollTo()
        rule.onNodeWithText("Settings").performClick()
        // The toggle set before the restart is still on.
        rule.onAllNodes(isToggleable())[0].performScrollTo().assertIsOn()
        rule.onNodeWithText("Save settings").performScrollTo().performClick()
        // Saving the same values again changes nothing, and the screen says so.
        rule.waitForText("Nothing changed")
    }

    @Test
    fun teamDataFeedsTheTabsAndAPartThatFailsFallsBack() {
        val ann = backend.server.addUser("ann@example.com", "secret1", team)
        backend.server.seed("products", product(ann))
        // f1 is a live text field; f2 has archived_at and must not be shown.
        backend.server.seed("custom_fields",
            buildJsonObject { put("id", "f1"); put("team_id", team); put("name", "Voltage"); put("kind", "text") },
            buildJsonObject {
                put("id", "f2"); put("team_id", team); put("name", "Retired field"); put("kind", "text")
                put("archived_at", "2026-01-01T00:00:00Z")
            },
        )
        // A status row the app cannot read makes that part fail; venues still arrive.
        backend.server.seed("team_statuses", buildJsonObject { put("id", "s1"); put("team_id", team) })
        backend.server.seed("team_venues", buildJsonObject { put("id", "v1"); put("team_id", team); put("name", "Canton Fair") })
        rule.signIn("ann@example.com", "secret1")
        rule.waitForText("Acme Lamps")
        rule.onNodeWithText("Acme Lamps").performClick()
        rule.waitForText("Voltage")
        // The archived field has no node at all.
        assertEquals(0, rule.onAllNodes(hasText("Retired field")).fetchSemanticsNodes().size)
        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Canton Fair").performScrollTo()
        // With the statuses part failing, the form has no Status part, while venues still fill in.
        assertEquals(0, rule.onAllNodes(hasText("Status")).fetchSemanticsNodes().size)
    }
}
