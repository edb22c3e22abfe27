/*
 * Holds profile data read from serialized form, where the key team_id fills teamId; both fields
 * default to null when missing.
 */
package com.JALDATO.showsourcing.poc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Profile(
    @SerialName("team_id") val teamId: String? = null,
    val settings: Settings? = null
)
