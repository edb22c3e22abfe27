/*
 * Robolectric tests, with native graphics so bitmaps are really drawn and decoded, that check the
 * rules under the app's jobs against a backend server each test can fill, stop and start. Every
 * case but the chips one runs its suspend calls through turning. turning waits on a coroutine on
 * the IO pool while idling the main looper, so app code that posts to the main thread can still
 * finish. The outbox case depends on its order of calls: seed a row, queue drafts, flush, and
 * switch the server off and on between flushes. Chips are computed from plain rows with no server
 * at all.
 */
package com.JALDATO.showsourcing

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.JALDATO.showsourcing.poc.Backend
import com.JALDATO.showsourcing.poc.CardReader
import com.JALDATO.showsourcing.poc.Chips
import com.JALDATO.showsourcing.poc.Offline
import com.JALDATO.showsourcing.poc.ProductRow
import com.JALDATO.showsourcing.poc.TeamData
import com.JALDATO.showsourcing.poc.VendorRow
import com.JALDATO.showsourcing.poc.friendly
import java.net.ConnectException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The rules the jobs rest on: the outbox's retries, the team defaults, the chips, card reading. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    /**
     * The rule's server is where each test adds users and rows and reads back what the app wrote.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * Every draft is the same except for the vendor, so the outbox cases tell entries apart by the
     * id given to Offline.add.
     */
    private fun draft(vendor: String) = Backend.Draft(
        null, vendor, 1.0, "USD", "FOB", "Lighting", 0.2, 70000, 0, null, emptyList(), emptyList(),
        "", "", "", emptyMap(), emptyList(), null, emptyList(), emptyList(),
    )

    /** Runs [block] off the main thread while the main looper turns, as the app's callbacks need. */
    private fun <T> turning(block: suspend () -> T): T {
        // The block runs on the IO pool because the test thread must stay free to idle the main
        // looper; awaiting it directly here could hang while main-thread work sits unrun.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        while (!result.isCompleted) {
            // Each pass runs what is queued on the main looper, then sleeps 5 ms so the loop does
            // not spin while the block waits on the network.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The block is already complete, so this returns at once; await rethrows whatever the
        // block threw, so a failed assertion inside it fails the test.
        return runBlocking { result.await() }
    }

    @Test
    fun outboxCountsADuplicateAsSentAndKeepsWhatFailed() = turning {
        val ann = backend.server.addUser("ann@example.com", "secret1")
        Backend.signIn("ann@example.com", "secret1")
        // p1 is already on the server before it is queued, so sending it from the outbox hits an
        // existing id.
        backend.server.seed("products", buildJsonObject { put("id", "p1"); put("user_id", ann); put("vendor", "Sent before") })
        Offline.add("p1", draft("Sent before"))
        // flush gives the number of entries still waiting: the duplicate is refused by the server
        // yet leaves the outbox, so 0 remain.
        assertEquals(0, Offline.flush())
        // The refused insert left no second copy.
        assertEquals(1, backend.server.rows("products").size)

        // With the port closed every send fails, so both new entries stay and flush reports 2.
        backend.server.stop()
        Offline.add("p2", draft("No signal"))
        Offline.add("p3", draft("After it"))
        assertEquals(2, Offline.flush())
        // The entries that failed stay in the order they were added.
        assertEquals(listOf("p2", "p3"), Offline.pending().map { it.id })
        backend.server.start()
        // Once the server is back, the same entries go through and nothing is left.
        assertEquals(0, Offline.flush())
        // The server keeps rows in insertion order, so p2 before p3 shows the outbox sends in the
        // order it was filled.
        assertEquals(listOf("p1", "p2", "p3"), backend.server.rows("products").map { (it["id"] as JsonPrimitive).content })
    }

    @Test
    fun teamDefaultsFallBackPerField() = turning {
        val ann = backend.server.addUser("ann@example.com", "secret1")
        Backend.signIn("ann@example.com", "secret1")
        val profiles = backend.server.rows("profiles")
        // addUser made ann's profile the only row, so index 0 is hers; the settings are written
        // there after sign-in, and defaults() reads them on its own fetch.
        profiles[0] = JsonObject(profiles[0] + ("settings" to buildJsonObject {
            put("display", buildJsonObject {
                put("defaultPriceTerm", "XYZ"); put("defaultMOQ", "250"); put("keepLastVendor", true)
            })
        }))
        val defaults = TeamData.defaults()
        // Each field falls back alone: the unknown term XYZ gives FOB, the text 250 becomes the
        // number 250, keepLastVendor is taken as sent, and the two fields not sent take false and
        // 0.2.
        assertEquals(listOf<Any>("FOB", 250L, true, false, 0.2), listOf(defaults.priceTerm, defaults.moq, defaults.keepVendor, defaults.keepCategory, defaults.packagePrice))
        // Reading the defaults leaves the signed-in user as the one addUser created.
        assertEquals(ann, Backend.userId)
    }

    @Test
    fun chipsOfferUsedVendorsAndRankedValues() {
        val vendors = listOf(VendorRow("v1", "Acme"), VendorRow("v2", "Unused"))
        val products = listOf(
            ProductRow("a", vendorId = "v1", category = "Fans", tags = listOf("new"), coo = listOf("China")),
            ProductRow("b", category = "Lamps", tags = listOf("new", "led")),
            ProductRow("c", category = "Lamps", coo = listOf("Vietnam")),
        )
        val chips = Chips.from(products, vendors, null)
        // v2 is in the vendor list but no product points to it, so only Acme is offered.
        assertEquals(listOf("Acme"), chips.vendors.map { it.name })
        // Lamps is used twice and Fans once, so Lamps ranks first even though Fans comes first in
        // the rows.
        assertEquals(listOf("Lamps", "Fans"), chips.categories)
        // Tags rank the same way: new twice, led once.
        assertEquals(listOf("new", "led"), chips.tags)
        // China and Vietnam are used once each; this order fits both first use and alphabetical
        // order, so this case does not settle how ties rank.
        assertEquals(listOf("China", "Vietnam"), chips.coo)
    }

    @Test
    fun cardReadingSortsUnlabelledLinesAndFindsNoTextOnABlankCard() = turning {
        val jpeg = cardPhoto(
            "Sunrise Fan Factory", "Wang Wei", "wang@sunrisefans.com", "+86 138 0013 8000", "No. 5 Industrial Road, Foshan",
        )
        val card = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        // The printed lines carry no labels such as Tel or Email, yet each one lands in its own
        // field.
        val fields = CardReader.read(listOf(card))!!
        assertEquals(listOf("Sunrise Fan Factory", "Wang Wei", "wang@sunrisefans.com", "+86 138 0013 8000", "No. 5 Industrial Road, Foshan"),
            listOf(fields.name, fields.contact, fields.email, fields.phone, fields.address))
        // A plain white 600 by 400 bitmap yields no text, and read then gives null rather than
        // empty fields.
        val blank = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        assertNull(CardReader.read(listOf(blank)))
        // The ConnectException is the cause, not the exception thrown, so friendly has to look
        // through the cause chain to reach "No signal".
        assertEquals("No signal", friendly(RuntimeException("wrapped", ConnectException("refused"))))
    }
}
