package com.JALDATO.showsourcing.poc

import com.JALDATO.showsourcing.R
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

/**
 * Extract plain strings from values shaped either as bare strings or as
 * {key: "..."}; for objects without a string under [key], the first string
 * value is used. Blank results are dropped.
 */
fun List<JsonElement>?.texts(key: String = "value"): List<String> =
    orEmpty().mapNotNull { el ->
        val s = when (el) {
            is JsonPrimitive -> el.contentOrNull()
            is JsonObject -> (el[key] as? JsonPrimitive)?.contentOrNull()
                ?: el.values.firstNotNullOfOrNull { (it as? JsonPrimitive)?.contentOrNull() }
            else -> null
        }
        // Whitespace-only strings are dropped and kept ones are trimmed. A blank string under
        // [key] drops the element rather than falling back to other values.
        s?.trim()?.takeIf { it.isNotBlank() }
    }

/** Content of string primitives only; numbers, booleans and null yield null. */
private fun JsonPrimitive.contentOrNull(): String? =
    if (isString) content else null

/** The same extraction for callers that hand the list in: `texts(emails)`. */
@JvmName("textsOf")
fun texts(list: List<JsonElement>?, key: String = "value"): List<String> = list.texts(key)

/**
 * The app's one backend: the Supabase client that the app's Dagger graph provides
 * (ShowSourcingApp sets [client]), with the signed-in user and the product and vendor tables.
 * Photos go to the storage bucket [BUCKET] and rows keep their public URLs.
 */
object Backend {
    private const val BUCKET = "photos"

    lateinit var client: SupabaseClient

    val userId: String? get() = client.auth.currentUserOrNull()?.id
    val email: String? get() = client.auth.currentUserOrNull()?.email

    suspend fun signIn(email: String, password: String) =
        client.auth.signInWith(Email) { this.email = email; this.password = password }

    /** Registers the account; the backend mails a code that [verify] takes. */
    suspend fun signUp(email: String, password: String) {
        client.auth.signUpWith(Email) { this.email = email; this.password = password }
    }

    suspend fun verify(email: String, code: String) =
        client.auth.verifyEmailOtp(type = OtpType.Email.SIGNUP, email = email, token = code)

    suspend fun resendCode(email: String) = client.auth.resendEmail(OtpType.Email.SIGNUP, email)

    suspend fun products(): List<ProductRow> =
        client.from("products").select { order("created_at", Order.DESCENDING) }.decodeList()

    suspend fun vendors(): List<VendorRow> =
        client.from("vendors").select { order("name", Order.ASCENDING) }.decodeList()

    /** False when the backend refused: no row was deleted. */
    suspend fun deleteProduct(id: String): Boolean =
        client.from("products").delete { select(); filter { eq("id", id) } }
            .decodeList<JsonObject>().isNotEmpty()

    suspend fun deleteVendor(id: String) {
        client.from("vendors").delete { filter { eq("id", id) } }
    }

    /** A product as the form holds it; photos travel as JPEG bytes until they are uploaded. */
    @Serializable
    data class Draft(
        val vendor: VendorRow?,
        val vendorName: String,
        val fob: Double?,
        val currency: String,
        val priceTerm: String,
        val category: String?,
        val packagePrice: Double,
        val containerQty: Long,
        val moq: Long,
        val tariff: Double?,
        val coo: List<String>,
        val tags: List<String>,
        val venue: String?,
        val status: String?,
        val notes: String?,
        val customFields: Map<String, String>,
        val photos: List<ByteArray>,
        val cardFields: CardFields?,
        val cardQuads: List<List<List<Double>>>,
        val cardPhotos: List<ByteArray>,
    )

    private suspend fun upload(folder: String, name: String, bytes: ByteArray): String {
        val path = "$folder/$name.jpg"
        val bucket = client.storage.from(BUCKET)
        bucket.upload(path, bytes) { upsert = true }
        return bucket.publicUrl(path)
    }

