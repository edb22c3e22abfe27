/*
 * Reads and writes team-scoped rows through the shared Backend Supabase client, decoding query
 * results into lists. Reading alerts and reading settings both need Backend.userId; without it
 * they return empty results and send no query. Display defaults come from a private settings fetch
 * whose JSON is read through two lenient primitive accessors. Changes to those defaults go back
 * through a server RPC rather than a direct row update.
 */
package com.JALDATO.showsourcing.poc

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Shared team data: workflow statuses, custom fields (archived ones filtered
 * out), venue names, the caller's alerts, and the display defaults read from
 * `profiles.settings`.
 */
object TeamData {
    suspend fun statuses(): List<TeamStatus> =
        Backend.client.from("team_statuses")
            .select { order("sort", Order.ASCENDING) }
            .decodeList()

    /**
     * Archived fields are removed on the client after the query, so they are still fetched; the
     * rows that remain keep the server's sort order.
     */
    suspend fun customFields(): List<CustomField> =
        Backend.client.from("custom_fields")
            .select { order("sort", Order.ASCENDING) }
            .decodeList<CustomField>()
            .filter { it.archivedAt == null }

    /** Venue names, sorted by name. */
    suspend fun venues(): List<String> =
        Backend.client.from("team_venues")
            .select(Columns.list("name")) { order("name", Order.ASCENDING) }
            .decodeList<Venue>()
            .map { it.name }

    /** The caller's own alerts, newest first (at most 200). */
    suspend fun alerts(): List<Alert> {
        // With no signed-in user, no query is sent and the list is empty.
        val uid = Backend.userId ?: return emptyList()
        return Backend.client.from("notifications")
            .select {
                filter { eq("user_id", uid) }
                order("created_at", Order.DESCENDING)
                limit(200)
            }
            .decodeList()
    }

    suspend fun deleteAlert(id: String) {
        Backend.client.from("notifications").delete { filter { eq("id", id) } }
    }

    suspend fun markRead(ids: List<String>) {
        // An empty list returns early, so no update with an empty IN filter is sent.
        if (ids.isEmpty()) return
        Backend.client.from("notifications").update(buildJsonObject { put("is_read", true) }) {
            filter { isIn("id", ids) }
        }
    }

    /** profiles.settings blob, null-safe. */
    private suspend fun settings(): JsonObject {
        val uid = Backend.userId ?: return JsonObject(emptyMap())
        val row = Backend.client.from("profiles")
            .select(Columns.list("settings")) { filter { eq("id", uid) } }
            .decodeList<SettingsRow>()
            .firstOrNull()
        // A missing profile row and a null settings column both become an empty object, so callers
        // never get null.
        return row?.settings ?: JsonObject(emptyMap())
    }

    /** The "display" settings mapped to Defaults, with a fallback per field. */
    suspend fun defaults(): Defaults {
        // If there is no "display" key, every field takes its default; if the value is there but
        // is not an object, jsonObject throws.
        val disp = settings()["display"]?.jsonObject ?: return Defaults()
        // Read once so the value can be checked against the four allowed terms below; for example
        // "fob" is not in the list and falls back to "FOB".
        val priceTerm = disp.s("defaultPriceTerm")
        // Each field falls back on its own: defaultContainerQty stored as the string "50000"
        // parses to 50000, while "abc" gives 70000. The keep flags are true only when the content
        // is exactly "true", which covers both JSON true and the string "true".
        return Defaults(
            packagePrice = disp.n("defaultPackage")?.toDouble() ?: 0.2,
            containerQty = disp.n("defaultContainerQty")?.toLong() ?: 70000L,
            moq = disp.n("defaultMOQ")?.toLong() ?: 0L,
            currency = disp.s("defaultCurrency") ?: "USD",
            coo = disp.s("defaultCOO") ?: "",
            tariff = disp.n("defaultTariff")?.toDouble() ?: 0.0,
            containerCost = disp.n("containerCost")?.toDouble() ?: 0.0,
            priceTerm = priceTerm.takeIf { it in listOf("FOB", "EXW", "CIF", "DDP") } ?: "FOB",
            keepVendor = disp.s("keepLastVendor") == "true",
            keepCategory = disp.s("keepLastCategory") == "true",
        )
    }

    // Server-side merge into the display settings; each changed key is
    // stamped with the current time in p_meta.
    suspend fun saveDefaults(changes: Map<String, JsonPrimitive>) {
        // An empty map makes no RPC call.
        if (changes.isEmpty()) return
        val now = System.currentTimeMillis()
        Backend.client.postgrest.rpc(
            "merge_my_display_settings",
            buildJsonObject {
                put("p_values", JsonObject(changes))
                // Every changed key gets the same timestamp, so changes {defaultMOQ,
                // defaultCurrency} give p_meta {defaultMOQ: now, defaultCurrency: now}.
                put("p_meta", JsonObject(changes.keys.associateWith<String, JsonElement> { JsonPrimitive(now) }))
                put("p_device", "Android")
            },
        )
    }

    // Read via content parse so both number and string primitives work.
    private fun JsonObject.n(key: String): Double? = (this[key] as? JsonPrimitive)?.content?.toDoubleOrNull()
    /**
     * A JSON null is itself a primitive whose content is the text null, so s returns that text for
     * it; objects and arrays give Kotlin null.
     */
    private fun JsonObject.s(key: String): String? = (this[key] as? JsonPrimitive)?.content
}
