/*
 * Serializable team status with an optional color and a sort order.
 */
package com.JALDATO.showsourcing.poc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If color_hex or sort is absent, it decodes as null or 0.
 */
@Serializable
data class TeamStatus(
    val id: String,
    val name: String,
    @SerialName("color_hex") val colorHex: String? = null,
    val sort: Int = 0
)
