/*
 * Compose tests for the Vendors tab. Before each test ann and bo join team-1, and three vendors
 * are seeded: v1 and v3 are ann's, v2 is bo's. One product of ann's is tied to v1. ann then signs
 * in and opens Vendors, and the wait for "3 vendors" makes sure the list has loaded. The cases
 * search and open details, add a vendor from a picked card and a camera card, edit ann's own
 * vendor and a teammate's, and delete. They read the server rows to check what was stored or left
 * alone.
 */
package com.JALDATO.showsourcing

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The Vendors tab: list, detail, adding from a business card, editing and deleting. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VendorsTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val team = "team-1"

    /**
     * Matching on both the label and a text action picks the input that carries that label.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    @Before
    fun seed() {
        val ann = backend.server.addUser("ann@example.com", "secret1", team)
        val bo = backend.server.addUser("bo@example.com", "secret1", team)
        backend.server.seed("vendors",
            buildJsonObject {
                put("id", "v1"); put("user_id", ann); put("team_id", team); put("name", "Acme Lamps")
                // Phones are objects with a number and e-mails are bare strings, the two shapes
                // the detail must show.
                put("phones", JsonArray(listOf(buildJsonObject { put("number", "+86 20 1234 5678") })))
                put("emails", JsonArray(listOf(JsonPrimitive("sales@acme.cn"))))
                put("notes", "Met at the fair")
            },
            buildJsonObject { put("id", "v2"); put("user_id", bo); put("team_id", team); put("name", "Bo Fans") },
            buildJsonObject { put("id", "v3"); put("user_id", ann); put("team_id", team); put("name", "Cool Desks") },
        )
        backend.server.seed("products", buildJsonObject {
            put("id", "p1"); put("user_id", ann); put("team_id", team); put("vendor", "Acme Lamps")
            // Only v1 has a product, which the delete case depends on.
            put("vendor_id", "v1"); put("category", "Desk lamp"); put("created_at", "2026-01-01T00:00:00Z")
        })
        rule.signIn("ann@example.com", "secret1")
        rule.onNodeWithText("Vendors").performClick()
        rule.waitForText("3 vendors")
    }

    @Test
    fun searchAndDetailWithItsProductThatOpensInProducts() {
        // Lower-case "fans" still finds Bo Fans, and the count turns singular for one result.
        rule.onNode(hasText("Search vendors") and hasSetTextAction()).performTextInput("fans")
        rule.waitForText("1 vendor")
        // With the search emptied there is a single text input, so the bare matcher finds it.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.onNodeWithText("Acme Lamps").performClick()
        rule.waitForText("sales@acme.cn")
        rule.onNodeWithText("+86 20 1234 5678").assertExists()
        rule.onNodeWithText("Met at the fair").assertExists()
        // The product row is found by its category; once Edit product appears, tapping it has
        // opened the product.
        rule.onNodeWithText("Desk lamp").performScrollTo().performClick()
        rule.waitUntil(WAIT) { rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Edit product")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun vendorIsAddedFromAPickedBusinessCard() {
        rule.onNodeWithText("Add vendor").performClick()
        rule.onNodeWithText("Choose card photos").performClick()
        // The card's lines carry labels such as "Contact:" and "Tel:", plus a web address that has
        // no field of its own.
        rule.answerPicker(cardPhoto(
            "Golden Harbor Trading Co., Ltd", "Contact: Lily Chen", "Tel: +86 755 8888 1234",
            "Email: lily@goldenharbor.cn", "www.goldenharbor.cn", "WeChat: lilychen88", "Address: 18 Harbor Road, Shenzhen",
        ))
        rule.waitForText("Move the corners onto the card")
        // Done inside the dialog keeps the corners where they are; the text fields fill only once
        // the card is read, hence the wait.
        rule.onNode(hasText("Done") and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(WAIT) {
            rule.onAllNodes(hasText("Golden Harbor Trading Co., Ltd") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
        }
        // The labels are dropped from what is filled in, so "Contact: Lily Chen" gives Lily Chen.
        assertEquals(listOf("Lily Chen", "lily@goldenharbor.cn", "lilychen88"),
            listOf("Contact person", "E-mail", "WeChat").map { label ->
                rule.onNode(hasText(label) and hasSetTextAction()).fetchSemanticsNode()
                    .config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text
            })
        // A second card, the back of the first, by the camera.
        rule.onNodeWithText("Add card photo").performClick()
        rule.onNodeWithText("Take card photo").performClick()
        rule.onNode(androidx.compose.ui.test.hasContentDescription("Take photos") and hasAnyAncestor(isDialog())).performClick()
        // The camera's answer is a second card image, which "Done (1)" counts.
        rule.answerCamera(cardPhoto("Golden Harbor", "Lamps and fans since 1998"))
        rule.waitForText("Done (1)")
        rule.onNodeWithText("Done (1)").performClick()
        rule.waitUntil(WAIT) {
            // Save stays disabled until the second card has been handled, so the wait is on its
            // enabled state.
            rule.onAllNodes(hasText("Save vendor") and androidx.compose.ui.test.isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Save vendor").performScrollTo().performClick()
        rule.waitForText("4 vendors")
        val row = backend.server.rows("vendors").single { it["name"] == JsonPrimitive("Golden Harbor Trading Co., Ltd") }
        // Two cards give two sets of crop coordinates and two stored photos.
        assertEquals(2, row.getValue("crop_coordinates").jsonArray.size)
        assertEquals(2, row.getValue("photos").jsonArray.size)
        // The photo URL ends with its storage path after /object/public/, and the server holds
        // bytes under that path, so the upload happened.
        assertNotNull(backend.server.file(row.getValue("photos").jsonArray[1].jsonPrimitive.content.substringAfter("/object/public/")))
    }

    @Test
    fun ownVendorIsEditedAndTeammatesIsRefused() {
        rule.onNodeWithText("Cool Desks").performClick()
        // Cool Desks is ann's own vendor.
        rule.onNodeWithContentDescription("Edit vendor").performClick()
        field("Company name").performTextReplacement("Cool Desks Ltd")
        // Typing into Phone adds the number, which the detail shows after saving.
        field("Phone").performTextInput("+86 21 5555 0000")
        rule.onNodeWithText("Save changes").performScrollTo().performClick()
        // The Back button appears again once the save has returned to the detail.
        rule.waitUntil(WAIT) { rule.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().isNotEmpty() }
        rule.waitForText("Cool Desks Ltd")
        rule.onNodeWithText("+86 21 5555 0000").assertExists()

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Bo Fans").performClick()
        rule.onNodeWithContentDescription("Edit vendor").performClick()
        // Bo Fans belongs to bo, so the server changes no row and the app reports that nothing was
        // saved.
        field("Company name").performTextReplacement("Mine now")
        rule.onNodeWithText("Save changes").performScrollTo().performClick()
        rule.waitForText("Not saved: you may only change your own vendors")
        // The server row keeps its old name.
        assertEquals(JsonPrimitive("Bo Fans"), backend.server.rows("vendors").single { it["id"] == JsonPrimitive("v2") }["name"])
    }

    @Test
    fun vendorWithProductsIsKeptAndOneWithoutIsDeleted() {
        rule.onNodeWithText("Acme Lamps").performClick()
        rule.onNodeWithText("Delete vendor").performScrollTo().performClick()
        // Acme Lamps still has p1, so the dialog names 1 product.
        rule.waitForText("This vendor still has products. Delete or move its 1 product first.")
        rule.onNode(hasText("Cancel") and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithContentDescription("Back").performClick()

        rule.onNodeWithText("Cool Desks").performClick()
        rule.onNodeWithText("Delete vendor").performScrollTo().performClick()
        // Cool Desks has no products, so it is deleted and the count drops to 2.
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("2 vendors")
        // v1 and v2 remain, in their seeded order.
        assertEquals(listOf("v1", "v2"), backend.server.rows("vendors").map { it["id"]!!.jsonPrimitive.content })
    }
}
