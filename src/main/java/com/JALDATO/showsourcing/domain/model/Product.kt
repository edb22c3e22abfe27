/*
 * Represents one product record as an immutable serializable value, mapping properties to
 * snake_case JSON keys, with every field defaulted so a record can be built or decoded from any
 * subset of fields.
 */
package com.JALDATO.showsourcing.domain.model

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each construction that omits id draws a fresh random UUID, but copy() keeps the existing id.
 */
@Serializable
data class Product(
    val id: String = UUID.randomUUID().toString(),
    val vendor: String = "",
    val fob: Double = 0.0,
    @SerialName("package") val packagePrice: Double = 0.0,
    val category: String = "",
    @SerialName("tariff_override") val tariffOverride: Double? = null,
    val tags: String = "",
    val moq: Int = 0,
    @SerialName("container_qty") val containerQty: Int = 0,
    @SerialName("image_paths") val imagePaths: List<String> = emptyList(),
    @SerialName("video_paths") val videoPaths: List<String> = emptyList(),
    @SerialName("vendor_card") val vendorCard: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("team_id") val teamId: String? = null,
    @SerialName("is_team_shared") val isTeamShared: Boolean = false,
    val notes: String = "",
    val status: String = "none",
    val venue: String = "",
    val currency: String = "USD",
    @SerialName("sync_status") val syncStatus: String = "synced"
) {
    companion object {
        /**
         * Built once with its own random id, so it never equals a new Product().
         */
        val EMPTY = Product()
    }
}
