/*
 * Exercises the Products tab against data seeded before each test: one team text field and three
 * products, two owned by the signed-in user and one by a teammate, all with the same price and
 * custom field value. Sign-in waits for the count text, so each test starts with all three
 * products listed. The tests cover narrowing by search, chip and view mode, and opening a detail
 * with its photo viewer. They also cover deleting, including the refusals for another user's
 * product and for an unreachable server.
 */
package com.JALDATO.showsourcing

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The Products tab, a product's detail, and deleting a product. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProductsTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val team = "team-1"

    @Before
    fun seed() {
        val ann = backend.server.addUser("ann@example.com", "secret1", team)
        val bo = backend.server.addUser("bo@example.com", "secret1", team)
        backend.server.seed("custom_fields", buildJsonObject {
            put("id", "f1"); put("team_id", team); put("name", "Voltage"); put("kind", "text")
        })
        // Each product gets fob 2.5, a custom field value under F1, and one public photo URL for
        // each name given.
        fun product(id: String, owner: String, vendor: String, category: String, created: String, vararg photos: String) =
            buildJsonObject {
                put("id", id); put("user_id", owner); put("team_id", team); put("vendor", vendor)
                put("category", category); put("created_at", created); put("fob", 2.5)
                put("photos", JsonArray(photos.map { JsonPrimitive(backend.server.url + "/storage/v1/object/public/photos/$it") }))
                put("custom_fields", buildJsonObject { put("F1", "220V") })
            }
        backend.server.seed("products",
            product("p1", ann, "Acme Lamps", "Lighting", "2026-01-03T00:00:00Z", "a.jpg", "b.jpg"),
            product("p2", bo, "Bo Fans", "Cooling", "2026-01-02T00:00:00Z"),
            product("p3", ann, "Cool Desks", "Furniture", "2026-01-01T00:00:00Z"),
        )
        rule.signIn("ann@example.com", "secret1")
        rule.waitForText("3 products")
    }

    @Test
    fun searchChipsAndListNarrowTheTeamsProducts() {
        rule.onNodeWithText("Bo Fans").assertExists()
        // The search ignores case, so "lamp" matches one product.
        rule.onNode(hasText("Search products") and hasSetTextAction()).performTextInput("lamp")
        rule.waitForText("1 product")
        rule.onNodeWithText("Acme Lamps").assertExists()
        // The search field is the only text field, so typing appends to it: "lampx" matches none.
        rule.onNode(hasSetTextAction()).performTextInput("x")
        rule.waitForText("0 products")
        // Switching to the list view flips the toggle's description to Show as grid, which is
        // checked below.
        rule.onNodeWithContentDescription("Show as list").performClick()
        // Clearing the search restores all three products, and the list view shows the same count.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.waitForText("3 products")
        rule.onNodeWithContentDescription("Show as grid").assertExists()
        // Tapping the Cooling category chip leaves only the teammate's product.
        rule.onNodeWithText("Cooling").performScrollTo().performClick()
        rule.waitForText("1 product")
        rule.onNodeWithText("Bo Fans").assertExists()
    }

    @Test
    fun detailShowsPhotosFieldsAndCustomFields() {
        rule.onNodeWithText("Acme Lamps").performClick()
        rule.waitForText("Voltage")
        rule.onNodeWithText("220V").assertExists()
        // No currency is seeded, and fob 2.5 shows as USD 2.50, with two decimals after the
        // currency code.
        rule.onNodeWithText("USD 2.50").assertExists()
        // A photo tile is a clickable node with neither text nor a content description.
        val photo = SemanticsMatcher("a photo tile") {
            SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config &&
                SemanticsProperties.ContentDescription !in it.config
        }
        assertEquals(2, rule.onAllNodes(photo).fetchSemanticsNodes().size)
        // Opening the second tile shows the viewer on photo 2.
        rule.onAllNodes(photo)[1].performClick()
        rule.waitForText("Close photos")
        rule.onNodeWithText("2").assertExists()
        rule.onNodeWithText("Close photos").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("3 products")
    }

    @Test
    fun ownProductIsDeletedAndTeammatesIsRefused() {
        rule.onNodeWithText("Bo Fans").performClick()
        rule.onNodeWithText("Delete").performScrollTo().performClick()
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // Deleting a teammate's product is refused, and all three rows remain.
        rule.waitForText("Not deleted: you may only delete your own products")
        assertEquals(3, backend.server.rows("products").size)

        // With the server stopped, the same delete fails with the app's no-signal message;
        // starting the server again lets the rest of the test run.
        backend.server.stop()
        rule.onNodeWithText("Delete").performScrollTo().performClick()
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("Not deleted: No signal")
        backend.server.start()

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Acme Lamps").performClick()
        rule.onNodeWithText("Delete").performScrollTo().performClick()
        rule.onNodeWithText("Delete this product for the whole team?").assertExists()
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("2 products")
        assertEquals(0, rule.onAllNodesWithText("Acme Lamps").fetchSemanticsNodes().size)
        // toString gives the JSON string with its quotes, which trim removes before the ids are
        // compared.
        assertEquals(listOf("p2", "p3"), backend.server.rows("products").map { it["id"].toString().trim('"') })
    }
}
