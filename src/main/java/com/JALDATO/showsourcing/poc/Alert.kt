/*
 * Holds one alert decoded with kotlinx.serialization, mapping the JSON keys product_id, is_read
 * and created_at onto these properties.
 */
package com.JALDATO.showsourcing.poc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id must be present in the JSON; a missing key decodes as null, or as false for is_read.
 */
@Serializable
data class Alert(
    val id: String,
    val title: String? = null,
    val body: String? = null,
    val type: String? = null,
    @SerialName("product_id") val productId: String? = null,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
)