    private fun fields(d: Draft) = buildJsonObject {
        put("vendor", d.vendor?.name ?: d.vendorName.trim())
        put("vendor_id", d.vendor?.id)
        put("fob", d.fob)
        put("currency", d.currency)
        put("price_term", d.priceTerm)
        put("category", d.category?.takeIf { it.isNotBlank() })
        put("package", d.packagePrice)
        put("container_qty", d.containerQty)
        put("moq", d.moq)
        put("tariff_override", d.tariff)
        put("coo", JsonArray(d.coo.map(::JsonPrimitive)))
        put("tags", JsonArray(d.tags.map(::JsonPrimitive)))
        put("venue", d.venue?.takeIf { it.isNotBlank() })
        put("status", d.status?.takeIf { it.isNotBlank() })
        put("specs", d.notes?.takeIf { it.isNotBlank() })
        put("custom_fields", JsonObject(d.customFields.filterValues { it.isNotBlank() }.mapValues { JsonPrimitive(it.value) }))
    }

    /**
     * Uploads the photos and card photos, then inserts the row under [existingId], so a retry of
     * a product that already arrived fails with the backend's "duplicate key".
     */
    suspend fun createProduct(draft: Draft, existingId: String) {
        val uid = userId ?: error(tr(R.string.error_not_signed_in))
        val photos = draft.photos.mapIndexed { i, b -> upload("$uid/$existingId", "$i", b) }
        val cards = draft.cardPhotos.mapIndexed { i, b -> upload("$uid/$existingId", "card_$i", b) }
        client.from("products").insert(JsonObject(fields(draft) + buildJsonObject {
            put("id", existingId)
            put("photos", JsonArray(photos.map(::JsonPrimitive)))
            put("card_photos", JsonArray(cards.map(::JsonPrimitive)))
            put("card_quads", Json.encodeToJsonElement(draft.cardQuads))
            put("card", draft.cardFields?.let { Json.encodeToJsonElement(it) } ?: JsonNull)
        }))
    }

    /** Saves the form over [row], keeping the stored photos in [kept]; false when refused. */
    suspend fun editProduct(row: ProductRow, draft: Draft, kept: List<String>): Boolean {
        val uid = userId ?: error(tr(R.string.error_not_signed_in))
        val stamp = System.currentTimeMillis()
        val added = draft.photos.mapIndexed { i, b -> upload("$uid/${row.id}", "${stamp}_$i", b) }
        return client.from("products").update(JsonObject(fields(draft) + buildJsonObject {
            put("photos", JsonArray((kept + added).map(::JsonPrimitive)))
        })) { select(); filter { eq("id", row.id) } }.decodeList<JsonObject>().isNotEmpty()
    }

    /** A vendor from business cards: each card goes up as JPEG with its quad. */
    data class VendorDraft(
        val name: String,
        val contact: String,
        val email: String,
        val phone: String,
        val website: String,
        val wechat: String,
        val address: String,
        val cards: List<Pair<ByteArray, List<List<Double>>>>,
    )

    private fun list(value: String) = JsonArray(listOfNotNull(value.trim().takeIf { it.isNotEmpty() }?.let(::JsonPrimitive)))

    private fun contacts(name: String, contact: String, email: String, phone: String, website: String, wechat: String, address: String) =
        buildJsonObject {
            put("name", name.trim())
            put("contacts", list(contact))
            put("emails", list(email))
            put("phones", list(phone))
            put("urls", list(website))
            put("wechats", list(wechat))
            put("addresses", list(address))
        }

    suspend fun createVendor(draft: VendorDraft) {
        val uid = userId ?: error(tr(R.string.error_not_signed_in))
        val id = UUID.randomUUID().toString()
        val photos = draft.cards.mapIndexed { i, (bytes, _) -> upload("$uid/vendors/$id", "card_$i", bytes) }
        with(draft) {
            client.from("vendors").insert(JsonObject(contacts(name, contact, email, phone, website, wechat, address) + buildJsonObject {
                put("id", id)
                put("photos", JsonArray(photos.map(::JsonPrimitive)))
                put("crop_coordinates", Json.encodeToJsonElement(cards.map { it.second }))
            }))
        }
    }

    data class VendorEdit(
        val name: String,
        val contact: String,
        val email: String,
        val phone: String,
        val website: String,
        val wechat: String,
        val address: String,
        val notes: String,
    )

    /** False when the backend refused: no row was changed. */
    suspend fun updateVendor(row: VendorRow, edit: VendorEdit): Boolean = with(edit) {
        client.from("vendors").update(JsonObject(contacts(name, contact, email, phone, website, wechat, address) + buildJsonObject {
            put("notes", notes.trim().takeIf { it.isNotEmpty() })
        })) { select(); filter { eq("id", row.id) } }.decodeList<JsonObject>().isNotEmpty()
    }
}
