/*
 * Drives the whole app under Robolectric against the backend that BackendRule starts and empties,
 * then reads the saved rows back from that server. The first test seeds a status and a venue,
 * takes one product photo and one business card through the answered camera intent, fills every
 * form field and checks each column of the single saved product. The second test seeds two
 * products in one team. It checks that editing keeps the remaining saved photo in order and that
 * saving a teammate's product is refused.
 */
package com.JALDATO.showsourcing

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Creating a product with the camera and a business card, and editing one. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateProductTest {
    /**
     * Order 0 makes the backend the outer rule, so the server is running and empty before the
     * activity rule launches the app.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val team = "team-1"

    /**
     * Limits the match to nodes inside a dialog, so a node elsewhere with the same description is
     * not picked.
     */
    private fun inDialog(description: String) = hasContentDescription(description) and hasAnyAncestor(isDialog())

    /**
     * Finds a text field whose label or contents include the given text.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    @Test
    fun newProductWithPhotoAndCardIsSentWithEveryField() {
        backend.server.addUser("ann@example.com", "secret1", team)
        // The seeded status and venue names are what the form offers and what the saved row must
        // carry.
        backend.server.seed("team_statuses", buildJsonObject { put("id", "s1"); put("team_id", team); put("name", "Sampling") })
        backend.server.seed("team_venues", buildJsonObject { put("id", "v1"); put("team_id", team); put("name", "Canton Fair") })
        rule.signIn("ann@example.com", "secret1")
        rule.onNodeWithText("Create").performClick()

        rule.onNodeWithText("Take photos").performClick()
        rule.onNode(inDialog("Take photos")).performClick()
        // answerCamera writes the generated JPEG where the camera intent asked, and Done (1)
        // confirms that one photo was taken.
        rule.answerCamera(cardPhoto("A desk lamp"))
        rule.waitForText("Done (1)")
        rule.onNodeWithText("Done (1)").performClick()
        // One remove button means one photo reached the form.
        rule.waitUntil(WAIT) { rule.onAllNodes(hasContentDescription("Remove photo 1")).fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("Scan business card").performClick()
        rule.onNode(inDialog("Take photos")).performClick()
        rule.answerCamera(cardPhoto(
            "Golden Harbor Trading Co., Ltd", "Contact: Lily Chen", "Tel: +86 755 8888 1234",
            "Email: lily@goldenharbor.cn", "www.goldenharbor.cn", "WeChat: lilychen88", "Address: 18 Harbor Road, Shenzhen",
        ))
        rule.waitForText("Done (1)")
        rule.onNodeWithText("Done (1)").performClick()
        // The card's first line appearing on screen shows the scanned text was read into the form;
        // the row's vendor is checked against it below.
        rule.waitForText("Golden Harbor Trading Co., Ltd")

        field("Price (FOB)").performTextInput("3.25")
        rule.onNodeWithText("EUR").performScrollTo().performClick()
        rule.onNodeWithText("CIF").performScrollTo().performClick()
        field("Category *").performTextInput("Lighting")
        field("Package").performTextReplacement("0.5")
        field("Tariff %").performTextInput("7.5")
        field("MOQ").performTextReplacement("500")
        field("Ctnr qty").performTextReplacement("12000")
        // Picks the eighth text field by position, so adding or moving a field above it changes
        // which one receives the tag.
        rule.onAllNodes(hasSetTextAction())[7].performTextInput("LED")
        // Clicks the clickable node inside the field that now holds LED; the unmerged tree is
        // needed to reach a child of the field.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasText("LED") and hasSetTextAction()), useUnmergedTree = true).performClick()
        field("All Specs, Model, Description...").performScrollTo().performTextInput("Warm white, 5W")
        rule.onNodeWithText("Canton Fair").performClick()
        rule.onNodeWithText("Sampling").performClick()
        rule.onNodeWithText("Save product").performScrollTo().performClick()
        rule.waitForText("Saved")

        // single fails unless exactly one product row was written.
        val row = backend.server.rows("products").single()
        fun text(key: String) = row.getValue(key).jsonPrimitive.content
        assertEquals("Golden Harbor Trading Co., Ltd", text("vendor"))
        // Expected values pair by position with the column keys on the next line, all read as
        // text.
        assertEquals(listOf("3.25", "EUR", "CIF", "Lighting", "0.5", "500", "12000", "Canton Fair", "Sampling", "Warm white, 5W"),
            listOf("fob", "currency", "price_term", "category", "package", "moq", "container_qty", "venue", "status", "specs").map(::text))
        // The form takes a percentage and the row holds a fraction: 7.5 typed becomes 0.075,
        // compared within 1e-9.
        assertEquals(0.075, text("tariff_override").toDouble(), 1e-9)
        assertEquals(listOf("LED"), row.getValue("tags").jsonArray.map { it.jsonPrimitive.content })
        val card = row.getValue("card").jsonObject
        assertEquals("Lily Chen", card.getValue("contact").jsonPrimitive.content)
        assertEquals("lily@goldenharbor.cn", card.getValue("email").jsonPrimitive.content)
        assertEquals(1, row.getValue("card_quads").jsonArray.size)
        val photo = row.getValue("photos").jsonArray.single().jsonPrimitive.content
        // Public URLs are cut after /object/public/ to get the storage path, so a URL ending in
        // /object/public/photos/x.jpg yields photos/x.jpg, and a file must exist there.
        assertNotNull(backend.server.file(photo.substringAfter("/object/public/")))
        assertNotNull(backend.server.file(row.getValue("card_photos").jsonArray.single().jsonPrimitive.content.substringAfter("/object/public/")))

        // The form is ready for the next product, and the new one is in the Products tab.
        assertEquals(0, rule.onAllNodes(hasText("Lighting") and hasSetTextAction()).fetchSemanticsNodes().size)
        rule.onNodeWithText("Products").performClick()
        rule.waitForText("Golden Harbor Trading Co., Ltd")
    }

    @Test
    fun editKeepsChosenPhotosAndTeammatesProductIsRefused() {
        val ann = backend.server.addUser("ann@example.com", "secret1", team)
        val bo = backend.server.addUser("bo@example.com", "secret1", team)
        // Builds photo URLs in the public form that products store, so seeded photos and saved
        // photos compare equal.
        fun url(name: String) = JsonPrimitive(backend.server.url + "/storage/v1/object/public/photos/$name")
        // Only the first product belongs to the signed-in user and has two saved photos; the
        // second belongs to the teammate.
        backend.server.seed("products",
            buildJsonObject {
                put("id", "p1"); put("user_id", ann); put("team_id", team); put("vendor", "Acme Lamps")
                put("created_at", "2026-01-02T00:00:00Z"); put("category", "Lighting")
                put("photos", JsonArray(listOf(url("a.jpg"), url("b.jpg"))))
            },
            buildJsonObject {
                put("id", "p2"); put("user_id", bo); put("team_id", team); put("vendor", "Bo Fans")
                put("created_at", "2026-01-01T00:00:00Z")
            },
        )
        rule.signIn("ann@example.com", "secret1")
        rule.waitForText("Acme Lamps")
        rule.onNodeWithText("Acme Lamps").performClick()
        rule.onNodeWithContentDescription("Edit product").performClick()
        rule.waitForText("Save changes")
        assertTrue(rule.onAllNodes(hasText("Lighting") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty())
        // Sends the click action straight to the node instead of injecting a touch.
        rule.onNodeWithContentDescription("Remove saved photo 1").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Take photos").performClick()
        rule.onNode(inDialog("Take photos")).performClick()
        rule.answerCamera(cardPhoto("A new lamp photo"))
        rule.waitForText("Done (1)")
        rule.onNodeWithText("Done (1)").performClick()
        rule.onNodeWithText("Save changes").performScrollTo().performClick()
        rule.waitGone("Edit product")
        val photos = backend.server.rows("products").first { it["id"] == JsonPrimitive("p1") }.getValue("photos").jsonArray
        // Two saved photos, minus the removed first one, plus the new upload, leaves two, with the
        // kept second photo now first.
        assertEquals(2, photos.size)
        assertEquals(url("b.jpg"), photos[0])
        rule.waitForText("Acme Lamps")

        // Back on the list, the teammate's product is opened and saved unchanged to check the
        // refusal.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Bo Fans").performClick()
        rule.onNodeWithContentDescription("Edit product").performClick()
        rule.onNodeWithText("Save changes").performScrollTo().performClick()
        rule.waitForText("Not saved: you may only change your own products")
        rule.onNodeWithText("Back").performClick()
        rule.waitForText("Bo Fans")
    }
}
